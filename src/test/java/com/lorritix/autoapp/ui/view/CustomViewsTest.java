/*
 * Robolectric tests for two custom views, PriceRangeSeekBar and SwipeListLayout, driven by
 * synthetic touch drags inside a bare activity. Each view is attached with setContentView, and the
 * main looper is idled so layout gives the view a size before any drag. Results are collected from
 * the views' listeners into lists and compared in order.
 */
package com.lorritix.autoapp.ui.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The two-thumb range bar and the swipe row.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Drags from (fromX, y) to (toX, y) over 100 ms. */
    private static void drag(View view, float fromX, float toX, float y) {
        // Sends one down, five moves 20 ms apart and one up. Move i lands at fromX + (toX - fromX)
        // * i / 5, so a drag from 0 to -300 passes -60, -120, -180, -240 and -300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rangeBarKeepsTheSelectionInsideTheRangeAndReportsIt() {
        PriceRangeSeekBar bar = new PriceRangeSeekBar(activity, null);
        List<String> reports = new ArrayList<>();
        bar.setRangeValues(1000, 50000);
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> reports.add(min + "-" + max));
        activity.setContentView(bar);
        // Idling lets layout run, which gives the bar the width read below.
        shadowOf(getMainLooper()).idle();
        int w = bar.getWidth();
        drag(bar, 0, -300, 5);           // min thumb past the left end
        drag(bar, w, w + 300, 5);        // max thumb past the right end
        bar.setSelectedMaxValue(20000);
        drag(bar, 0, w + 300, 5);        // min thumb stops at the max
        bar.setSelectedMinValue(-5);     // clamped to the absolute min
        drag(bar, w / 2f, w / 2f, 5);    // a tap moves the nearer thumb (max) to the middle
        // Expects one report per drag and none from the setters. The tap lands at the middle
        // value, 1000 + (50000 - 1000) / 2 = 25500, which is nearer the max at 20000 than the min
        // at 1000.
        assertEquals(List.of("1000-50000", "1000-50000", "20000-20000", "1000-25500"), reports);
    }

    @Test
    public void swipeRowStatusReachesItsListener() {
        SwipeListLayout row = new SwipeListLayout(activity, null);
        // The first child is a 100 px back view, and the second, clickable child is the front of
        // the row.
        row.addView(new View(activity), new FrameLayout.LayoutParams(100, 50));
        View front = new View(activity);
        front.setClickable(true);
        row.addView(front, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
        // The children are added in code rather than inflated, so onFinishInflate is called by
        // hand.
        row.onFinishInflate();
        List<String> events = new ArrayList<>();
        row.setOnSwipeStatusListener(new SwipeListLayout.OnSwipeStatusListener() {
            @Override
            public void onStatusChanged(SwipeListLayout.Status status) {
                events.add(status.name());
            }

            @Override
            public void onStartCloseAnimation() {
                events.add("closing");
            }

            @Override
            public void onStartOpenAnimation() {
                events.add("opening");
            }
        });
        activity.setContentView(row, new FrameLayout.LayoutParams(300, 50));
        shadowOf(getMainLooper()).idle();
        // A 100 px drag to the left, from 250 to 150, opens the row; after one second of animation
        // the front sits at -100, the back view's width.
        drag(row, 250, 150, 25);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-100, front.getLeft());
        row.setStatus(SwipeListLayout.Status.Close, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, front.getLeft());
        // Each animation start is reported before its final status.
        assertEquals(List.of("opening", "Open", "closing", "Close"), events);
    }
}
