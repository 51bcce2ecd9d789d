/*
 * Static input checks built on whole-string regular expressions, with a strict date parse and a
 * weighted checksum for ID numbers, plus an age count from a birth date.
 */
package com.evsatix.healthmonitor.patriarch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Checks for what people type: phone numbers, passwords, ID numbers; and a birthday's age.
 */
public class IdCardUtil {
    /**
     * These are the weights for the first 17 digits; the weighted sum modulo 11 indexes
     * ID_CHECK_CHARS to give the expected 18th character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    /**
     * An 11-digit mobile number.
     */
    public static boolean isPhoneNumber(String phone) {
        // The pattern needs a 1, a second digit from 3 to 9, then nine more digits; a second digit
        // of 0 to 2 or a twelfth digit fails.
        return phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Letters and digits only, at least one of each.
     */
    public static boolean isLettersAndDigits(String password) {
        // The lookaheads demand a letter and a digit somewhere, and the main part allows only
        // ASCII letters and digits, so an empty string or any symbol fails.
        return password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]+");
    }

    /**
     * check "isPwdSame": the two are equal; "isNewPwd_ConPwd_Length": they have the same length.
     */
    public static boolean checkPasswordPair(String password, String repeat, String check) {
        // Any check text other than "isPwdSame" falls through to the length compare.
        return "isPwdSame".equals(check) ? password.equals(repeat) : password.length() == repeat.length();
    }

    /**
     * 13812345678 gives 138****5678; other text stays as it is.
     */
    public static String hidePhoneNumber(String phone) {
        // Masks any 11-character text, digits or not; the first three and the last four characters
        // stay.
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /**
     * True unless the text is a 15-digit ID number or an 18-digit one with a good check
     * character, either holding a real birth date.
     */
    public static boolean isInvalid(String idCard) {
        String birthDate;
        if (idCard.matches("\\d{15}")) {
            // The 15-digit form holds a two-digit year at positions 6 to 11, which is read as
            // 19xx.
            birthDate = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[\\dXx]")) {
            // The 18-digit form holds yyyyMMdd at positions 6 to 13; its last character may be a
            // digit, X or x.
            birthDate = idCard.substring(6, 14);
        } else {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a day like the 30th of month 02, or a month 13, rather than
        // rolling it over.
        format.setLenient(false);
        try {
            format.parse(birthDate);
        } catch (ParseException e) {
            return true;
        }
        // The 15-digit form has no check character, so a real date is enough.
        if (idCard.length() == 15) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, a weighted sum with remainder 2 needs X; a lower-case x is accepted through
        // toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) != ID_CHECK_CHARS.charAt(sum % 11);
    }

    /**
     * Reads a yyyy-MM-dd birthday.
     */
    public static Date getBirthDate(String birthday) throws ParseException {
        // Parsing is lenient by default, and a ParseException goes to the caller.
        return new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
    }

    /**
     * Full years from the birth date to today.
     */
    public static int getAge(Date birthDate) {
        Calendar today = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes one year off when this year's birthday has not come yet: born in month 5 with
        // today in month 4, the year difference drops by one.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
