package com.cydenex.FGroup.Util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Spells Chinese characters in Hanyu Pinyin (through pinyin4j), so names can be sorted by letter.
 */
public class HanziToPinyin {

    private static final HanziToPinyin instance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        /**
         * Lower-case pinyin without tone for a Chinese character (its first reading), the
         * character itself for anything else.
         */
        public String target;

        Token(String target) {
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    /**
     * One token per character of input.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            tokens.add(new Token(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c)));
        }
        return tokens;
    }
}
