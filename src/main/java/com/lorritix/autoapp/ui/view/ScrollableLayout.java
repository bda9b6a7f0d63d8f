/*
 * Moves the first child off and back by scrolling the layout's content between 0 and mMaxY, the
 * header's measured height. onMeasure sets mMaxY and makes the layout that much taller than the
 * space its parent gives. startsDrag decides whether a vertical drag belongs to the header; a drag
 * then moves it through scrollBy, and a fast release goes to a Scroller that mFlingStep steps each
 * frame. Every change of position passes through scrollTo, which clamps it and tells the
 * OnScrollListener.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lorritix.autoapp.ui.common.ScrollableHelper;

/**
 * Vertical layout whose first child is a header that scrolls away: a drag up first scrolls the
 * header off, a drag down brings it back once the current page's scrollable view (getHelper()) is
 * at its top. The children after the header fill the layout's height when the header is gone: the
 * last one (the pager) takes what is left, with layout_height match_parent.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollListener mOnScrollListener;
    /**
     * Header height plus its vertical margins, or 0 when the header is gone; it is recomputed on
     * each measure with a bounded height.
     */
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mDisallowIntercept;

    /**
     * Steps a fling: each frame moves to the Scroller's current value and reposts until
     * computeScrollOffset reports the fling finished. abortAnimation on a new touch ends the
     * chain.
     */
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * How far the header scrolls: its height.
     */
    public int getMaxY() {
        return mMaxY;
    }

    /**
     * Pull-to-refresh may start only while the header is fully shown.
     */
    public boolean isCanPullToRefresh() {
        return getScrollY() == 0 && mHelper.isTop();
    }

    /**
     * While set, drags are left to the children and the header does not move by touch.
     */
    public void requestScrollableLayoutDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mDisallowIntercept = disallowIntercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        // With an unbounded height there is no space to fill, so the plain LinearLayout measure is
        // used and mMaxY keeps its last value.
        if (head == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The header is measured at its natural height, unbounded, so its size does not depend on
        // the space left.
        measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        LayoutParams lp = (LayoutParams) head.getLayoutParams();
        mMaxY = head.getVisibility() == GONE ? 0 : head.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        // Example: 1000px given, header 300, so the children are measured in 1300px. A pager with
        // match_parent gets what remains, 1000px if it is the only other child, which fills the
        // layout once the header is scrolled off.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A header that shrank would leave the scroll past the new mMaxY, so the scroll is pulled
        // back.
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to [0, mMaxY]: 0 is the header fully shown and mMaxY is the header fully scrolled
        // off. The listener hears only real changes, so repeated clamped calls at an end stay
        // quiet.
        y = Math.max(0, Math.min(y, mMaxY));
        int oldY = getScrollY();
        super.scrollTo(x, y);
        if (oldY != y && mOnScrollListener != null) {
            mOnScrollListener.onScroll(y, mMaxY);
        }
    }

    /**
     * A vertical drag past the slop moves the header when it can go that way: up while not all
     * scrolled off, down while scrolled and the page is at its top.
     */
    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // The move, measured from the down point, must pass the touch slop and be more vertical
        // than horizontal.
        if (mDisallowIntercept || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        // A negative dy is the finger moving up, which scrolls the header off.
        return dy < 0 ? getScrollY() < mMaxY : getScrollY() > 0 && mHelper.isTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                // A new touch stops a running fling where it is.
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    // The drag starts from here rather than from the down point, so the header
                    // does not jump by the slop distance.
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent instead of the child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker lives for one gesture: it is obtained on the first event and recycled on up
        // or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Also checked here, because the gesture can come straight to this method when no
                // child took the down event.
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                if (mDragging) {
                    // A finger moving up lowers Y, giving a positive delta that scrolls the header
                    // off: mLastY 500 and Y 480 scroll by 20.
                    scrollBy(0, (int) (mLastY - ev.getY()));
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // Velocity is in pixels per second, capped at the system maximum. It is
                    // negated because a finger moving up has a negative Y velocity, while scroll Y
                    // must grow to move the header off.
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinimumVelocity) {
                        // The fling runs only in Y and is bounded to [0, mMaxY].
                        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mMaxY);
                        postOnAnimation(mFlingStep);
                    }
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Always consumes the event, so the layout keeps receiving the gesture after a down event.
        return true;
    }
}
