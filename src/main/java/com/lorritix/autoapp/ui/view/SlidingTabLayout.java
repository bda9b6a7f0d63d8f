/*
 * Shows one equal-width TextView per pager page and draws a sliding indicator under them.
 * setViewPager registers a PageListener and builds the tabs. The listener updates mPosition and
 * mPositionOffset as the pager moves, redraws, and forwards each event to the optional listeners.
 * notifyDataSetChanged has to be called again when the adapter's pages or titles change, since the
 * tabs are built only there.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.ui.common.ViewPagerStateListener;

/**
 * Tab strip over a ViewPager: one tab per page title, equal widths, the selected title in the
 * select colour and an indicator line under it that follows the pager. It owns the pager's page
 * listener and passes the events on to the listeners set here.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Colour of every tab except the selected one.
     */
    private static final int TEXT_COLOR = 0xFF666666;

    private final Paint mIndicatorPaint = new Paint();
    /**
     * 2dp in pixels: the indicator's thickness, also used for the tab padding.
     */
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private ViewPagerStateListener mViewPagerStateListener;
    private int mSelectTextColor = 0xFFD32F2F;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTypefaceStyle = Typeface.NORMAL;
    /**
     * The page at the left of the pager's current scroll, and the fraction (0 up to below 1) it
     * has moved towards the next page; the indicator is drawn from both.
     */
    private int mPosition;
    private float mPositionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setSelectTextColor(int color) {
        mSelectTextColor = color;
        updateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setViewPagerStateListener(ViewPagerStateListener listener) {
        mViewPagerStateListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The adapter has to be set on the pager before this call, or no tabs are built.
        viewPager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the adapter's page titles.
     */
    public void notifyDataSetChanged() {
        // Old tabs are dropped and rebuilt from scratch; with no pager or no adapter the strip
        // ends up empty.
        removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setMaxLines(2);
            // 6dp above and below, so a two-line title still fits a 48dp strip.
            tab.setPadding(0, mIndicatorHeight * 3, 0, mIndicatorHeight * 3);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Taken from the pager so the indicator starts under the current page, not the first one.
        mPosition = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        mPositionOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            // Only the tab at mPosition gets the select colour; the colour changes on page
            // selection, not during a drag.
            tab.setTextColor(i == mPosition ? mSelectTextColor : TEXT_COLOR);
        }
        // Redraws the indicator, which also takes the select colour.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line lies over them.
        super.dispatchDraw(canvas);
        // Null when there are no tabs or the position is past the last tab; then nothing is drawn.
        View tab = getChildAt(mPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(mPosition + 1);
        // Both edges move linearly towards the next tab. Example: tabs 200px wide, mPosition 1
        // (200–400), offset 0.25: left 250, right 450.
        if (next != null && mPositionOffset > 0) {
            left += (next.getLeft() - left) * mPositionOffset;
            right += (next.getRight() - right) * mPositionOffset;
        }
        mIndicatorPaint.setColor(mSelectTextColor);
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the indicator follows the drag; the text colours stay as they are until
            // onPageSelected.
            mPosition = position;
            mPositionOffset = positionOffset;
            invalidate();
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;
            mPositionOffset = 0;
            updateTabs();
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
            // The scroll state goes to both listeners, the page listener first.
            if (mViewPagerStateListener != null) {
                mViewPagerStateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
