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
            e.a.a.a.f.a_2 sc = new e.a.a.a.f.a_2();
            byte[] bs = sc.b(data);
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
            e.a.a.a.f.a_2 sc = new e.a.a.a.f.a_2();
            byte[] decryptByte = sc.c(encrypted);
            decrypt = new String(decryptByte,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return decrypt;
    }
}
