/*
 * A numeric range seek bar whose thumb labels use US digit grouping, so 1234567 shows as
 * "1,234,567"; the upper label becomes a single space when its value equals a settable sentinel.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberHiddenMaxRangeSeekBar<T extends Number> extends CustRangeSeekBar<T> {
    /**
     * The sentinel checked by valueMaxToString; it stays Integer.MAX_VALUE until
     * setDefaultMaxValue changes it.
     */
    private int defaultMaxValue=Integer.MAX_VALUE;

    public NumberHiddenMaxRangeSeekBar(Context context) {
        super(context);
    }

    public NumberHiddenMaxRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberHiddenMaxRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setDefaultMaxValue(int defaultMaxValue) {
        this.defaultMaxValue = defaultMaxValue;
    }
    @Override
    protected String valueMinToString(T value) {
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        return formatter.format(value);
    }
    @Override
    protected String valueMaxToString(T value) {
        // The comparison goes through intValue, which truncates, so a Double of 100.7 matches a
        // sentinel of 100.
        if(value.intValue()==defaultMaxValue){
            return " ";
        }else{
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            return formatter.format(value);
        }

    }
}
