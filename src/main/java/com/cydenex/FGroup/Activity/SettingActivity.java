/*
 * Builds the settings screen and routes each row tap to another screen or action. prepareUI reads
 * the current token and cached user info from UserManager once to pick the login label, its colour
 * and which optional rows show. changeListener, registered in afterUI and removed in onDestroy,
 * keeps the label in step with later token changes. onClick sends most taps straight to other
 * activities, but the invite row opens InputActivity for a result; onActivityResult then posts the
 * typed code with FGRequest and hides the row when the server answers 200. Logging out clears IM
 * and user state, then returns to MainActivity.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.YoYoApp;
import com.cydenex.FGroup.wxapi.WXEntryActivity;

public class SettingActivity extends FGBaseActivity implements View.OnClickListener {

    /**
     * Shared by prepareUI, the token listener and onClick; it shows the login text when there is
     * no token and the log-out text otherwise.
     */
    private TextView loginTv;
    /**
     * Only token changes matter here; other keys are ignored. Each update is posted with
     * runOnUiThread so the label can be set even when UserManager reports from a background
     * thread.
     */
    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {

        @Override
        public void change(UserManager.UserKey key) {
            if (key == UserManager.UserKey.USER_KEY_TOKEN) {
                if (UserManager.sharedInfo().getToken() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginTv.setText("登录");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginTv.setText("退出登录");
                        }
                    });
                }
            }
        }
    };

    protected int bindLayoutId() {
        return R.layout.activity_setting;
    }

    protected void prepareUI() {

        NavigationItem navigationItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("个人信息", 10)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this)
                .addLeftItem(navigationItem)
                .setText("设置")
                .setBackground(R.color.colorBlueTheme);

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("绒绒世界 v" + YoYoApp.AppVersionName());
        loginTv = findViewById(R.id.text_logout);
        loginTv.setOnClickListener(this);
        findViewById(R.id.img_yyq).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_stage).setOnClickListener(this);
        findViewById(R.id.layout_privacy).setOnClickListener(this);
        findViewById(R.id.layout_protocol).setOnClickListener(this);

        // A null token means signed out, so the label offers login in black. Otherwise it offers
        // log-out in the error colour, and the phone row is shown and made clickable only while
        // WXEntryActivity.BIND_PHONE is 0.
        if (UserManager.sharedInfo().getToken() == null) {
            loginTv.setText("登录");
            // The getColor overload that takes a Theme exists only from API 23 (M); older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                loginTv.setTextColor(getResources().getColor(R.color.black, getTheme()));
            } else {
                loginTv.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            if (WXEntryActivity.BIND_PHONE == 0) {
                findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_phone).setOnClickListener(this);
            } else {
                findViewById(R.id.layout_phone).setVisibility(View.GONE);
            }
            loginTv.setText("退出登录");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                loginTv.setTextColor(getResources().getColor(R.color.colorError, getTheme()));
            } else {
                loginTv.setTextColor(getResources().getColor(R.color.colorError));
            }
        }

        // The invite row is offered when no user info is cached yet or the user level is below 10;
        // for example, level 9 shows it and level 10 hides it.
        if (UserManager.sharedInfo().getMyInfo() == null || UserManager.sharedInfo().getMyInfo().getUserlevel() < 10) {
            findViewById(R.id.layout_invite).setOnClickListener(this);
            findViewById(R.id.layout_invite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_invite).setVisibility(View.GONE);
        }
    }

    /**
     * The anonymous listener holds this activity. Registering it here and removing it in onDestroy
     * keeps the UserManager singleton from holding the activity and its views after it is gone.
     */
    @Override
    protected void afterUI() {
        UserManager.sharedInfo().addListener(changeListener);
    }

    @Override
    protected void onDestroy() {
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The token is read once per tap for the invite and stage checks; the logout row reads it
        // again itself.
        String token = UserManager.sharedInfo().getToken();
        switch (view.getId()) {
            case R.id.layout_feedback:
                Intent storyIntent = new Intent(SettingActivity.this, GroupInfoActivity.class);
                storyIntent.putExtra("STORY_ID", 11419L);
                startActivity(storyIntent);
                break;
            // Request code 0 is the value onActivityResult matches to handle the typed invite
            // code.
            case R.id.layout_invite:
                if (token != null) {
                    Intent inviteIntent = new Intent(SettingActivity.this, InputActivity.class);
                    inviteIntent.putExtra("INPUT_HINT_KEY", "输入您的邀请码");
                    inviteIntent.putExtra("INPUT_TITLE_KEY", "输入邀请码");
                    inviteIntent.putExtra("INPUT_MAX_KEY", InputActivity.INPUT_MAX);
                    startActivityForResult(inviteIntent, 0);
                } else {
                    showToastShortTime("请先登录～");
                }
                break;
            // This row only gets a listener when signed in with BIND_PHONE at 0, so no token check
            // is made here.
            case R.id.layout_phone:
                Intent goPhoneIntent = new Intent(SettingActivity.this, PhoneActivity.class);
                startActivity(goPhoneIntent);
                break;
            case R.id.layout_stage:
                if (token != null) {
                    Intent goStageIntent = new Intent(SettingActivity.this, StageActivity.class);
                    startActivity(goStageIntent);
                } else {
                    showToastShortTime("请先登录");
                }
                break;
            // With no token the label acts as a login button; otherwise a confirmation dialog
            // guards the log-out.
            case R.id.text_logout:
                if (UserManager.sharedInfo().getToken() == null) {
                    Intent intent = new Intent(SettingActivity.this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialogUtil.AlertDialog(SettingActivity.this,
                            "退出登录",
                            "退出后数据将被清除，确认退出？",
                            new AlertDialogUtil.PositiveButton() {
                                @Override
                                public void PositiveOperation() {
                                    // IM is logged out before user data is cleared. MainActivity
                                    // is then started with FLAG_ACTIVITY_CLEAR_TOP, so if it is
                                    // already in the task, this screen and every activity above it
                                    // are finished; the LOGIN extra is set to true.
                                    IManager.logoutIM();
                                    UserManager.prepareLogout();
                                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("LOGIN", true);
                                    startActivity(intent);
                                }
                            });
                }
                break;
            case R.id.layout_privacy:
                Intent privacyIntent = new Intent(SettingActivity.this, WebActivity.class);
                privacyIntent.putExtra("WEB_KEY", "Privacy");
                privacyIntent.putExtra("WEB_TITLE", "隐私条款");
                startActivity(privacyIntent);
                break;
            case R.id.layout_protocol:
                Intent protocolIntent = new Intent(SettingActivity.this, WebActivity.class);
                protocolIntent.putExtra("WEB_KEY", "Protocol");
                protocolIntent.putExtra("WEB_TITLE", "用户协议");
                startActivity(protocolIntent);
                break;
            case R.id.img_yyq:
                showToastShortTime("最好的朋友最自在的圈");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the invite request (code 0) that the input screen ended with RESULT_OK
        // is handled. The token is checked again because the user may have logged out while
        // typing, and a null input sends nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String input = data.getStringExtra("INPUT_RESULT_KEY");
            if (UserManager.sharedInfo().getToken() == null) {
                return;
            }
            if (input == null) {
                return;
            }
            FGRequest.entryInviteCode(UserManager.sharedInfo().getToken(), input, new FGRequest.RequestBack() {

                @Override
                public void netFailed() {
                    showToastShortTime("发送失败，请检查网络");
                }

                @Override
                public void netSuccess(String response) {
                    // Any code other than 200 shows the server's description as a toast. On 200
                    // the invite row is hidden through runOnUiThread, since this callback may run
                    // off the UI thread, and user info is requested again with the arguments 3 and
                    // null.
                    ResponseBean responseBean = ResponseBean.responseForString(response);
                    if (responseBean.getRetCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.layout_invite).setVisibility(View.GONE);
                            }
                        });
                        UserManager.retryToGetUserInfo(3, null);
                    } else {
                        showToastShortTime(responseBean.getRetDesc());
                    }
                }
            });
        }
    }
}
