/*
 * Click listener base that forwards a click to onPreventClick only when more than 2000 ms have
 * passed since the last forwarded one.
 */
package com.cydenex.FGroup.View;

import android.view.View;

import java.util.Calendar;

public abstract class PreventClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 2000;
    /**
     * Kept per instance, so throttling is per listener.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onPreventClick(v);
        }
    }

    protected abstract void onPreventClick(View view);
}
