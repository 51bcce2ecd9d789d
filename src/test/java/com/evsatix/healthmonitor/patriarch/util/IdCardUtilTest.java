/*
 * Checks IdCardUtil's form rules: mobile numbers and their masking, letter-and-digit passwords
 * with pair checks chosen by a mode string, ID numbers of 18 or 15 characters, and age counted
 * from a birth date against today.
 */
package com.evsatix.healthmonitor.patriarch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class IdCardUtilTest {
    @Test
    public void phoneNumbersAreElevenDigitMobiles() {
        assertTrue(IdCardUtil.isPhoneNumber("13812345678"));
        // A second digit of 2 is refused, and so are ten digits or a letter.
        assertFalse(IdCardUtil.isPhoneNumber("12812345678"));
        assertFalse(IdCardUtil.isPhoneNumber("1381234567"));
        assertFalse(IdCardUtil.isPhoneNumber("1381234567a"));
        assertEquals("138****5678", IdCardUtil.hidePhoneNumber("13812345678"));
        assertEquals("12345", IdCardUtil.hidePhoneNumber("12345"));
    }

    @Test
    public void passwordsHoldLettersAndDigitsOnly() {
        assertTrue(IdCardUtil.isLettersAndDigits("abc123"));
        assertFalse(IdCardUtil.isLettersAndDigits("abcdef"));
        assertFalse(IdCardUtil.isLettersAndDigits("123456"));
        assertFalse(IdCardUtil.isLettersAndDigits("abc_123"));
        // The mode string picks the check: "isNewPwd_ConPwd_Length" compares only the lengths,
        // while "isPwdSame" needs equal text.
        assertTrue(IdCardUtil.checkPasswordPair("abc123", "abc124", "isNewPwd_ConPwd_Length"));
        assertFalse(IdCardUtil.checkPasswordPair("abc123", "abc1234", "isNewPwd_ConPwd_Length"));
        assertFalse(IdCardUtil.checkPasswordPair("abc123", "abc124", "isPwdSame"));
        assertTrue(IdCardUtil.checkPasswordPair("abc123", "abc123", "isPwdSame"));
    }

    @Test
    public void idNumbersNeedABirthDateAndTheCheckCharacter() {
        assertFalse(IdCardUtil.isInvalid("11010519491231002X"));
        assertFalse(IdCardUtil.isInvalid("11010519491231002x"));
        assertFalse(IdCardUtil.isInvalid("440304201003150018"));
        // This differs from the accepted number only in its last character, so the check character
        // alone decides.
        assertTrue(IdCardUtil.isInvalid("440304201003150017"));
        // Its birth-date digits read 2010-02-30, which is no date.
        assertTrue(IdCardUtil.isInvalid("440304201002300010"));
        // Fifteen digits pass with a two-digit-year birth date. Month 13 in the next number fails,
        // and so do sixteen digits.
        assertFalse(IdCardUtil.isInvalid("110105491231002"));
        assertTrue(IdCardUtil.isInvalid("110105491331002"));
        assertTrue(IdCardUtil.isInvalid("1101054912310021"));
    }

    @Test
    public void ageCountsFullYearsSinceTheBirthday() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -10);
        // Born exactly ten years ago today gives 10. One day later the birthday is still ahead, so
        // the age is 9.
        assertEquals(10, IdCardUtil.getAge(IdCardUtil.getBirthDate(format.format(birthday.getTime()))));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(9, IdCardUtil.getAge(IdCardUtil.getBirthDate(format.format(birthday.getTime()))));
    }
}
