/*
 * Builds strings by chaining appends on one internal StringBuilder, then returns the text with
 * build, optionally percent-encoding its multi-byte characters. Each getFormat call makes a fresh
 * instance with an empty buffer. Every append, clear and deleteLastChar call returns that same
 * instance, so calls chain until build reads the buffer. Calling build does not reset the buffer.
 */
package com.cydenex.FGroup.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FGStringBuilder {

    private StringBuilder stringBuilder;

    /**
     * Copies single-byte characters unchanged and encodes as UTF-8 each character that takes more
     * than one byte in the platform default charset. For example, "a中" gives "a%E4%B8%AD", while
     * ASCII characters such as spaces, '&' or '?' stay as they are.
     */
    public String urlEncodingUTF8(String s) throws UnsupportedEncodingException {
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            int len = (s.charAt(i) + "").getBytes().length;
            if (len > 1) {
                result += URLEncoder.encode((s.charAt(i) + ""), "utf-8");
            } else {
                result += s.charAt(i);
            }
        }
        return result;
    }


    /**
     * 获取当前格式化字符串的实例化对象
     *
     * @return 格式化字符串
     */
    public static FGStringBuilder getFormat() {
        return new FGStringBuilder();
    }

    private FGStringBuilder() {
        this.stringBuilder = new StringBuilder();
    }

    /**
     * 清除已经拼接的格式化字符串
     *
     * @return 格式化对象当前实例
     */
    public FGStringBuilder clear() {
        // Empties the buffer but keeps the instance, so it can be reused for a new string.
        this.stringBuilder.delete(0, this.stringBuilder.length());
        return this;
    }

    public FGStringBuilder deleteLastChar(){
        // Leaves an empty buffer as it is; otherwise, for example, "a,b," becomes "a,b".
        if (this.stringBuilder.length() > 0) {
            this.stringBuilder.deleteCharAt(this.stringBuilder.length() - 1);
        }
        return this;
    }

    /**
     * 根据自定义格式化字符串进行参数赋值操作
     *
     * @param appendStr 拼接字符串
     * @return 格式化对象当前实例
     */
    public FGStringBuilder append(String appendStr) {
        this.stringBuilder.append(appendStr);
        return this;
    }

    /**
     * 根据自定义格式化字符串进行参数赋值操作
     *
     * @param appendInt 拼接字符串
     * @return 格式化对象当前实例
     */
    public FGStringBuilder append(int appendInt) {
        this.stringBuilder.append(appendInt);
        return this;
    }

    /**
     * 根据自定义格式化字符串进行参数赋值操作
     *
     * @param appendDouble 拼接字符串
     * @return 格式化对象当前实例
     */
    public FGStringBuilder append(double appendDouble) {
        this.stringBuilder.append(appendDouble);
        return this;
    }

    /**
     * 根据自定义格式化字符串进行参数赋值操作
     *
     * @param appendBoolean 拼接字符串
     * @return 格式化对象当前实例
     */
    public FGStringBuilder append(boolean appendBoolean) {
        this.stringBuilder.append(appendBoolean);
        return this;
    }

    /**
     * 根据自定义格式化字符串进行参数赋值操作
     *
     * @param appendFloat 拼接字符串
     * @return 格式化对象当前实例
     */
    public FGStringBuilder append(float appendFloat) {
        this.stringBuilder.append(appendFloat);
        return this;
    }

    /**
     * 根据当前拼接的参数，生成格式化字符串
     *
     * @return 已经格式化完成的字符串
     */
    public String build() {
        return this.stringBuilder.toString();
    }



    public String build(boolean urlEncode) {
        try {
            // On UnsupportedEncodingException the stack trace is printed and null is returned
            // instead of text.
            return this.urlEncodingUTF8(this.stringBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
