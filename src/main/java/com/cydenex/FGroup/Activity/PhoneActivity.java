/*
 * Binds a phone number to the signed-in account with an SMS code. The code button checks the
 * number's length, requests a code and, on success, starts its countdown and focuses the code
 * field. The bind button sends token, phone and code: a 200 reply closes the screen, and a 400
 * reply with errcode 1 offers a choice of two accounts to merge. A successful merge logs out of
 * IM, clears user data and returns to MainActivity, asking for a new login.
 */
package com.cydenex.FGroup.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.cydenex.FGroup.Bean.BindBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;
import com.cydenex.FGroup.View.TimeButton;

public class PhoneActivity extends FGBaseActivity {
    private EditText phoneEt;
    private EditText codeEt;
    private TimeButton tbGetCode;
    /**
     * Sets up the back item, the titled bar and a background tap that hides the keyboard. It then
     * finds the inputs that afterUI's listeners read.
     */
    @Override
    protected void prepareUI() {

        /**返回按钮*/
        NavigationItem backNavItem = NavigationItem.Build(PhoneActivity.this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("设置", 10)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();

        /**导航栏*/
        NavigationBar.Builder(this).addLeftItem(backNavItem).setText("手机号绑定")
                .setBackground(R.color.colorBlueTheme);

        /**点击空白处收起键盘*/
        ((LinearLayout) findViewById(R.id.layout_bg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideSoftInputFromWindow needs a window token. The tapped background view shares
                // its window with the focused field, so its token serves.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        phoneEt = findViewById(R.id.et_phone);
        codeEt = findViewById(R.id.et_code);
        tbGetCode = findViewById(R.id.tv_code);
    }

    @Override
    protected void afterUI() {
        /**绑定手机号*/
        findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation checks only for exactly 11 characters and a non-empty code. Any other
                // input shows the wrong-number toast, even when only the code is missing.
                String phone = phoneEt.getText().toString();
                String code = codeEt.getText().toString();
                String token = UserManager.sharedInfo().getToken();
                if(phone.length() == 11 && !"".equals(code)) {
                    FGRequest.accountBindPhone(token, phone, code, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("绑定失败，请检查网络");
                        }

                        @Override
                        public void netSuccess(String responseStr) {
                            final ResponseBean responseBean = ResponseBean.responseForString(responseStr);
                            // A 200 reply finishes with the server's message. A 400 reply carries
                            // a BindBean saying why binding failed. Any other code only shows
                            // retDesc.
                            if(responseBean.getRetCode() == 200) {
                                showToastShortTime(responseBean.getRetDesc());
                                finish();
                            } else if(responseBean.getRetCode() == 400) {
                                final BindBean bindBean = ResponseBean.objectInstance(responseBean.getData(),
                                        BindBean.class);
                                // errcode 2 only shows the message. errcode 1 opens the merge
                                // dialog, which reads content entries 0 and 1, so its data must
                                // hold at least two accounts.
                                if(bindBean.getErrcode() == 2) {
                                    showToastShortTime(responseBean.getRetDesc());
                                } else if(bindBean.getErrcode() == 1) {
                                    // The dialog is built inside runOnUiThread because this reply
                                    // callback may arrive off the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String[] holders = new String[]{bindBean.getContent().get(0).getUser().getUsernickname(),
                                                    bindBean.getContent().get(1).getUser().getUsernickname()};
                                            // A one-element array lets the choice listener change
                                            // the selection from inside the anonymous class. It
                                            // starts at 0 to match the preselected first item.
                                            final int[] type = {0};
                                            AlertDialog.Builder builder = new AlertDialog.Builder(PhoneActivity.this);
                                            builder.setTitle("请选择要合并到的账号");
                                            builder.setSingleChoiceItems(holders, 0, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    type[0] = which;
                                                }
                                            });
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface, int which) {
                                                    /**合并账号*/
                                                    String mainUserToken = null;
                                                    String afterUserToken = null;
                                                    // The chosen account becomes the main one and the
                                                    // other is merged into it. Example: picking the
                                                    // second nickname sends content[1]'s token as main
                                                    // and content[0]'s as the merged one.
                                                    if(type[0] == 0) {
                                                        mainUserToken = bindBean.getContent().get(0).getToken();
                                                        afterUserToken = bindBean.getContent().get(1).getToken();
                                                    } else if(type[0] == 1) {
                                                        mainUserToken = bindBean.getContent().get(1).getToken();
                                                        afterUserToken = bindBean.getContent().get(0).getToken();
                                                    }
                                                    FGRequest.accountMerge(mainUserToken, afterUserToken, new FGRequest.RequestBack() {
                                                        @Override
                                                        public void netFailed() {
                                                            showToastShortTime("绑定失败，请检查网络");
                                                        }

                                                        @Override
                                                        public void netSuccess(String responseStr) {
                                                            // The toast shows retDesc whatever the retcode. Once
                                                            // merged, the app logs out of IM and clears user data.
                                                            // MainActivity is opened with CLEAR_TOP and
                                                            // LOGIN=true so the user signs in again.
                                                            dialogInterface.dismiss();
                                                            ResponseBean responseBean = ResponseBean.responseForString(responseStr);
                                                            showToastShortTime(responseBean.getRetDesc());
                                                            if (responseBean.getRetCode() != 200) return;
                                                            IManager.logoutIM();
                                                            /**清除用户数据*/
                                                            UserManager.prepareLogout();
                                                            Intent intent = new Intent(PhoneActivity.this, MainActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /**跳转到主页并清空其余页面*/
                                                            intent.putExtra("LOGIN", true);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    // Dismisses the dialog as soon as the merge request
                                                    // is sent, without waiting for the reply; the
                                                    // dismiss in the reply then finds it already closed.
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                } else {
                                    showToastShortTime(responseBean.getRetDesc());
                                }
                            } else {
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                } else {
                    showToastLongTime("请输入正确的手机号!");
                }
            }
        });

        /**获取验证码*/
        tbGetCode.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                if(phoneEt.getText().toString().length() != 11) {
                    showToastLongTime("请输入正确的手机号!");
                    return;
                }
                FGRequest.getPhoneCode(phoneEt.getText().toString(), new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        showToastShortTime("获取验证码失败，请稍后再试");
                    }

                    @Override
                    public void netSuccess(String response) {
                        final ResponseBean responseBean = ResponseBean.responseForString(response);
                        // The countdown starts only on a 200 reply. It runs on the UI thread
                        // together with moving focus to the code field.
                        if(responseBean.getRetCode() == 200) {
                            showToastShortTime("发送成功");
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
        });
    }

    /**
     * The layout must hold layout_bg, et_phone, et_code, tv_code (a TimeButton) and tv_bind, which
     * prepareUI and afterUI look up.
     */
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_phone;
    }
}
