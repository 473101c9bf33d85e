/*
 * Base for the app's screens: onCreate locks portrait, sets the subclass layout, lets content draw
 * under a transparent status bar, then calls prepareUI and afterUI in that order. Subclasses can
 * therefore look up views in prepareUI and fill them in afterUI.
 */
package com.cydenex.FGroup.Activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FGBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏

        setContentView(this.bindLayoutId());

        // 内容延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // A transparent status bar needs API 21 or higher; older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        this.prepareUI();
        this.afterUI();
    }

    protected abstract void afterUI();

    protected abstract int bindLayoutId();

    protected abstract void prepareUI();

    /**
     * 短Toast提示
     */
    public void showToastShortTime(final String message){
        // The toast is posted with runOnUiThread, so background callbacks can call this helper
        // directly.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FGBaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 长Toast提示
     */
    public void showToastLongTime(final String message){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FGBaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
