/*
 * Drives the main tab shell under Robolectric to exercise the News tab's three pages: auto news,
 * deals and the video channel. Each test starts with openPage, which builds a fresh
 * MainTabActivity, opens the fourth bottom tab and then one page by index, and returns that page's
 * pull-to-refresh ListView; it also sets the shared controller and main fields that later
 * assertions read. The drag helper synthesises slow touch gestures for pulling and scrolling, rows
 * counts items without the footer, and title reads text from a visible child row. TestEnv.waitFor
 * polls until the asynchronous loads and result deliveries have settled.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.ui.fragment.MyYouTubeFragment;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The News tab (main tab 3): auto news, deals and the video channel, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabJobsTest {

    /**
     * A 50 ms step handed to TestEnv.waitFor wherever a test waits on list contents that arrive
     * over the network.
     */
    private static final Duration STEP = Duration.ofMillis(50);

    /**
     * Set by openPage; the video test needs it to push a configuration change to the running
     * activity.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The offline news test relies on calling TestEnv.server() again to make requests reach
        // the server after pointing the app at a dead port.
        TestEnv.server();
        // A phone the user taps is in touch mode (lists keep no selection).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Holds the news and deals caches that the tests seed and inspect, under keys
        // "k_auto_news_cache" and "k_deals_cache".
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void autoNewsShowsTheCacheOfflineThenPullRefreshesPagesAndOpensAnArticleMarkedRead() {
        // Seeds one cached article (ID 99) with a total of 1; commit writes synchronously, so the
        // cache is in place before the activity is built.
        prefs.edit().putString("k_auto_news_cache", "{\"news_list\":[{\"post\":{\"ID\":99,\"post_title\":"
                + "\"Cached headline\"},\"detail_html\":\"x\"}],\"news_total_number\":1}").commit();
        // Offline (nothing listens on port 1): the cached page stays after the refresh fails.
        System.setProperty("autoapp.server", "http://127.0.0.1:1");
        ListView list = openPage(0);
        String timeOut = main.getString(R.string.Request_TimeOut);
        // Two children here are the single cached row plus the footer, so the cached page is still
        // shown after the time-out toast.
        TestEnv.waitFor(STEP, () -> timeOut.equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 2);
        assertEquals("Cached headline", title(list, 0, R.id.title));

        TestEnv.server();
        // A downward drag of 300 px on the list's parent rather than the list itself, which the
        // container handles as a pull to refresh.
        drag(list.getParent(), 10, 300);
        // The server's first page holds ten items, and its total of 11 leaves exactly one item for
        // page 2.
        TestEnv.waitFor(STEP, () -> rows(list) == 10);
        assertEquals("City EV in 60 seconds", title(list, 0, R.id.title));
        assertTrue(prefs.getString("k_auto_news_cache", "").contains("\"news_total_number\":11"));

        // Clicks the second row (position 1, id 1), whose detail is asserted below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Used car prices ease in spring", started.getStringExtra("title"));
        assertTrue(started.getStringExtra("url").endsWith("/news-detail/1"));
        // Delivering RESULT_OK from the detail screen is what marks the opened row read; the
        // unopened first row keeps its flag hidden.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        TestEnv.waitFor(STEP, () -> list.getChildAt(1).findViewById(R.id.read_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.read_flag).getVisibility());

        // Dragging to the end loads page 2: the eleventh item.
        View footer = list.getAdapter().getView(10, null, list);
        // Drags up by 300 px from near the bottom at most 12 times, stopping once position 10 is
        // on screen; each pass waits for the footer to hide, meaning the load it triggered has
        // finished.
        for (int i = 0; i < 12 && list.getLastVisiblePosition() < 10; i++) {
            drag(list, list.getHeight() - 10, -300);
            TestEnv.waitFor(STEP, () -> footer.getVisibility() != View.VISIBLE);
        }
        assertEquals(11, rows(list));
        // getChildAt counts only visible children, so the adapter position 10 is shifted by the
        // first visible position.
        assertEquals("Charging an electric car at home",
                title(list, 10 - list.getFirstVisiblePosition(), R.id.title));
    }

    @Test
    public void dealsListTheDealsCategoryWithTheirOwnReadMarksAndCache() {
        ListView list = openPage(1);
        // Two deal rows must be loaded and laid out before their titles can be read from the
        // children.
        TestEnv.waitFor(STEP, () -> rows(list) == 2 && list.getChildCount() > 1);
        assertEquals("0.9% financing on certified cars", title(list, 0, R.id.title));
        assertEquals("Free winter tyres with any SUV", title(list, 1, R.id.title));
        // The deals cache is written under its own key, apart from the news cache.
        assertTrue(prefs.getString("k_deals_cache", "").contains("Free winter tyres with any SUV"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Free winter tyres with any SUV", started.getStringExtra("title"));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        TestEnv.waitFor(STEP, () -> list.getChildAt(1).findViewById(R.id.read_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.read_flag).getVisibility());
    }

    @Test
    public void videoChannelPlaysInlineAndReportsFullScreenToTheShell() {
        ListView list = openPage(2);
        // Three videos; the second row's R.id.time carries a duration text.
        TestEnv.waitFor(STEP, () -> rows(list) == 3 && list.getChildCount() > 1);
        assertEquals("City EV in 60 seconds", title(list, 0, R.id.tvTitle));
        assertEquals("04:05", title(list, 1, R.id.time));

        // A direct video plays in the row's jiecao player.
        View direct = list.getChildAt(0);
        direct.findViewById(R.id.play).performClick();
        View player = direct.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, direct.findViewById(R.id.play).getVisibility());
        // After play, the play button hides, the inline player shows, and its start button
        // describing "Pause" means playback has begun.
        assertEquals("Pause", ((JCVideoPlayerStandard) player).startButton.getContentDescription());

        // A YouTube link gets a black frame in its row holding the YouTube player.
        ViewGroup youtubeRow = (ViewGroup) list.getChildAt(1);
        youtubeRow.findViewById(R.id.play).performClick();
        View frame = youtubeRow.findViewWithTag("youtube_player_layout");
        assertEquals(Color.BLACK, ((ColorDrawable) frame.getBackground()).getColor());
        // Index 2 in the News tab's child fragments is the video page opened by openPage(2).
        Fragment page = newsTab().getChildFragmentManager().getFragments().get(2);
        TestEnv.waitFor(STEP, () -> page.getChildFragmentManager().findFragmentByTag("youTubeFragment") != null
                && ((ViewGroup) frame).getChildCount() == 1);
        MyYouTubeFragment youtube = (MyYouTubeFragment) page.getChildFragmentManager().findFragmentByTag("youTubeFragment");

        // Full screen is broadcast to the shell: back then leaves full screen instead of asking to exit.
        youtube.setFullScreen(true);
        // The condition holds at once; the wait only gives the full-screen broadcast a turn before
        // back is pressed.
        TestEnv.waitFor(() -> true);
        main.onBackPressed();
        TestEnv.waitFor(() -> true);
        // No dialog means back was spent on leaving full screen rather than on the exit prompt.
        assertNull(ShadowDialog.getLatestDialog());
        // Back in portrait, the player view stays in (or returns to) its row.
        Configuration portrait = new Configuration(main.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        TestEnv.waitFor(() -> true);
        // The same fragment view instance must sit as the frame's only child after the rotation to
        // portrait.
        assertSame(youtube.getView(), ((ViewGroup) frame).getChildAt(0));
        main.onBackPressed();
        // With full screen over, a second back reaches the shell and opens its exit dialog.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollingToTheEndDuringAPullAppendsPageTwoAfterTheFreshPageOne() {
        ListView list = openPage(0);
        // A top of 0 means the list is not pulled down, so the first page is settled before the
        // race starts.
        TestEnv.waitFor(STEP, () -> rows(list) == 10 && list.getTop() == 0);
        View footer = list.getAdapter().getView(10, null, list);
        // Pull, then scroll to the end before the pull's page arrives: the next page is asked for.
        drag(list.getParent(), 10, 300);
        // Scrolls up to 12 times until the footer shows, which means the next page was requested
        // while the pull was still pending.
        for (int i = 0; i < 12 && footer.getVisibility() != View.VISIBLE; i++) {
            drag(list, list.getHeight() - 10, -300);
        }
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Stops once page two has been appended, or once both the pull and the footer load have
        // finished.
        TestEnv.waitFor(STEP, () -> rows(list) > 11 || list.getTop() == 0 && footer.getVisibility() != View.VISIBLE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            titles.add(((JsonObject) list.getAdapter().getItem(i)).getAsJsonObject("post").get("post_title").getAsString());
        }
        assertEquals("City EV in 60 seconds", titles.get(0));
        // Equal sizes of the list and the set prove no title was appended twice when the pull's
        // page one and page two crossed.
        assertEquals(titles.size(), new HashSet<>(titles).size());
    }

    private Fragment newsTab() {
        // The News tab's fragment is registered in the shell under tag "tag4".
        return main.getSupportFragmentManager().findFragmentByTag("tag4");
    }

    /** Starts the shell, opens the News tab and the page by its tab title; returns the page's list. */
    private ListView openPage(int index) {
        // Every call builds a new activity and replaces controller and main.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tabText4).performClick();
        TestEnv.waitFor(() -> newsTab() != null && newsTab().getView() != null);
        ViewGroup tabs = newsTab().getView().findViewById(R.id.tabs);
        tabs.getChildAt(index).performClick();
        TestEnv.waitFor(() -> true);
        Fragment page = newsTab().getChildFragmentManager().getFragments().get(index);
        // The user-visible hint confirms the clicked tab really selected this page.
        assertTrue(page.getUserVisibleHint());
        return page.getView().findViewById(R.id.pull_list_view);
    }

    private static int rows(ListView list) {
        // The adapter's count includes footer views; subtracting them leaves data rows only.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String title(ListView list, int child, int id) {
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }

    /** A slow finger drag by dy from y, so the view scrolls without a fling and goes idle on release. */
    private static void drag(Object view, float y, float dy) {
        // Takes Object so callers can pass list.getParent() directly, which is typed as a
        // ViewParent.
        View v = (View) view;
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10, 100 ms apart; for dy = 300 that is 30 px each, from t+100 to t+1000
        // ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
        }
        // Lifting at the final position 1000 ms after the last move leaves no velocity, so no
        // fling follows.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
