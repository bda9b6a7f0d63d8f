/*
 * Lays its children side by side, each the flipper's full size, and shows one of them by scrolling
 * the flipper to that child's offset. Touch handling tracks a horizontal drag and scrolls with the
 * finger. On release, snapToScreen picks a page from the fling speed or from the nearest offset
 * and animates there through a Scroller that a posted Runnable steps. mCurrentScreen is the page
 * the view has settled on or is heading to.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one shown at a time; a horizontal swipe flips to the next or previous page.
 * With setInterceptTouchEvent(true) swipes that start on a page's children flip too.
 */
public class CCPFlipper extends ViewGroup {

    public interface OnFlipperPageListener {
        void onFlipperPage(int from, int to);
    }

    public interface OnCCPFlipperMeasureListener {
        void onCCPFlipperMeasure(int width, int height);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private OnFlipperPageListener mOnFlipperPageListener;
    private OnCCPFlipperMeasureListener mOnCCPFlipperMeasureListener;
    private boolean mInterceptTouchEvent;
    private boolean mDragging;
    private int mCurrentScreen;
    private float mDownX;
    private float mDownY;
    private float mLastX;

    /**
     * Advances the snap one frame at a time: it scrolls to the Scroller's current x and posts
     * itself again until computeScrollOffset reports the animation done.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    public CCPFlipper(Context context) {
        this(context, null);
    }

    public CCPFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnFlipperListner(OnFlipperPageListener listener) {
        mOnFlipperPageListener = listener;
    }

    public void setOnCCPFlipperMeasureListener(OnCCPFlipperMeasureListener listener) {
        mOnCCPFlipperMeasureListener = listener;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        mInterceptTouchEvent = intercept;
    }

    public int getVisiableIndex() {
        return mCurrentScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page is measured to exactly the flipper's size, which onLayout relies on when
            // it places page i at i times the width.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (mOnCCPFlipperMeasureListener != null) {
            mOnCCPFlipperMeasureListener.onCCPFlipperMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Pages may have been rebuilt fewer than before.
        mCurrentScreen = Math.max(0, Math.min(mCurrentScreen, getChildCount() - 1));
        // While a snap is running, scrolling is left to mScrollStep; otherwise the view is set to
        // the current page, so a resize keeps the same page in view.
        if (mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    private void snapToScreen(int screen) {
        // Targets out of range are clamped, so flinging past the first or last page animates back
        // to it and reports no change.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int from = mCurrentScreen;
        mCurrentScreen = screen;
        // Scrolls from the current position to the page's offset over 300 ms; with width 1000,
        // scrollX 1400 and target 1, the delta is -400.
        mScroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0, 300);
        postOnAnimation(mScrollStep);
        if (from != screen && mOnFlipperPageListener != null) {
            mOnFlipperPageListener.onFlipperPage(from, screen);
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag needs two or more pages and a horizontal move beyond the touch slop that is
        // larger than the vertical one, so vertical gestures are left to others.
        return getChildCount() > 1 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                // A touch that lands while a snap is still animating is taken at once, so
                // onTouchEvent can stop the animation.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Without mInterceptTouchEvent, children that handle touches keep swipes that
                // start on them.
                if (!mDragging && mInterceptTouchEvent && startsDrag(ev)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(ev)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                if (mDragging) {
                    int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                    // Moving the finger left raises the scroll offset by the same amount, clamped
                    // between the first and last page.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Positive x velocity means the finger moved right, which reveals the previous
                // page. Only flings faster than four times the platform's minimum fling speed
                // count; slower releases snap to the nearest page.
                if (velocityX > mMinimumVelocity * 4) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -mMinimumVelocity * 4) {
                    snapToScreen(mCurrentScreen + 1);
                } else if (getWidth() > 0) {
                    // Nearest page by rounding the offset: with width 1000, scrollX 1400 gives
                    // 1900/1000 = 1 and scrollX 1600 gives 2.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mDragging = false;
                // The tracker is released at the end of each gesture and obtained again on the
                // next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
