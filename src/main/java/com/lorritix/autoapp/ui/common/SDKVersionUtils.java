/*
 * Compares the device's API level with a given level.
 */
package com.lorritix.autoapp.ui.common;

import android.os.Build;

public class SDKVersionUtils {

    public static boolean isGreaterorEqual(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
