/*
 * LinearLayout subclass with no behaviour of its own, declaring only the four standard
 * constructors, each passed straight to the superclass; the four-argument form with defStyleRes is
 * marked for Lollipop and later.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetailLinearLayout extends LinearLayout{
    public DetailLinearLayout(Context context) {
        super(context);
    }

    public DetailLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
