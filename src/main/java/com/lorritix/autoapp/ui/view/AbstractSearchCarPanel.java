/*
 * Abstract base for search-car panels: a LinearLayout whose constructors all chain down to the
 * three-argument form, leaving each subclass to define how resetPanel restores its state.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Description :搜车自定义父类
 */

public abstract class AbstractSearchCarPanel extends LinearLayout {


    public AbstractSearchCarPanel(Context context) {
        this(context, null);
    }

    public AbstractSearchCarPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSearchCarPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void resetPanel();

}
