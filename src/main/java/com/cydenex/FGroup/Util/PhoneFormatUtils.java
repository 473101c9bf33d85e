/*
 * Regex checks on whole strings. A phone number is legal if it fits either the mainland mobile
 * pattern or the Hong Kong pattern, and a post code must be exactly six digits.
 */
package com.cydenex.FGroup.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PhoneFormatUtils {

    public static boolean isPhoneLegal(String phone) throws PatternSyntaxException {
        return isChinaPhoneLegal(phone) || isHKPhoneLegal(phone);
    }


    public static boolean isChinaPhoneLegal(String phone) throws PatternSyntaxException {
        // Eleven characters in all; for example, 13812345678 passes, while 14012345678 fails
        // because 14 is allowed only as 147.
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static boolean isHKPhoneLegal(String phone) throws PatternSyntaxException {
        // Eight digits starting with 5, 6, 8 or 9, e.g. 91234567.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static boolean isPostCode(String postCode) {
        String regExp = "\\d{6}(?!\\d)";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(postCode);
        return m.matches();
    }

}
