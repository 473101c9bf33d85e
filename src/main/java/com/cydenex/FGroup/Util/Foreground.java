/*
 * Counts started activities through lifecycle callbacks; init must run once, with the Application,
 * before get() returns anything but null. Only start and stop change the count.
 */
package com.cydenex.FGroup.Util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any of the app's activities is on screen (started and not yet stopped).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    /**
     * volatile lets other threads read the latest count; the increments run in the lifecycle
     * callbacks on the main thread.
     */
    private volatile int started;

    public static Foreground init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        // When one activity opens another, the new one starts before the old one stops: A started
        // gives 1, B started gives 2, A stopped gives 1, so the count never dips to 0.
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
