/*
 * Uploads local files to an object storage bucket using short-lived credentials. instance() lazily
 * creates one shared manager and turns on SDK logging. Each upload first fetches fresh credentials
 * from the app server with the user's token and builds a new storage client from them. It then
 * starts an asynchronous put and relays progress, success and failure to an OSSHandleListener.
 */
package com.cydenex.FGroup.Manager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.cydenex.FGroup.Util.FGNetUtil;
import com.cydenex.FGroup.YoYoApp;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class OssManager {

    private static OssManager instance;

    private OSS oss;

    public static OssManager instance() {
        if (instance == null) {
            instance = new OssManager();
            OSSLog.enableLog();
        }
        return instance;
    }

    /**
     * upload reports progress as a fraction of bytes sent and ends with onSuccess or onFail.
     */
    public interface OSSHandleListener {
        void onSuccess();    //成功
        void onFail();  //失败
        void progress(float percent);   //进度
    }

    /**
     * Runs the credential request synchronously, so the calling thread blocks until the reply
     * arrives. The JSON reply is mapped onto TokenProvider, and its three credential fields feed
     * the client. The SERVER_PROPERTY system property can override the storage endpoint. On
     * IOException oss keeps whatever value it already had.
     */
    private void authorization() {
        String urlStr = "https://api.example/account/getsts.do?token="+UserManager.sharedInfo().getToken();
        try {
            Response response = FGNetUtil.syncGet(new Request.Builder().url(urlStr));
            Gson gson = new Gson();
            TokenProvider provider = gson.fromJson(response.body().string(), TokenProvider.class);
            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(provider.getAccessKeyId(), provider.getAccessKeySecret(), provider.getSecurityToken());
            oss = new OSSClient(YoYoApp.getContext(), System.getProperty(FGNetUtil.SERVER_PROPERTY, "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public OSSAsyncTask upload(String objectName, String filePath, final OSSHandleListener listener) {
        // Credentials are fetched again on every call, so each upload costs one extra network
        // round trip before it starts.
        authorization();

        // Without a client the listener gets onFail at once and no task is returned, so callers
        // must handle a null result.
        if (oss == null) {
            if (listener != null) {
                listener.onFail();
            }
            return null;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("yoyoquan", objectName, filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				if (listener != null) {
				    // Multiplying by 1.0f forces float division, so 512 of 1024 bytes reports 0.5
				    // instead of integer 0.
				    listener.progress(1.0f * currentSize/totalSize);
                }
            }
        });

        // The returned task handle lets the caller follow the upload; a null listener is allowed
        // and simply drops every callback.
        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				if (listener != null) {
				    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });

        return task;
    }

    /**
     * Gson fills these fields by their exact names, so the capitalised AccessKeyId,
     * AccessKeySecret and SecurityToken must match the keys in the server's JSON.
     */
    private class TokenProvider {
        private int status;

        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String Expiration;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            AccessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String securityToken) {
            SecurityToken = securityToken;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String expiration) {
            Expiration = expiration;
        }
    }
}
