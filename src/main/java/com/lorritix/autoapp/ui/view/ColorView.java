package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * Coloured strip behind the system status bar. It is as tall as the window inset at the top, so it
 * takes room only when the window draws under the status bar (translucent status).
 */
public class ColorView extends View implements ColorUiInterface {

    private int mInsetTop;

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (mInsetTop != insets.getSystemWindowInsetTop()) {
            mInsetTop = insets.getSystemWindowInsetTop();
            requestLayout();
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mInsetTop);
    }

    /**
     * Takes the theme's status bar colour (colorPrimaryDark), when it has one.
     */
    @Override
    public void setTheme(Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        if (a.hasValue(0)) {
            setBackgroundColor(a.getColor(0, 0));
        }
        a.recycle();
    }

    @Override
    public View getView() {
        return this;
    }
}
