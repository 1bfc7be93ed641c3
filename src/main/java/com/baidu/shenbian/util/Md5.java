/*
 * Computes the MD5 digest of a string and writes it as lower-case hex text; FileCacheHelper uses
 * it to name its cache files.
 */
package com.baidu.shenbian.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s, 32 characters long. For example, "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String md5s(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking after the shift removes sign extension, e.g. the byte 0xAB (-85) gives
                // indexes 10 and 11, so "ab" rather than a negative index.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable; callers then get an empty string.
        return "";
    }
}
