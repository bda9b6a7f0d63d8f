/*
 * Joins strings with a separator through Android's TextUtils.
 */
package com.lorritix.autoapp.util;

import android.text.TextUtils;

import java.util.List;

public class Joiner {

    public static String join(List<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }
}
