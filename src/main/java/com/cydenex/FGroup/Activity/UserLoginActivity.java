/*
 * Login screen with three routes: phone number plus SMS code, QQ authorization and WeChat
 * authorization. prepareUI styles the status and navigation bars and wires keyboard dismissal, the
 * terms link and the two third-party buttons; afterUI wires the phone login and code-request
 * buttons. The phone and QQ routes both end in a server call. A 200 reply from that call is stored
 * in UserManager as user info, IM password and token, then prepareLogin runs and the user goes to
 * either the first-login screen or the main screen. The QQ listener is kept in a field because the
 * authorization result comes back through onActivityResult.
 */
package com.cydenex.FGroup.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserLoginBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.PreventClickListener;
import com.cydenex.FGroup.View.TimeButton;
import com.cydenex.FGroup.YoYoApp;

import org.json.JSONObject;

/**
 * 用户登录
 */
public class UserLoginActivity extends FGBaseActivity {


    private EditText codeEt;
    private EditText phoneEt;
    private TimeButton tbGetCode;
    /**
     * Held so onActivityResult can hand the QQ result to the same listener; it stays null until
     * loginQQ runs.
     */
    private IUiListener listener;

    @Override
    public void prepareUI() {
        // Context.getColor exists only from API 23, so older versions use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(UserLoginActivity.this, getColor(R.color.white), true);
        } else {
            StatusBarCompat.setStatusBarColor(UserLoginActivity.this, getResources().getColor(R.color.white), true);
        }

        NavigationBar.Builder builder = NavigationBar.Builder(this)
                .setText("欢迎来的绒绒世界").setBackground(R.color.white);

        // Same API 23 split, using the theme-aware overload on newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.colorBlueTheme, getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.colorBlueTheme));
        }

        phoneEt = findViewById(R.id.et_phone);
        codeEt = findViewById(R.id.et_code);
        tbGetCode = findViewById(R.id.text_getcode);

        LinearLayout bg = findViewById(R.id.layout_bg);
        // Tapping the background hides the soft keyboard for the tapped view's window.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

        TextView txtProtocol = findViewById(R.id.text_protocol);
        String protocolStr = new StringBuilder().append("登录即表示同意").append("《服务条款》").toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocolStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBlueTheme));
        // The span covers the last six characters, exactly 《服务条款》: the full string has 13
        // characters, so color and click both apply to indices 7 to 13 and the leading 登录即表示同意
        // stays plain.
        spannableStringBuilder.setSpan(colorSpan, protocolStr.length() - 6, protocolStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens WebActivity with the protocol key and the agreement title passed as
                // extras.
                Intent intent = new Intent(UserLoginActivity.this, WebActivity.class);
                intent.putExtra("WEB_KEY", "Protocol");
                intent.putExtra("WEB_TITLE", "用户协议");
                startActivity(intent);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, protocolStr.length() - 6, protocolStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would only be colored.
        txtProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        txtProtocol.setText(spannableStringBuilder);

        {
            View imgWX = findViewById(R.id.img_weChat);
            imgWX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wxLogin();
                }
            });
        }

        {
            View imgQQ = findViewById(R.id.img_QQ);
            imgQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginQQ();
                }
            });
        }

    }


    private void loginQQ() {
        listener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                //登录成功
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // The three fields are read in turn. If any is missing, getString throws and
                    // the catch ends the handler, so neither the shared Tencent session nor the
                    // server login is set up.
                    String token = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    String openId = jsonObject.getString("openid");

                    // Token, expiry and openid go onto the app-wide Tencent instance before the
                    // server login is requested.
                    YoYoApp.mTencent.setAccessToken(token, expires);
                    YoYoApp.mTencent.setOpenId(openId);

                    getInfo(token);

                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(UiError uiError) {

            }
        };
        // The result of this call reaches the stored listener through onActivityResult below.
        YoYoApp.mTencent.login(this, "all", listener);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Tencent SDK with the stored listener; for the listed
        // request and result code pair the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, listener);
            }
        }
    }


    private void getInfo(String token) {
        // The QQ access token is sent with a fixed second argument of 1.
        FGRequest.loginQQ(token, 1, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                // A network failure leaves the screen: the toast is shown and the activity
                // finishes on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("登录失败，请检查网络");
                        finish();
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                final ResponseBean bean = ResponseBean.responseForString(responseString);
                if (bean.getRetCode() == 200) {
                    final UserLoginBean userLoginBean = ResponseBean.objectInstance(bean.getData(), UserLoginBean.class);
                    // prepareLogin is called only after user info, IM password and token are all
                    // saved. A firstflag of 1 goes to the first-login screen and any other value
                    // goes to the main screen; both paths finish this activity, so back does not
                    // return to login.
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_MY_INFO, userLoginBean.getLoginUser());
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_IM_TOKEN, userLoginBean.getImpasswd());
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_TOKEN, userLoginBean.getToken());
                    UserManager.prepareLogin();
                    showToastShortTime("登录成功!");
                    if (userLoginBean.getFirstflag() == 1) {
                        startActivity(new Intent(UserLoginActivity.this, FirstLoginActivity.class));
                        finish();
                    } else {
                        Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showToastShortTime(bean.getRetDesc());
                }
            }
        });
    }


    public void wxLogin() {
        // Without the WeChat client installed only a toast is shown and no request is sent.
        if (!YoYoApp.iwxapi.isWXAppInstalled()) {
            showToastShortTime("您未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for profile access; state is a fixed marker that is returned
            // with the authorization reply.
            req.scope = "snsapi_userinfo";
            // 自定义信息
            req.state = "yyq_wx_login";
            YoYoApp.iwxapi.sendReq(req);
            // The activity finishes as soon as the request is sent, so nothing in this class waits
            // for the reply.
            finish();
        }
    }


    @Override
    public void afterUI() {
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString();
                String code = codeEt.getText().toString();

                // The check requires exactly 11 characters and a non-empty code, and shows the
                // same message for either failure; a 10-digit number or an empty code both stop
                // here.
                if (phone.length() != 11 || "".equals(code)) {
                    showToastLongTime("请输入正确的手机号!");
                    return;
                }

                FGRequest.userLogin(phone, code, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        showToastShortTime("登录失败,请检查网络!");
                    }

                    @Override
                    public void netSuccess(String responseString) {
                        ResponseBean bean = ResponseBean.responseForString(responseString);
                        // Same success handling as the QQ route: store the three values, call
                        // prepareLogin, then pick the next screen by firstflag.
                        if (bean.getRetCode() == 200) {
                            final UserLoginBean userLoginBean = ResponseBean.objectInstance(bean.getData(), UserLoginBean.class);
                            UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_MY_INFO, userLoginBean.getLoginUser());
                            UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_IM_TOKEN, userLoginBean.getImpasswd());
                            UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_TOKEN, userLoginBean.getToken());
                            UserManager.prepareLogin();
                            showToastShortTime("登录成功!");

                            if (userLoginBean.getFirstflag() == 1) {
                                startActivity(new Intent(UserLoginActivity.this, FirstLoginActivity.class));
                                finish();
                            } else {
                                Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }


                        } else {
                            showToastShortTime(bean.getRetDesc());
                        }
                    }
                });
            }
        });

        // Requests an SMS code for the entered number, again only when it has exactly 11
        // characters.
        tbGetCode.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                if (phoneEt.getText().toString().length() != 11) {
                    showToastLongTime("请输入正确的手机号!");
                } else {
                    FGRequest.getPhoneCode(phoneEt.getText().toString(), new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("获取验证码失败，请稍后再试");
                        }

                        @Override
                        public void netSuccess(String responseString) {
                            ResponseBean bean = ResponseBean.responseForString(responseString);
                            if (bean.getRetCode() == 200) {
                                showToastShortTime("发送成功");
                                // Starting the countdown and moving focus touch views, so they are
                                // posted to the UI thread, while the toast is called directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tbGetCode.start();
                                        codeEt.requestFocus();
                                    }
                                });
                            } else {
                                showToastShortTime("获取验证码失败，请稍后再试");
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public int bindLayoutId() {
        return R.layout.activity_login;
    }

}
