/*
 * Null-or-empty check; a string of only spaces counts as non-empty.
 */
package com.jalleno.promoincloud.util;

/**
 * String checks.
 */
public class StringUtil {

    public static boolean isNullOrVoid(String s) {
        return s == null || s.isEmpty();
    }
}
