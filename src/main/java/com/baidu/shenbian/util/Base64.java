package com.baidu.shenbian.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String data) {
        // Only the basic alphabet is accepted. URL-safe text using '-' or '_', or text with line
        // breaks, throws.
        return java.util.Base64.getDecoder().decode(data);
    }
}
