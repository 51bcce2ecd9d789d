/*
 * Pins ParamSigner's MD5 signatures, phone tickets and ID-number letter substitution, and
 * StringCipher's UTF-8 Base64, to exact outputs, so any change to their joining or substitution
 * rules shows up here.
 */
package com.evsatix.healthmonitor.patriarch.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SigningAndEncodingTest {
    @Test
    public void signaturesAreHexMd5OfTheJoinedValues() {
        // md5("a,b,") and md5("k1=v1&k2=")
        assertEquals("2daa2e159899452ff433938173c2355a", ParamSigner.sign(new String[]{"a", "b", null}));
        // A null value joins as empty text. Key and value arrays of unequal length give an empty
        // signature rather than an exception.
        assertEquals("5c2460fd107db5e84ba1fffa0b2b63fc", ParamSigner.signPairs(new String[]{"k1", "k2"}, new String[]{"v1", null}));
        assertEquals("", ParamSigner.signPairs(new String[]{"k1"}, new String[]{"v1", "v2"}));
        assertEquals("5f933566e6a228758725650790720349", ParamSigner.md5Hex("password"));
    }

    @Test
    public void ticketMultipliesThePrefixByTheLastDigitAndSubstitutes() {
        assertEquals("MsdleuurMweM", ParamSigner.makeTicket("13812345678"));
        // a last digit under 2 counts as 2
        assertEquals("rrrruildrrr", ParamSigner.makeTicket("13800000001"));
        // A ten-digit number gives an empty ticket.
        assertEquals("", ParamSigner.makeTicket("1381234567"));
    }

    @Test
    public void idNumberDigitsTurnIntoLettersAndBack() {
        String id = "11010120000101123X";
        String hidden = ParamSigner.scrambleIdNumber(id);
        assertEquals("1XDADADkAAAADADDkp", hidden);
        // Unscrambling reverses scrambling exactly. Input it cannot read, such as 1234, gives
        // empty text.
        assertEquals(id, ParamSigner.unscrambleIdNumber(hidden));
        assertEquals("", ParamSigner.unscrambleIdNumber("1234"));
    }

    @Test
    public void cipherEncodesAndDecodesBase64() {
        assertEquals("eyJtZXRob2QiOiAi6K+35YGHIn0=", StringCipher.encodeBase64("{\"method\": \"请假\"}"));
        assertEquals("{\"method\": \"请假\"}", StringCipher.decodeBase64("eyJtZXRob2QiOiAi6K+35YGHIn0="));
    }
}
