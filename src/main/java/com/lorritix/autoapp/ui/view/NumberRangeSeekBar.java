/*
 * A numeric range seek bar whose valueToString always uses US grouping, so 1234567 becomes
 * "1,234,567" on any device locale.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberRangeSeekBar<T extends Number> extends CustRangeSeekBar<T> {
    public NumberRangeSeekBar(Context context) {
        super(context);
    }

    public NumberRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    protected String valueToString(T value) {
        // A new NumberFormat is created on each call.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        return formatter.format(value);
    }
}
