/*
 * Plain LinearLayout that stores one int set by its owner and does nothing with that value itself.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row layout that remembers the adapter position it shows.
 */
public class LinerLayoutForPosition extends LinearLayout {

    /**
     * Zero until setPosition is called.
     */
    private int position;

    public LinerLayoutForPosition(Context context) {
        super(context);
    }

    public LinerLayoutForPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
