/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns lowercase hex. It
 * returns all 32 characters when complete is true, otherwise the middle 16 (characters 8 to 23).
 */
package com.cydenex.FGroup.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getMD5(String string, boolean complete) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(string.getBytes());
        return getString(md5.digest(), complete);
    }

    private static String getString(byte[] md, boolean complete) {
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            int val = md[i] & 0xff;
            // Pads values below 16 so each byte gives two characters, e.g. 10 becomes "0a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        if (complete) {
            return hexValue.toString();
        } else {
            return hexValue.toString().substring(8, 24);
        }
    }

}
