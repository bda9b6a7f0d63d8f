/*
 * A LinearLayout with no added behaviour: each constructor passes its arguments straight to the
 * matching LinearLayout constructor, so it can be built in code or inflated from XML.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ItemLinearLayout extends LinearLayout {
    public ItemLinearLayout(Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one the layout inflater calls for XML tags.
     */
    public ItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * LinearLayout has the four-argument constructor only from API 21 on. TargetApi just silences
     * lint, so this must not be called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



}
