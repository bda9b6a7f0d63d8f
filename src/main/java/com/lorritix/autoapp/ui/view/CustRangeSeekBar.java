/*
 * Keeps both thumbs as normalized positions from 0 to 1 and turns them into values of the absolute
 * range's number type, or into screen x, only when drawing or reporting. setRangeValues must come
 * before anything else; until then onDraw draws nothing and touches are refused. A touch down
 * picks one thumb, moves drag it with the other thumb as its bound, and up or cancel ends the
 * gesture and calls the listener. Subclasses can override the string methods to format the labels.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range inside the absolute range given by setRangeValues.
 * Each thumb shows its value above it (valueMinToString / valueMaxToString). The selected values
 * always stay inside the absolute range with min <= max; the listener hears of each change made by
 * dragging, when the thumb is released.
 */
public class CustRangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(CustRangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int NONE = 0, MIN = 1, MAX = 2;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int ACTIVE_COLOR = 0xFFD32F2F;
    private static final int TEXT_COLOR = 0xFF333333;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mThumbRadius;
    private float mLineHeight;
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    /**
     * Selected positions as fractions of the absolute range; every setter and trackTouch keep 0 <=
     * mNormalizedMin <= mNormalizedMax <= 1.
     */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    /**
     * Which thumb the current gesture moves; NONE outside a gesture.
     */
    private int mPressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> mListener;

    public CustRangeSeekBar(Context context) {
        super(context);
        init();
    }

    public CustRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mThumbRadius = dp(10);
        mLineHeight = dp(3);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Sets the absolute range and selects all of it.
     */
    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    /**
     * Clamped into the absolute range; a min above the selected max takes the max along.
     */
    public void setSelectedMinValue(T value) {
        mNormalizedMin = valueToNormalized(value);
        mNormalizedMax = Math.max(mNormalizedMax, mNormalizedMin);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mNormalizedMax = valueToNormalized(value);
        mNormalizedMin = Math.min(mNormalizedMin, mNormalizedMax);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    protected String valueToString(T value) {
        return String.valueOf(value);
    }

    protected String valueMinToString(T value) {
        return valueToString(value);
    }

    protected String valueMaxToString(T value) {
        return valueToString(value);
    }

    private double valueToNormalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double range = mAbsoluteMaxValue.doubleValue() - min;
        // Maps a value to its fraction of the range, clamped to 0..1: for 0..100, 25 gives 0.25
        // and 150 gives 1. An empty range maps every value to 0.
        return range == 0 ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
    }

    /**
     * The value at a normalized position, in the number type of the absolute range.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        Number number;
        // The type is read from the absolute minimum: for Integers 0..10, 0.37 gives 3.7, rounded
        // to 4. A Float is narrowed, and any other type is built as a Double.
        if (mAbsoluteMinValue instanceof Integer) {
            number = (int) Math.round(value);
        } else if (mAbsoluteMinValue instanceof Long) {
            number = Math.round(value);
        } else if (mAbsoluteMinValue instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }

    private float normalizedToScreen(double normalized) {
        // Thumb centres run from one radius in from the left edge to one radius in from the right,
        // so both thumbs stay wholly visible; with width 220 and radius 10, 0.5 lands at 110.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double screenToNormalized(float x) {
        double width = getWidth() - 2 * mThumbRadius;
        // Inverse of normalizedToScreen, clamped so touches beyond the track ends give 0 or 1; a
        // width no larger than two radii gives 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - mThumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent the bar asks for 200dp; the height holds two text
        // heights for the labels plus the thumb's diameter.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) dp(200)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mPaint.getTextSize() * 2 + mThumbRadius * 2);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAbsoluteMinValue == null) {
            return;
        }
        // The track sits one thumb radius plus 2dp above the bottom, and the value labels sit 4dp
        // above the thumbs.
        float centerY = getHeight() - mThumbRadius - dp(2);
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);
        mPaint.setColor(LINE_COLOR);
        canvas.drawRect(mThumbRadius, centerY - mLineHeight / 2, getWidth() - mThumbRadius, centerY + mLineHeight / 2, mPaint);
        mPaint.setColor(ACTIVE_COLOR);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
        mPaint.setColor(TEXT_COLOR);
        float textY = centerY - mThumbRadius - dp(4);
        String minText = valueMinToString(normalizedToValue(mNormalizedMin));
        String maxText = valueMaxToString(normalizedToValue(mNormalizedMax));
        float half = mPaint.measureText(minText) / 2;
        // Each label is centred on its thumb but kept from running off the left or right edge by
        // its half width.
        canvas.drawText(minText, Math.max(half, minX), textY, mPaint);
        half = mPaint.measureText(maxText) / 2;
        canvas.drawText(maxText, Math.min(getWidth() - half, maxX), textY, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAbsoluteMinValue == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb moves; from two thumbs in one place, the one that has room.
                float minX = normalizedToScreen(mNormalizedMin);
                float maxX = normalizedToScreen(mNormalizedMax);
                float toMin = Math.abs(x - minX);
                float toMax = Math.abs(x - maxX);
                // The two thumbs are equally far only at their midpoint, where the min thumb is
                // chosen, or when they coincide. In that case a touch to the right takes the max
                // thumb, and so does a touch exactly on them while the max still has room to the
                // right.
                if (toMin != toMax) {
                    mPressedThumb = toMin < toMax ? MIN : MAX;
                } else {
                    mPressedThumb = x > maxX || (x == maxX && mNormalizedMax < 1d) ? MAX : MIN;
                }
                if (getParent() != null) {
                    // Keeps parents such as scroll views from taking over the gesture while a
                    // thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != NONE) {
                    // A release applies its final position, while a cancel keeps the last tracked
                    // one. Either way the listener is called, even when the thumb never moved.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTouch(x);
                    }
                    mPressedThumb = NONE;
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMin),
                                normalizedToValue(mNormalizedMax));
                    }
                }
                break;
        }
        return true;
    }

    private void trackTouch(float x) {
        double normalized = screenToNormalized(x);
        if (mPressedThumb == MIN) {
            // Each thumb stops at the other, so dragging the min thumb past the max leaves both in
            // the same place.
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == MAX) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }
}
