/*
 * Wraps and unwraps Base64 text with commons-codec, using UTF-8 for plain text. On
 * UnsupportedEncodingException it returns "". ApiClient.postJson uses this for request bodies and
 * replies.
 */
package com.evsatix.healthmonitor.patriarch.util;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;

public class StringCipher
{
    public static String decodeBase64(String encodedText)
    {
        String decoded = "";
        try
        {
            // The input bytes use the platform default charset, which is enough because Base64
            // text is ASCII.
            byte[] data = encodedText.getBytes();
            Base64 base64 = new Base64();
            byte[] decodedBytes = base64.decode(data);
            decoded = new String(decodedBytes,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return decoded;
    }
    public static String encodeBase64(String plainText)
    {
        String encoded = "";
        try
        {
            byte[] plainBytes = plainText.getBytes("UTF-8");
            Base64 base64 = new Base64();
            byte[] encodedBytes = base64.encode(plainBytes);
            encoded = new String(encodedBytes,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encoded;
    }
}
