/*
 * Null-safe emptiness test: true only for non-null strings with characters.
 */
package com.baidu.share;

/**
 * String Validity Checker.
 */
public final class StringChecker {

    static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

}
