package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The price range bar of the Home and Search screens.
 */
public class PriceRangeSeekBar extends NumberRangeSeekBar<Integer> {

    public PriceRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
