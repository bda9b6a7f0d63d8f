/*
 * Converts dp to pixels. All three public methods hand off to toPix, and dip2px uses the
 * application instance as its context.
 */
package com.lorritix.autoapp.util;

import android.content.Context;

import com.lorritix.autoapp.App;

/**
 * dp to pixel conversions for the current screen density.
 */
public class DensityUtil {

    public static int dip2px(float dp) {
        return toPix(App.getInstance(), dp);
    }

    public static int fromDPToPix(Context context, int dp) {
        return toPix(context, dp);
    }

    public static int getMetricsDensity(Context context, int dp) {
        return toPix(context, dp);
    }

    private static int toPix(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
