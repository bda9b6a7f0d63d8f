/*
 * Builds a horizontal, centred row of round dots, one plain View per page, and colours the dot at
 * the selected index darker. setDotCount rebuilds the dots and applies the stored selection again,
 * so the selection may be set before or after the count.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots, the selected one darker.
 */
public class CCPDotView extends LinearLayout {

    private static final int DOT_COLOR = 0xFFCCCCCC;
    private static final int SELECTED_DOT_COLOR = 0xFF666666;

    /**
     * Dot diameter in pixels, 6dp at the device's density; half of it is the margin on each side,
     * so neighbouring dots sit one diameter apart.
     */
    private final int mDotSize;
    private int mCurrentSelect;

    public CCPDotView(Context context) {
        this(context, null);
    }

    public CCPDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(mDotSize, mDotSize);
            lp.leftMargin = lp.rightMargin = mDotSize / 2;
            addView(dot, lp);
        }
        // New dots start with no colour, so the remembered index is applied again; with count 5
        // and a stored index of 2 the third dot turns dark.
        setSelectedDot(mCurrentSelect);
    }

    public int getDotCount() {
        return getChildCount();
    }

    /**
     * An index past the dots leaves none highlighted.
     */
    public void setSelectedDot(int index) {
        mCurrentSelect = index;
        // The cast holds because setDotCount gives each dot a GradientDrawable background; a
        // negative index also matches no dot.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? SELECTED_DOT_COLOR : DOT_COLOR);
        }
    }

    public int getCurrentSelect() {
        return mCurrentSelect;
    }
}
