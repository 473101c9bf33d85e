package com.cydenex.FGroup.Util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class MyStatusBarUtil {

    /**
     * dark: dark status bar icons, for a light background. Other system UI flags (such as the
     * full-screen layout FGBaseActivity sets) are kept. Before API 23 the icons stay light.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
