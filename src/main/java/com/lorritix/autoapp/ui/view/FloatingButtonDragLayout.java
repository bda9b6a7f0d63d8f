/*
 * Picks the draggable child on each touch down and lets that child see the press. The frame
 * intercepts only once the finger moves past the touch slop. From then on, onTouchEvent moves the
 * child through its translation and leaves its layout position alone.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame that lets the user drag its floating button (a clickable child smaller than the frame)
 * anywhere inside it. A tap still clicks the button; a drag past the slop moves it instead.
 */
public class FloatingButtonDragLayout extends FrameLayout {

    private final int mTouchSlop;
    private final Rect mHitRect = new Rect();
    private View mDragView;
    private float mDownX;
    private float mDownY;
    private float mStartX;
    private float mStartY;
    private boolean mDragging;

    public FloatingButtonDragLayout(Context context) {
        this(context, null);
    }

    public FloatingButtonDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View findDragView(float x, float y) {
        // Children are tested from the last one, which is drawn on top, downwards; a child that
        // fills the whole frame in both directions is never taken, so full-size content stays put.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(mHitRect);
            if (child.getVisibility() == VISIBLE && child.isClickable() && mHitRect.contains((int) x, (int) y)
                    && (child.getWidth() < getWidth() || child.getHeight() < getHeight())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDragView = findDragView(ev.getX(), ev.getY());
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (mDragView != null) {
                    // The translation at touch down is the base, so a second drag carries on from
                    // where the first one left the button.
                    mStartX = mDragView.getTranslationX();
                    mStartY = mDragView.getTranslationY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is a straight line from the down point; once the frame intercepts, the
                // child receives a cancel and the frame gets the rest of the gesture.
                if (mDragView != null && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The button stays wholly inside the frame.
            float x = mStartX + ev.getX() - mDownX;
            float y = mStartY + ev.getY() - mDownY;
            // Translation is clamped so the child's edges stay inside the frame: with left 100,
            // right 200 and frame width 500, it ranges from -100 to 300.
            mDragView.setTranslationX(Math.max(-mDragView.getLeft(), Math.min(x, getWidth() - mDragView.getRight())));
            mDragView.setTranslationY(Math.max(-mDragView.getTop(), Math.min(y, getHeight() - mDragView.getBottom())));
        } else if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mDragging = false;
        }
        return true;
    }
}
