/*
 * LinearLayout subclass that adds no behaviour of its own: each of its four constructors passes
 * straight to the superclass, the two-argument one serving layout inflation and the four-argument
 * one, taking defStyleRes, being marked for Lollipop and later.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DescLinearLayout extends LinearLayout{

    public DescLinearLayout(Context context) {
        super(context);
    }

    public DescLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DescLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DescLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
