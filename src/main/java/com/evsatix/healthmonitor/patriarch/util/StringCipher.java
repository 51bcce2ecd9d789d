package com.evsatix.healthmonitor.patriarch.util;

import java.io.UnsupportedEncodingException;

public class StringCipher
{
    public static String encrypt(String plainText)
    {
        String encrypt = "";
        try
        {
            byte[] data = plainText.getBytes();
            org.apache.commons.codec.binary.Base64 sc = new org.apache.commons.codec.binary.Base64();
            byte[] bs = sc.decode(data);
            encrypt = new String(bs,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encrypt;
    }
    public static String decrypt(String plainText)
    {
        String decrypt = "";
        try
        {
            byte[] encrypted = plainText.getBytes("UTF-8");
            org.apache.commons.codec.binary.Base64 sc = new org.apache.commons.codec.binary.Base64();
            byte[] decryptByte = sc.encode(encrypted);
            decrypt = new String(decryptByte,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return decrypt;
    }
}
