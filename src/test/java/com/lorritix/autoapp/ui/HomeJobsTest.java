/*
 * Drives the Home tab of MainTabActivity through Robolectric against a local BackendServer and
 * checks what the user would see: banners, the city picker, the quick search panels, the four list
 * pages and the article screen. Each test builds a fresh MainTabActivity with home(), which also
 * stores the activity and its controller in fields the test then uses. Every request the app makes
 * goes to the server URL held in the autoapp.server system property, which setUp points at the
 * shared server. Waits on network-fed views poll TestEnv.waitFor until the expected rows or images
 * appear. Small helpers find rows, cells and text, and send synthetic swipe and drag gestures.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonParser;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.fragment.MyYouTubeFragment;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Home tab (tab 0 of MainTabActivity): banners, city, quick search, car, video and news lists,
 * and the article view, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Step handed to TestEnv.waitFor in the waits that depend on replies from the server.
     */
    private static final Duration STEP = Duration.ofMillis(50);
    /**
     * Static, so one server is started on the first setUp and then shared by every test in this
     * class.
     */
    private static BackendServer server;
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the process state first, before search filters are cleared and the server is
        // chosen.
        TestEnv.freshProcess();
        // Also run before each test, so a test starts without filters even if another test class
        // left them set.
        clearSearchParams();
        // A backend of its own, as seeded: other test classes post, feature and delete cars.
        if (server == null) {
            // Port 0 lets the system pick a free port; getBaseUrl then reports the address in use.
            server = new BackendServer();
            server.start(0);
        }
        // The app reads its server address from this property; the offline test overwrites it with
        // a port where nothing listens.
        System.setProperty("autoapp.server", server.getBaseUrl());
        // A phone the user taps is in touch mode (lists keep no selection).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The search options are fetched and saved before any activity is built, so the home
        // screen has them when it is created.
        AppConfig.saveCarSearchOptions(TestEnv.send((ok, err) -> HttpClient.getInstance().reqAdvancedSearchOptions("t", null, ok, err)));
    }

    /** The app keeps its search filters in static fields; each test here starts and ends without them. */
    @After
    public void clearSearchParams() throws Exception {
        // Both fields are static, so setting them to null through reflection resets them for the
        // whole process.
        for (String name : Arrays.asList("easySearchParam", "advancedSearchParam")) {
            Field f = AppConfig.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }


    /**
     * setup() takes the activity through create, start and resume, so the fragment tagged "tag1"
     * already has its view when this returns.
     */
    private View home() {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        return main.getSupportFragmentManager().findFragmentByTag("tag1").getView();
    }

    /** Shows the Home pager's page index and waits until its list holds rows rows and shows one. */
    private static ListView page(View home, int index, int rows) {
        // The pager's child at index is taken to be page index, so the lookup below depends on the
        // pager holding its children in page order.
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(index, false);
        ListView list = pager.getChildAt(index).findViewById(R.id.listview);
        // Waiting for at least one laid-out child as well as the row count makes sure row() can
        // reach a row view right after this returns.
        TestEnv.waitFor(STEP, () -> rows(list) >= rows && list.getChildCount() > 0);
        return list;
    }

    private static int rows(ListView list) {
        // Footer views are not data rows. For example, an adapter count of 6 with one load-more
        // footer gives 5.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Converts an adapter position into a child index. With first visible position 3, position
        // 4 is child 1. A position that is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bannersFromTheServerOpenTheirLinkWhenTapped() {
        View home = home();
        // The banner pager is the first child of the R.id.banner container.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // Waits for all three server banners and for the first image to finish loading, because
        // tapping before the image arrives would not prove the banner came from the server.
        TestEnv.waitFor(STEP, () -> banner.getAdapter().getCount() == 3
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        banner.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, which is why the check after the
        // second tap can expect null.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.carsite.example/spring-sale", view.getDataString());
        // The second slide has no link.
        banner.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chosenCityIsSavedAndShownOnHomesTopBar() {
        View home = home();
        TextView city = home.findViewById(R.id.text_left);
        assertEquals("Vancouver", city.getText().toString());
        city.performClick();
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = choose.findViewById(R.id.listview);
        // The city list starts with all five cities.
        assertEquals(5, list.getCount());
        TextView filter = choose.findViewById(R.id.editText);
        filter.setText("sur");
        // The filter is case-sensitive: lower-case "sur" matches nothing, while "Sur" matches one
        // city.
        assertEquals(0, list.getCount());
        filter.setText("Sur");
        assertEquals(1, list.getCount());
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        // Tapping the only row chooses Surrey, which closes the chooser and stores the city in
        // AppConfig.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(choose.isFinishing());
        assertEquals("Surrey", AppConfig.getCurrentCity().getName());
        // Pausing and resuming makes Home re-read the stored city into its top bar.
        controller.pause().resume();
        assertEquals("Surrey", city.getText().toString());
    }

    @Test
    public void eitherSearchButtonHandsTypeMakeAndPriceToTheSearchTab() {
        View home = home();
        pick(home, R.id.typeLayout, "Sedan");
        pick(home, R.id.makeLayout, "Toyota");
        View price = home.findViewById(R.id.price_seekbar);
        // Drags from the bar's right end to its middle. After the drag the search tab is expected
        // to show the chip "$0k-$50k".
        drag(price, price.getWidth() - 1, price.getWidth() / 2f);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The same filters have to reach the search tab through both the easy and the advanced
        // button.
        for (int button : new int[] {R.id.easySearchBtn, R.id.advancedSearchBtn}) {
            // Goes back to the Home tab first, because the previous pass left the search tab
            // showing.
            main.findViewById(R.id.tabText).performClick();
            home.findViewById(button).performClick();
            TestEnv.waitFor(() -> tabs.getCurrentTab() == 1);
            View search = main.getSupportFragmentManager().findFragmentByTag("tag2").getView();
            ViewGroup chips = search.findViewById(R.id.filter_ly);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < chips.getChildCount(); i++) {
                shown.add(((TextView) chips.getChildAt(i)).getText().toString());
            }
            // The chips appear in this order: city, type, make, then price.
            assertEquals(Arrays.asList("Vancouver", "Sedan", "Toyota", "$0k-$50k"), shown);
            ListView list = search.findViewById(R.id.pull_list_view);
            TestEnv.waitFor(STEP, () -> list.getAdapter() != null && rows(list) == 2 && list.getChildCount() > 0);
            // Two cars on the server match these filters, and the first row is checked by its
            // title.
            assertEquals("2019 Toyota Corolla", text(row(list, 0), R.id.title));
        }
    }

    @Test
    public void featuredAndNewCarsPageAtTheEndOpenAndLike() {
        // A user is logged in through the API before Home is built, so the like button below can
        // save a favourite.
        LoginResult login = TestEnv.send((ok, err) -> HttpClient.getInstance().login("t", "jordan", "secret1", ok, err));
        App.getInstance().setUserInfo(login.getUser_info());
        View home = home();
        // Page 1 loads five cars first. The swipe reaches the end of the list and loads the next
        // page, bringing it to ten.
        ListView arrivals = page(home, 1, 5);
        assertEquals(5, rows(arrivals));
        swipeUp(arrivals);
        TestEnv.waitFor(STEP, () -> rows(arrivals) == 10);

        ListView featured = page(home, 0, 3);
        assertEquals(3, rows(featured));
        View first = row(featured, 0);
        assertEquals("2021 BMW 3 Series", text(first, R.id.title));
        first.findViewById(R.id.btn_like).performClick();
        // The like is stored as a favourite, and the floating badge shows the count of 1.
        TestEnv.waitFor(() -> AppConfig.getCarFavorites().size() == 1);
        assertEquals("1", ((TextView) main.findViewById(R.id.fab)).getText().toString());

        featured.performItemClick(first, 0, 0);
        // The car opens with startActivityForResult, and the car travels as JSON in the "car"
        // extra.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CarDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2021 BMW 3 Series", JsonParser.parseString(open.getStringExtra("car"))
                .getAsJsonObject().get("post_title").getAsString());
    }

    @Test
    public void videosPlayInlineOrOnYouTubeAndOpenTheirArticle() {
        View home = home();
        ListView list = page(home, 2, 3);
        // Two rows have to be laid out because both the direct video and the YouTube row are used.
        TestEnv.waitFor(() -> list.getChildCount() > 1);
        View direct = row(list, 0);
        assertEquals("City EV in 60 seconds", text(direct, R.id.tvTitle));
        // The two sources show their duration differently: plain seconds for the direct video and
        // mm:ss for the YouTube one.
        assertEquals("60", text(direct, R.id.time));
        assertEquals("04:05", text(row(list, 1), R.id.time));

        // A direct video plays in the row's jiecao player.
        direct.findViewById(R.id.play).performClick();
        ViewGroup player = direct.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's first child reading "Pause" shows that playback has started.
        assertEquals("Pause", player.getChildAt(0).getContentDescription());

        // A YouTube link plays in MyYouTubeFragment, placed in a frame over its row.
        ViewGroup youtubeRow = (ViewGroup) row(list, 1);
        youtubeRow.findViewById(R.id.play).performClick();
        ViewGroup frame = youtubeRow.findViewWithTag("youtube_player_layout");
        TestEnv.waitFor(STEP, () -> frame.getChildCount() == 1);
        // The video page is taken to be fragment 2 of Home's child fragment manager, matching its
        // pager index.
        Fragment videos = main.getSupportFragmentManager().findFragmentByTag("tag1")
                .getChildFragmentManager().getFragments().get(2);
        Fragment youtube = videos.getChildFragmentManager().findFragmentByTag("youTubeFragment");
        assertTrue(youtube instanceof MyYouTubeFragment);
        assertSame(youtube.getView(), frame.getChildAt(0));

        list.performItemClick(youtubeRow, 1, 1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Test drive: family hybrid sedan", started.getStringExtra("title"));
        // The result is handed back by hand, because no article activity is run here. The OK
        // result marks row 1 as read and leaves row 0 unmarked.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        TestEnv.waitFor(STEP, () -> row(list, 1).findViewById(R.id.read_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.read_flag).getVisibility());
    }

    @Test
    public void playTappedAgainOnTheYouTubeRowLeavesOnePlayer() {
        View home = home();
        ListView list = page(home, 2, 3);
        TestEnv.waitFor(() -> list.getChildCount() > 1);
        ViewGroup youtubeRow = (ViewGroup) row(list, 1);
        Fragment videos = main.getSupportFragmentManager().findFragmentByTag("tag1")
                .getChildFragmentManager().getFragments().get(2);
        // Tapping play twice has to reuse the existing player. Each pass waits until the fragment
        // exists and the frame holds exactly one view.
        for (int tap = 0; tap < 2; tap++) {
            youtubeRow.findViewById(R.id.play).performClick();
            TestEnv.waitFor(STEP, () -> videos.getChildFragmentManager().findFragmentByTag("youTubeFragment") != null
                    && ((ViewGroup) youtubeRow.findViewWithTag("youtube_player_layout")).getChildCount() == 1);
        }
        assertEquals(1, videos.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyYouTubeFragment).count());
        // Counts the frames in the row that carry the player tag. A second tap that added another
        // frame would make this 2.
        int frames = 0;
        for (int i = 0; i < youtubeRow.getChildCount(); i++) {
            frames += "youtube_player_layout".equals(youtubeRow.getChildAt(i).getTag()) ? 1 : 0;
        }
        assertEquals(1, frames);
    }

    @Test
    public void newsOpenTheServersArticlePageAndComeBackMarkedRead() throws Exception {
        View home = home();
        ListView list = page(home, 3, 5);
        TestEnv.waitFor(() -> list.getChildCount() > 1);
        // Opens the second news row, whose article is checked below by its id and title.
        list.performItemClick(row(list, 1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        // The article is built from the captured intent on its own controller, apart from main.
        ActivityController<NewsDetailActivity> article = Robolectric.buildActivity(NewsDetailActivity.class, started).setup();
        String url = shadowOf((WebView) article.get().findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/news-detail/1", url);
        // Fetches the URL directly to prove the server really serves the article heading at that
        // address.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Used car prices ease in spring</h1>"));
        }
        assertEquals("Used car prices ease in spring", text(article.get().getTopBarView(), R.id.top_bar_title));
        // The back button finishes the article with RESULT_OK.
        article.get().findViewById(R.id.btn_left).performClick();
        assertTrue(article.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(article.get()).getResultCode());

        // The two activities are not linked, so main receives the article's result by hand.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        TestEnv.waitFor(STEP, () -> row(list, 1).findViewById(R.id.read_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.read_flag).getVisibility());
    }

    @Test
    public void anArticleShowsTheSpinnerWhileItsPageLoads() {
        String url = server.getBaseUrl() + "/news-detail/1";
        // The intent carries only the two extras the article screen reads: title and url.
        Intent open = new Intent(App.getInstance(), NewsDetailActivity.class).putExtra("title", "News").putExtra("url", url);
        WebView web = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get().findViewById(R.id.webview);
        // The host's web view loads nothing, so its client is told of the load as the engine would.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The spinner is taken to be the most recent dialog shown.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner != null && spinner.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void offlineHomeShowsTheDefaultBannerAndTheListsSayTimeOut() throws Exception {
        // Opening a socket on a free port and closing it when the try block ends leaves a local
        // address where nothing listens, so every request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("autoapp.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        View home = home();
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // With no banner data, the pager shows one slide with the default image.
        TestEnv.waitFor(STEP, () -> banner.getChildCount() == 1
                && shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId() == R.drawable.default_banner_bg);
        // The default slide has no link, so tapping it starts nothing.
        banner.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The car list fails silently, the video and news lists say so.
        View spinner = ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.loading_ly);
        TestEnv.waitFor(STEP, () -> spinner.getVisibility() == View.GONE);
        assertNull(ShadowToast.getLatestToast());
        // Pages 2 and 3 are opened one at a time. The toast record is reset before each, so each
        // timeout toast is checked on its own.
        for (int index : new int[] {2, 3}) {
            ShadowToast.reset();
            ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(index, false);
            TestEnv.waitFor(STEP, () -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.Request_TimeOut), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the panel cell that shows name. */
    private static void pick(View home, int panelId, String name) {
        // The matching text view sits inside a cell, and that cell is a direct child of the
        // HSGroupGrid.
        View cell = (View) find(home.findViewById(panelId), name).getParent();
        HSGroupGrid grid = (HSGroupGrid) cell.getParent();
        // The cell's index within the grid is used as its item position.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
    }

    private static View find(View v, String text) {
        // Searches depth-first and returns the first text view, in tree order, whose text equals
        // text exactly. It returns null if none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void swipeUp(View v) {
        // Starts 10 pixels above the bottom edge, halfway across.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 25 pixels, 20 ms apart, lift the finger 250 pixels over 200 ms. The up
        // event at 400 ms ends the gesture.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 25, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 250, 0));
    }

    private static void drag(View v, float from, float to) {
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A single move between down and up, 10 ms apart, held at the view's vertical middle.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }
}
