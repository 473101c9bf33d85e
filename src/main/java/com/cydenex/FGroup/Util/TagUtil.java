/*
 * Gives a TextView a rounded-corner background filled with the given color; the color arrives as
 * hex digits without a leading hash, which is added before parsing.
 */
package com.cydenex.FGroup.Util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

public class TagUtil {

    public static void setTagBackground(String color, TextView textView) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(5));
        drawable.setColor(Color.parseColor("#" + color));
        textView.setBackground(drawable);
    }

}
