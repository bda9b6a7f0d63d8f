/*
 * Registers itself as the list's scroll listener and, on each scroll, searches back from the first
 * visible row for the nearest section row. That row's view is made apart from the list's children,
 * measured to the content width and drawn over them in dispatchDraw, shifted up as the next
 * section row comes within its height. mPinnedPosition records which section is built, and data
 * changes reset it so the view is built again.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row above the first visible row pinned at its top; the next
 * section pushes it up as it arrives. Section rows are those whose view type the adapter's
 * isItemViewTypePinned accepts.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Shadow strip drawn under the pinned view, fading from translucent black to transparent over
     * 6dp.
     */
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private final int mShadowHeight;
    private boolean mShadowVisible = true;
    private OnScrollListener mDelegateOnScrollListener;
    private ListAdapter mObservedAdapter;
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mTranslateY;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Makes updatePinnedView build the section view again on the next scroll, so the view
            // shows the changed data.
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        // The superclass setter is used because the override below only stores the caller's
        // listener, which mOnScrollListener calls first.
        super.setOnScrollListener(mOnScrollListener);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter, and the old pinned view is dropped so a row from
        // the old data is not drawn.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // Positions here are list positions, so the view type comes from the outer adapter while
        // the pinning question goes to the wrapped one. Header and footer rows have a negative
        // type and are never pinned.
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        int type = adapter.getItemViewType(position);
        return wrapped instanceof PinnedSectionListAdapter && type >= 0
                && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(type);
    }

    private void updatePinnedView(int firstVisibleItem) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (adapter != null && getChildCount() > 0) {
            // Walks back from the first visible row until a section row turns up; with sections at
            // 0 and 5, a first visible row of 7 pins 5.
            for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0 && section < 0; i--) {
                if (isPinned(adapter, i)) {
                    section = i;
                }
            }
        }
        if (section < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // A null convertView makes the adapter build a new view, which this code never adds to
            // the list's children; its height is left to its content.
            mPinnedView = adapter.getView(section, null, this);
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        mTranslateY = 0;
        // Looks for the next section row among the visible children after the first; the first one
        // found decides the shift.
        for (int i = 1; i < getChildCount(); i++) {
            if (firstVisibleItem + i < adapter.getCount() && isPinned(adapter, firstVisibleItem + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < mPinnedView.getHeight()) {
                    // The pinned view moves up by as much as the next section overlaps it: height
                    // 40 and a next section 25 below the top give -15.
                    mTranslateY = top - mPinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView == null) {
            return;
        }
        canvas.save();
        // Drawn after the children so it covers them, inside the list's padding and shifted by
        // mTranslateY.
        canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadow.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(), mPinnedView.getHeight() + mShadowHeight);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }
}
