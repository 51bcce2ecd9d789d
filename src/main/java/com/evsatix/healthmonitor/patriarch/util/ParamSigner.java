/*
 * Computes MD5 signatures over request values for ApiClient, and applies reversible
 * digit-to-letter substitutions using fixed character tables. Results are lowercase hex strings or
 * substituted text.
 */
package com.evsatix.healthmonitor.patriarch.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class ParamSigner {
    /**
     * Joins the values with commas, treating null as empty, then hex-encodes the MD5. For example
     * {"a", null, "c"} hashes "a,,c", and an empty array hashes "".
     */
    public static String sign(String[] params) {
        String result = "";
        for (int i = 0; i < params.length; i++) {
            if (i < params.length - 1) {
                result += (params[i] == null ? "" : params[i]) + ",";
            } else {
                result += (params[i] == null ? "" : params[i]) + "";
            }
        }
        return new String(Hex.encodeHex(DigestUtils.md5(result)));
    }

    /**
     * Joins key=value pairs with "&", treating a null value as empty; {"x","y"} with {"1",null}
     * hashes "x=1&y=". Arrays of different lengths return "" instead of a digest.
     */
    public static String signPairs(String[] keys, String[] params) {
        String result = "";
        if (keys.length != params.length) {
            return "";
        }
        for (int i = 0; i < keys.length; i++) {
            if (i < keys.length - 1) {
                result += keys[i] + "=" + (params[i] == null ? "" : params[i]) + "&";
            } else {
                result += keys[i] + "=" + (params[i] == null ? "" : params[i]);
            }
        }
        return new String(Hex.encodeHex(DigestUtils.md5(result)));
    }

    public static String encodeTable1 = "HJlM#hpW*x";
    public static String encodeTable2 = "ADkpBv5CZg";
    public static String encodeTable3 = "Mjyureqd_S";
    public static String encodeTable9 = "ruipMsdlew";

    // 按所选字符表把每位数字替换成对应字符，'.' 替换为 '@'
    public static String substituteDigits(String src, int encodeTable) {
        String ret = "";
        if (null == src || src.length() == 0) return src;
        String map = "";
        if (1 == encodeTable)
            map = encodeTable1;
        else if (2 == encodeTable)
            map = encodeTable2;
        else if (3 == encodeTable)
            map = encodeTable3;
        else if (9 == encodeTable)
            map = encodeTable9;
        else
            map = "aaaaaaaaaa";
        for (int i = 0; i < src.length(); i++) {
            if (src.charAt(i) == '.') {
                ret += "@";
            } else {
                ret += map.charAt(Integer.parseInt(String.valueOf(src.charAt(i))));
            }
        }
        return ret;
    }

    /*
      生成ticket：输入须为11位数字，
      取后5位，拼接前6位与最后一位(小于2时按2计)的乘积，
      再按第9张字符表替换。
    */
    public static String makeTicket(String phone) {
        if (null == phone || phone.length() != 11) return "";
        int lastDigit = Integer.parseInt(phone.substring(10));
        if (lastDigit < 2) lastDigit = 2;
        // For "12345678901" the last digit 1 is raised to 2, giving 123456 × 2 = 246912 and the
        // ticket "78901246912" before substitution. Input that is not all digits throws
        // NumberFormatException.
        String ticket = String.valueOf(Long.valueOf(phone.substring(0, 6)) * lastDigit);
        ticket = phone.substring(6) + ticket;
        ticket = substituteDigits(ticket, 9);
        return ticket;
    }

    // 把字母按字符表还原成数字，并把第二个字符移到末尾
    public static String unscrambleIdNumber(String idcard) {
        if (idcard == null || !(idcard.length() == 18 || idcard.length() == 15)) {
            return "";
        }
        // Reverses scrambleIdNumber. It skips the first two characters and turns each letter into
        // its index in the table. A character missing from the table adds "-1". The second
        // character is then moved back to the end.
        String letters = idcard.substring(2);
        String digits = "";
        for (int i = 0; i < letters.length(); i++) {
            digits = digits + "ADkpBv5CZg".indexOf(letters.charAt(i));
        }
        return idcard.substring(0, 1) + digits + idcard.substring(1, 2);
    }

    // 把末位字符移到第二位，中间的数字按字符表替换成字母
    public static String scrambleIdNumber(String idcard) {
        if (idcard == null || !(idcard.length() == 18 || idcard.length() == 15)) {
            return "";
        }
        String first = idcard.substring(0, 1);
        String last = idcard.substring(idcard.length() - 1);
        String middle = idcard.substring(1, idcard.length() - 1);

        String letters = "";
        for (int i = 0; i < middle.length(); i++) {
            // The middle characters must all be digits or parseInt throws NumberFormatException.
            // The last character is moved to second place untouched, so it can be a non-digit.
            letters = letters + "ADkpBv5CZg".charAt(Integer.parseInt("" + middle.charAt(i)));
        }
        return first + last + letters;
    }

    /**
     * 转换
     *
     * @param text
     * @return String
     */
    public static String md5Hex(String text) {
        // Returns the MD5 of the text as lowercase hex.
        return new String(Hex.encodeHex(DigestUtils.md5(text)));
    }
}
