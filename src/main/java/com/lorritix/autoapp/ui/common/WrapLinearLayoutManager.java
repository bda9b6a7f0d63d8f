package com.lorritix.autoapp.ui.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager for strips that wrap their items; LinearLayoutManager measures
 * wrap_content by itself (auto-measure).
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }
}
