/*
 * Stand-in for the zxing-library (com.uuzuche.lib_zxing), which no registry here serves. The
 * real call sizes the camera preview to the screen; the stand-in scanner has no preview to
 * size, so there is nothing to set up.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
