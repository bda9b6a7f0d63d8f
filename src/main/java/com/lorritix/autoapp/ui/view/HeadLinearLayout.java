/*
 * A LinearLayout subclass with no behavior of its own: each constructor passes its arguments to
 * the matching LinearLayout constructor.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeadLinearLayout extends LinearLayout {
    public HeadLinearLayout(Context context) {
        super(context);
    }

    public HeadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument constructor exists only from API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeadLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
