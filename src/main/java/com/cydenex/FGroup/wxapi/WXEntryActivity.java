/*
 * Receives the results WeChat sends back to the app and acts on them. onCreate passes the
 * launching intent to the WeChat API, which calls onResp. A successful login returns a code that
 * is exchanged with the server through FGRequest. The server's reply is stored through
 * UserManager, and the activity then closes. Pay results show a toast before closing. Share
 * results close the activity without a message.
 */
package com.cydenex.FGroup.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserLoginBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    /**
     * This static value is shared across the process. It holds 1 until a successful login
     * overwrites it with the user's bindPhone value.
     */
    public static int BIND_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this,"WECHAT_APP_ID_PLACEHOLDER",false);
        // handleIntent reads the result carried by the intent and calls onReq or onResp on this
        // activity.
        wxapi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The login check runs first. A response that matches none of the three branches leaves
        // the activity open.
        if (baseResp instanceof SendAuth.Resp){
            if (baseResp.errCode ==0){
                // errCode 0 means the user authorized. The short-lived code is handed to the
                // server to exchange for a session.
                getInfo(((SendAuth.Resp) baseResp).code);
            } else {
                showToastShortTime("登录失败，请重试");
                this.finish();
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
            }
            WXEntryActivity.this.finish();
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            WXEntryActivity.this.finish();
        }
    }
    /**
     * Network callbacks can arrive off the UI thread, so each toast and finish is posted with
     * runOnUiThread.
     */
    private void getInfo(String code) {
        // Sends the WeChat code, along with the value 1, to the login endpoint.
        FGRequest.loginWeChat(code, 1, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                WXEntryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("登录失败，请检查网络");
                        WXEntryActivity.this.finish();
                    }
                });
            }

            @Override
            public void netSuccess(String responseStr) {
                final ResponseBean responseBean = ResponseBean.responseForString(responseStr);
                // A retCode of 200 means success. The user profile, IM password and token are
                // saved before prepareLogin runs, so that call can read them.
                if (responseBean.getRetCode() == 200){
                    UserLoginBean loginBean = ResponseBean.objectInstance(responseBean.getData(),UserLoginBean.class);
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_MY_INFO,loginBean.getLoginUser());
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_IM_TOKEN,loginBean.getImpasswd());
                    UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_TOKEN,loginBean.getToken());

                    UserManager.prepareLogin();
                    // A user with a null login entry here would throw before the activity
                    // finishes.
                    BIND_PHONE = loginBean.getLoginUser().getBindPhone();
                    WXEntryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                    WXEntryActivity.this.finish();
                } else {
                    // On failure the server's description is shown, and the activity closes on the
                    // UI thread.
                    WXEntryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastShortTime(responseBean.getRetDesc());
                            WXEntryActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Safe to call from any thread. When the caller is already on the UI thread, runOnUiThread
     * runs the toast at once.
     */
    public void showToastShortTime(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
