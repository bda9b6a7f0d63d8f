/*
 * Vertical LinearLayout that fills itself from home_sticky_cover_view and exposes only the
 * visibility of that layout's loading bar; both constructors run the same inflation.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorritix.autoapp.R;

public class StickyConverView extends LinearLayout {
    private ProgressBar progressBar;

    public StickyConverView(Context context) {
        super(context);
        initView();
    }

    public StickyConverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.home_sticky_cover_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.loading_bar);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight to
     * the progress bar found during construction.
     */
    public void setProgressBarVisibility(int visib) {
        progressBar.setVisibility(visib);
    }
}
