package com.cydenex.FGroup.Util;

import android.util.Base64;

public class Base64Util {

    /**
     * URL-safe alphabet on one line, so the result can also serve as a file name.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Takes either alphabet, with or without line breaks. Text that isn't Base64 decodes to nothing.
     */
    public static byte[] decode(String data) {
        try {
            return Base64.decode(data.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
