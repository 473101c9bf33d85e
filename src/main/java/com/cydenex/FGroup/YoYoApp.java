/*
 * Application class that starts the app's SDKs and holds app-wide statics. These are the
 * application context, the WeChat and QQ handles, screen-size helpers and a score time value.
 * onCreate sets up the X5 web core, the ZXing display, Foreground and the stored context. It then
 * initializes IM and the offline-push handler only in the main process. After that it registers
 * WeChat and QQ and touches the UserManager and OssManager singletons. The static helpers read the
 * stored context, so they depend on onCreate having run. statusHeight alone checks for a null
 * context.
 */
package com.cydenex.FGroup;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.Util.Foreground;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class YoYoApp extends Application  {
    /**
     * Splits the screen for image limits: width × 0.618 and height × (1 − 0.618). For example, a
     * 1080×1920 screen gives 667 (667.44 truncated) and 733 (733.44 truncated).
     */
    private static Double imageRatio = 0.618;
    /**
     * Set in onCreate to the application context and null before that. It lives as long as the
     * process.
     */
    private static Context context;
    public static Context getContext(){
        return context;
    }

    /**
     * iwxapi and mTencent are assigned by registerWX and registerQQ during onCreate and are null
     * before then.
     */
    public static IWXAPI iwxapi;

    public static Tencent mTencent;

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.setDownloadWithoutWifi(true);
        // Both callbacks are empty, so the X5 init outcome is not acted on.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
        ZXingLibrary.initDisplayOpinion(this);
        Foreground.init(this);
        // Static, so it resets to 0 on every process start.
        scoretime = 0;
        context = getApplicationContext();
        // IM init and the push handler run only in the main process. Everything else in onCreate
        // runs in every process of the app.
        if (MsfSdkUtils.isMainProcess(this)){
            // IM SDK 初始化
            IManager.sdkInit(context);
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification timOfflinePushNotification) {
                    // 群消息设置不通知的情况直接抛弃
                    if (timOfflinePushNotification.getConversationType() == TIMConversationType.Group &&
                            timOfflinePushNotification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {

                    } else {
                        // Any notification not dropped above, including private chats and groups
                        // with other receive options, is posted with the app icon.
                        timOfflinePushNotification.doNotify(context, R.mipmap.yyq_icon);
                    }
                }
            });
        }
        registerWX();
        registerQQ();

        // Called only to obtain the shared instance at startup; the return value is discarded.
        UserManager.sharedInfo();

        OssManager.instance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so the secondary dex files load before onCreate executes.
        MultiDex.install(base);
    }

    private void registerWX(){
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("WECHAT_APP_ID");

    }

    private void registerQQ(){
        mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
    }

    public static int screenWidth(){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics keep their defaults, and the method returns 0.
        if(null != wm){
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }
    public static int screenHeight(){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if(null != wm){
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    public static int statusHeight() {
        if( null == context){
            // Fallback value for calls made before onCreate has stored the context.
            return 20;
        }
        int statusHeight = 0;
        Resources res = context.getResources();
        Integer result = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height then stays
        // 0.
        if (result > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(result);
        }
        return statusHeight;
    }

    /**
     * Returns "" when the lookup throws or the name is null or empty, and never returns null.
     */
    public static String AppVersionName(){
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(),0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ( verName != null && verName.length()>0 ){
            return verName;
        }
        return "";
    }

    // 计算图片的缩放比
    public static int ImageMaxWidth(){
        // Truncates toward zero. For example, a 1080-pixel width gives 667.
        return (int) (screenWidth() * imageRatio);
    }
    public static int ImageMaxHeight(){
        return (int) (screenHeight() * (1 - imageRatio));
    }

    private static long scoretime;
    public static long getScoreTime(){
        return scoretime;
    }
    /**
     * Only a plain static store. Callers give the value its meaning, and nothing here persists it.
     */
    public static void setScoreTime(long time){
        scoretime = time;
    }
}
