package com.cydenex.FGroup.Util;

import android.content.res.Resources;

import java.text.DecimalFormat;

public class UnitChanger {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * At most one decimal, none when it is 0: 1.5 gives "1.5", 2.0 gives "2".
     */
    public static String doubleToString(Double value) {
        return new DecimalFormat("0.#").format(value);
    }
}
