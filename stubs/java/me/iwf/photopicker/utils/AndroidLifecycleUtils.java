/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry here serves:
 * tells whether images may still be loaded for a context (its activity is not going away).
 */
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class AndroidLifecycleUtils {
    public static boolean canLoadImage(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing()
                    && !(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        return context != null;
    }
}
