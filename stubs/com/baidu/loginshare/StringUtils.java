/*
 * Stand-in for the sign-in sharing SDK's string helper (com.baidu.loginshare.StringUtils).
 */
package com.baidu.loginshare;

public class StringUtils {
    /** True if s is neither null nor "". */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
