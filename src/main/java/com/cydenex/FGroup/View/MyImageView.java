/*
 * Image view that paints a solid overlay color over its image after the normal draw.
 */
package com.cydenex.FGroup.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cydenex.FGroup.R;

public class MyImageView extends AppCompatImageView {

    // Default value for overlay color.
    static final int TRANSPARENT = Color.TRANSPARENT;

    /**
     * Read once at construction from the first BlurView styleable attribute; it is transparent
     * when unset, which makes the overlay invisible.
     */
    private int overlayColor;

    public MyImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BlurView, defStyle, 0);

        overlayColor = a.getColor(0, TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after super.onDraw, so the color covers the whole canvas on top of the image
        // rather than beneath it.
        canvas.drawColor(overlayColor);
    }
}
