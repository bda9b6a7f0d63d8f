/*
 * Lets a ViewDragHelper drag the row child horizontally between 0 and minus the action layer's
 * width, and settles it at one end on release. mItemLeft carries the row's offset across layouts,
 * because onLayout puts the row back and then shifts it. Every settle or direct set ends in
 * updateStatus, which turns the offset into Open or Close and tells the listener only on a change.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that swipes open: its first child is the action layer, laid out at the right end
 * behind the second child, the row itself. Swiping the row left past half the action layer's
 * width (or flinging it) opens it, the rest closes it. The listener hears when a settle starts and
 * each change of status once the row rests.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    private final ViewDragHelper mDragHelper;
    private View mHiddenView;
    private View mItemView;
    /**
     * The row's left offset: 0 when closed, minus the action width when open, anything between
     * while moving.
     */
    private int mItemLeft;
    private Status mStatus = Status.Close;
    private OnSwipeStatusListener mListener;

    private final Runnable mSettleStep = new Runnable() {
        @Override
        public void run() {
            // With false, the helper goes idle as soon as the slide ends, which reaches
            // onViewDragStateChanged and so updateStatus.
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeListLayout.this, this);
            }
        }
    };

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the row can be dragged; the action layer stays put.
                return child == mItemView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper take horizontal moves that start over clickable
                // rows.
                return mHiddenView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the row between fully open and closed. Example: action width 200, left
                // −260 becomes −200, and left 30 becomes 0.
                return Math.max(-mHiddenView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops the enclosing list from taking the gesture once the row is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mItemLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any horizontal speed decides by its direction, with leftward opening; a still
                // release opens only past half. Example: width 200, left −120 with no speed: −120
                // < −100, so the row opens.
                settle(xvel != 0 ? xvel < 0 : mItemLeft < -mHiddenView.getWidth() / 2);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    // Idle after a drag or slide means the row is at rest, so its status is
                    // checked.
                    updateStatus();
                }
            }
        });
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        mListener = listener;
    }

    public void setStatus(Status status, boolean smooth) {
        if (smooth) {
            settle(status == Status.Open);
        } else {
            int left = status == Status.Open ? -mHiddenView.getWidth() : 0;
            // Moves the row by its distance from the target, with no animation: from 0 to open
            // with width 200, it shifts by −200.
            mItemView.offsetLeftAndRight(left - mItemView.getLeft());
            mItemLeft = left;
            updateStatus();
        }
    }

    private void settle(boolean open) {
        if (mListener != null) {
            if (open) {
                // The start callbacks fire even when the row is already at the target.
                mListener.onStartOpenAnimation();
            } else {
                mListener.onStartCloseAnimation();
            }
        }
        // smoothSlideViewTo returns false when there is nothing to move, so the status is checked
        // at once; otherwise mSettleStep steps the slide each frame.
        if (mDragHelper.smoothSlideViewTo(mItemView, open ? -mHiddenView.getWidth() : 0, mItemView.getTop())) {
            ViewCompat.postOnAnimation(this, mSettleStep);
        } else {
            updateStatus();
        }
    }

    private void updateStatus() {
        // Open only at exactly the full width, and only when that width is above 0; a zero-width
        // action layer always counts as closed.
        Status status = mItemLeft < 0 && mItemLeft == -mHiddenView.getWidth() ? Status.Open : Status.Close;
        if (status != mStatus) {
            mStatus = status;
            if (mListener != null) {
                mListener.onStatusChanged(status);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: the action layer first, the row second. Both must exist by the end
        // of inflation.
        mHiddenView = getChildAt(0);
        mItemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getPaddingRight();
        // The action layer is moved to the right edge inside the right padding, keeping its own
        // width and vertical place.
        mHiddenView.layout(width - mHiddenView.getMeasuredWidth(), mHiddenView.getTop(), width, mHiddenView.getBottom());
        // FrameLayout's layout puts the row back at its gravity position, so the stored offset is
        // applied again.
        mItemView.offsetLeftAndRight(mItemLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Always consumes the event, so the helper keeps getting the gesture after a down event.
        return true;
    }
}
