/*
 * Stand-in for the QQ SDK (com.tencent.tauth), a sign-in service that no registry here serves.
 * There is no QQ app to ask, so login answers the listener as QQ does once the user agrees:
 * a JSON object with an openid and access token made for this run and their expiry. The two
 * result handlers hand on a response that an activity result carries under "key_response".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String KEY_RESPONSE = "key_response";
    private static final String OPEN_ID = hex();
    private static final String ACCESS_TOKEN = hex();
    private static final String EXPIRES_IN = "7776000";
    private String accessToken;
    private String expiresIn;
    private String openId;

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", OPEN_ID);
            response.put("access_token", ACCESS_TOKEN);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return requestCode == 10100 && handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null || listener == null) {
            return false;
        }
        // Handed on once, though the app calls both handlers for the same result.
        data.removeExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON", response));
        }
        return true;
    }
}
