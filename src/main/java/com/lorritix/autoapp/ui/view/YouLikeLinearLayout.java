/*
 * LinearLayout subclass that adds no behaviour of its own; its four constructors pass their
 * arguments unchanged to LinearLayout.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class YouLikeLinearLayout extends LinearLayout {
    public YouLikeLinearLayout(Context context) {
        super(context);
    }

    public YouLikeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouLikeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout has this four-argument constructor only from API level 21, hence the TargetApi
     * annotation; on older versions the other constructors must be used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YouLikeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
