package com.cydenex.FGroup.Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-character key, used to hide user ids in share links.
 */
public class AESUtil {

    /**
     * Returns the cipher text as lower-case hex, so it can go into a URL as it is, or null when
     * the key is not a valid AES key.
     */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(content.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
