/*
 * Turns the text view into a one-minute countdown. The timer field guards against a second start,
 * and it is cleared when the count ends or the view detaches, so a later start works again.
 */
package com.cydenex.FGroup.View;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "get SMS code" button. start() disables it for 60 seconds, showing the seconds left, then
 * restores its text.
 */
public class TimeButton extends AppCompatTextView {

    private CountDownTimer timer;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (timer != null) {
            return;
        }
        // Saved before the first tick overwrites it, to be put back on finish.
        final CharSequence text = getText();
        setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                timer = null;
                setText(text);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks from writing to a detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
