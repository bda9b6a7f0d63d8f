/*
 * Compares the first visible row and its top edge between scroll callbacks to report which way the
 * list content moves, and returns itself as the scrollable view for ScrollableHelper.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lorritix.autoapp.ui.common.ScrollableHelper;

/**
 * ListView that tells whether its content moves up (towards later rows) or down, and is the
 * scrollable view of its own page for a ScrollableLayout.
 */
public class ScrollDirectionListView extends ListView implements ScrollableHelper.ScrollableContainer {

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();
    }

    private OnDetectScrollListener onDetectScrollListener;
    /**
     * Stays -1 until the first sample, so the first callback only records a position and reports
     * nothing.
     */
    private int lastPosition = -1;
    private int lastTop;

    public ScrollDirectionListView(Context context) {
        super(context);
    }

    public ScrollDirectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
        this.onDetectScrollListener = onDetectScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no rows there is no top edge to compare, and the last sample is kept.
        if (getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition();
        int top = getChildAt(0).getTop();
        if (onDetectScrollListener != null && lastPosition >= 0) {
            // Up means later rows come in: a higher first position, or the same row with its top
            // moved up. Example: row 3 at −10, then row 3 at −40, is up. Equal samples report
            // nothing.
            if (position > lastPosition || (position == lastPosition && top < lastTop)) {
                onDetectScrollListener.onUpScrolling();
            } else if (position < lastPosition || (position == lastPosition && top > lastTop)) {
                onDetectScrollListener.onDownScrolling();
            }
        }
        // Recorded even with no listener, so a listener set later compares against a current
        // sample.
        lastPosition = position;
        lastTop = top;
    }

    @Override
    public View getScrollableView() {
        return this;
    }
}
