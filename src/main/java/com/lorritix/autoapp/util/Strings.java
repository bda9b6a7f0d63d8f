/*
 * Returns true for a null or zero-length string, so a single space counts as non-empty.
 */
package com.lorritix.autoapp.util;

public class Strings {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
