/*
 * Drives the Search tab of MainTabActivity under Robolectric, against a BackendServer that each
 * test starts and reaches through the autoapp.server system property. setUp fetches the advanced
 * search options with HttpClient, stores them in AppConfig, opens the tab, and keeps its root view
 * and result list. tearDown stops the server and clears the AppConfig state so no test leaks
 * filters into the next. Tests act only through helpers: menu opens a drop-down panel, tap clicks
 * a view found by its text, drag and swipe feed synthesized touches, and chips and titles read the
 * filter chips and list rows. waitUntil polls for network results, while pump advances the main
 * looper's clock.
 */
package com.lorritix.autoapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.view.AbstractSearchCarPanel;
import com.lorritix.autoapp.ui.view.CustRangeSeekBar;
import com.lorritix.autoapp.util.AppConfig;
import com.sun.net.httpserver.HttpServer;
import com.yyydjk.library.BannerRecyclerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Search tab (tab 1 of MainTabActivity): the drop-down panels and filter chips (J12) and the
 * result list (J13), against a backend stand-in of its own, so results are exactly the seed cars.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabJobsTest {

    /**
     * The ten titles of the first page sorted by price, low to high. The search expects this page
     * again once every chip is gone, since the chosen sort shows in tab 0 and never as a chip.
     */
    private static final String[] CHEAPEST = {"2014 Ford Focus", "2016 Honda Civic", "2019 Toyota Corolla",
            "2019 Honda CR-V", "2021 Toyota Camry", "2017 Ford Mustang", "2021 BMW 3 Series", "2025 Toyota RAV4",
            "2020 Ford F-150", "2018 BMW X5"};

    private BackendServer server;
    /**
     * The property's value before the test, put back in tearDown when there was one.
     */
    private String serverBefore;
    private MainTabActivity main;
    private View root;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.freshProcess();
        server = new BackendServer();
        // Port 0 lets any free port be taken, which is why the URL is read back through
        // getBaseUrl.
        server.start(0);
        serverBefore = System.getProperty("autoapp.server");
        System.setProperty("autoapp.server", server.getBaseUrl());
        // Clears the static search parameter so the first search starts without filters left by an
        // earlier test in the same JVM.
        ReflectionHelpers.setStaticField(AppConfig.class, "advancedSearchParam", null);
        // The options as LauncherActivity fetches them before the tabs show.
        AtomicReference<Object> options = new AtomicReference<>();
        // Success and failure callbacks both fill the same reference, so the wait ends either way.
        // The cast below then fails if an error came back.
        HttpClient.getInstance().reqAdvancedSearchOptions("test", null, options::set, options::set);
        TestEnv.waitFor(() -> options.get() != null);
        AppConfig.setCarSearchOptions((CarSearchOptions) options.get());
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabText2).performClick();
        // Clicking the tab adds fragment tag2, and its view comes asynchronously. The wait polls
        // until both exist before the view is read.
        TestEnv.waitFor(Duration.ofMillis(50), () -> main.getSupportFragmentManager().findFragmentByTag("tag2") != null
                && main.getSupportFragmentManager().findFragmentByTag("tag2").getView() != null);
        root = main.getSupportFragmentManager().findFragmentByTag("tag2").getView();
        list = root.findViewById(R.id.pull_list_view);
    }

    @After
    public void tearDown() {
        server.stop();
        if (serverBefore != null) {
            System.setProperty("autoapp.server", serverBefore);
        }
        ReflectionHelpers.setStaticField(AppConfig.class, "advancedSearchParam", null);
        AppConfig.setCarSearchOptions(null);
    }

    @Test
    public void eachPanelSetsItsFilterWithAChipAndRemovingAChipSearchesAgain() {
        // Waits for the first page so each expectRows below compares against a settled list.
        waitUntil(() -> titles().size() == 10);

        View sort = menu(0);
        assertEquals(View.GONE, main.findViewById(R.id.tab_item_container).getVisibility());
        // Picking a sort searches at once, closes the panel container, and writes the sort label
        // into tab 0. It adds no chip, so the chip row stays GONE.
        tap(sort, "Price: low to high");
        expectRows(CHEAPEST);
        assertEquals(main.getString(R.string.Sort_PRICEL), ((TextView) tabs().get(0)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_item_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.filter_ly).getVisibility());

        View make = menu(1);
        tap(make, "Toyota");
        tap(make, "Camry");
        // In the make panel, choices apply only on its search button, unlike the sort and price
        // rows, which search on tap.
        make.findViewById(R.id.searchBtn).performClick();
        expectRows("2021 Toyota Camry");
        assertEquals(Arrays.asList("Toyota", "Camry"), chips());
        // Removing a chip searches again without that filter: dropping Camry keeps Toyota and
        // lists all three Toyotas.
        tap(root.findViewById(R.id.filter_ly), "Camry");
        expectRows("2019 Toyota Corolla", "2021 Toyota Camry", "2025 Toyota RAV4");
        assertEquals(Arrays.asList("Toyota"), chips());

        tap(menu(2), "20,001 - 30,000");
        expectRows("2021 Toyota Camry");
        assertEquals(Arrays.asList("Toyota", "$20k-$30k"), chips());
        // A band removed by its chip leaves "Any" checked when the panel opens again.
        tap(root.findViewById(R.id.filter_ly), "$20k-$30k");
        expectRows("2019 Toyota Corolla", "2021 Toyota Camry", "2025 Toyota RAV4");
        View price = menu(2);
        assertTrue(((CheckBox) shown(price, "Any")).isChecked());
        assertFalse(((CheckBox) shown(price, "20,001 - 30,000")).isChecked());
        tap(price, "20,001 - 30,000");
        expectRows("2021 Toyota Camry");
        tap(root.findViewById(R.id.filter_ly), "Toyota");
        // With Toyota removed only the $20k-$30k band is left, which gives three cars of several
        // makes.
        expectRows("2019 Honda CR-V", "2021 Toyota Camry", "2017 Ford Mustang");

        // The slider applies on the search button only.
        price = menu(2);
        ListView bands = price.findViewById(R.id.listview);
        // Selecting the last band row and pumping the looper lays the panel out before the drag,
        // which needs the bar's width.
        bands.setSelection(bands.getCount() - 1);
        pump(100);
        // Only the min thumb moves, down to 0, while the max stays at 30k from the band. That
        // yields the chip $0k-$30k and the six cars up to that price.
        drag(price.findViewById(R.id.price_seekbar), false, 0);
        price.findViewById(R.id.searchBtn).performClick();
        expectRows("2014 Ford Focus", "2016 Honda Civic", "2019 Toyota Corolla", "2019 Honda CR-V",
                "2021 Toyota Camry", "2017 Ford Mustang");
        assertEquals(Arrays.asList("$0k-$30k"), chips());

        View filter = menu(3);
        CustRangeSeekBar<?> year = filter.findViewById(R.id.year_seekbar);
        // Raises the year minimum to 2019, and the km drag below caps the max thumb at 100000.
        drag(year, false, 2019);
        drag(filter.findViewById(R.id.km_seekbar), true, 100000);
        tap(filter.findViewById(R.id.typeLayout), "SUV");
        tap(filter.findViewById(R.id.vehicleStatusLayout), "Used");
        tap(filter.findViewById(R.id.locationLayout), "Surrey");
        tap(filter.findViewById(R.id.transmissionLayout), "Automatic");
        tap(filter.findViewById(R.id.fuelTypeLayout), "Gasoline");
        tap(filter.findViewById(R.id.exteriorColorLayout), "White");
        tap(filter.findViewById(R.id.interiorColorLayout), "Black");
        tap(filter.findViewById(R.id.doorsLayout), "5");
        filter.findViewById(R.id.searchBtn).performClick();
        expectRows("2019 Honda CR-V");
        // Chip order is the app's, not the order of the taps. Location and type come first, and
        // the year and km sliders come last; some options show as key:value.
        assertEquals(Arrays.asList("Surrey", "SUV", "$0k-$30k", "Used", "Automatic", "fuel_type:Gasoline",
                "exterior_color:White", "interior_color:Black", "doors:5",
                "Year:2019-" + year.getAbsoluteMaxValue(), "0-100000"), chips());

        // One by one, each search done before the next tap (a tap during a refresh starts none).
        while (!chips().isEmpty()) {
            // Each removal must drop exactly one chip at once, before its search ends.
            int left = chips().size();
            tap(root.findViewById(R.id.filter_ly), chips().get(0));
            assertEquals(left - 1, chips().size());
            pump(200);
            // The refresh is over when no view under pull_layout shows the text Refreshing...
            waitUntil(() -> {
                ArrayList<View> header = new ArrayList<>();
                root.findViewById(R.id.pull_layout).findViewsWithText(header, "Refreshing...", View.FIND_VIEWS_WITH_TEXT);
                return header.isEmpty();
            });
        }
        // With every chip gone only the price sort remains, so the cheapest page comes back.
        expectRows(CHEAPEST);
        assertEquals(View.GONE, root.findViewById(R.id.filter_ly).getVisibility());

        // The year slider moved back to its ends reads "Any" and adds no chip; the location
        // falls back to the current city (the one last chosen), as the filter panel means it to.
        filter = menu(3);
        // The first drag really moves the min thumb. The second, clamped to the bar's low end,
        // returns it to the absolute minimum.
        drag(year, false, 2000);
        drag(year, false, 0);
        assertEquals("Any", ((TextView) filter.findViewById(R.id.year)).getText().toString());
        filter.findViewById(R.id.searchBtn).performClick();
        expectRows("2019 Honda CR-V", "2025 Toyota RAV4", "2020 Ford F-150");
        assertEquals(Arrays.asList("Surrey"), chips());
    }

    @Test
    public void resultListPagesRefreshesTogglesOpensAndLikesCars() throws Exception {
        TextView pageInfo = root.findViewById(R.id.page_ly);
        waitUntil(() -> titles().size() == 10);
        // The label reads as total found, then the range of rows on view. The server holds 11
        // matching cars, so page 1 shows rows 1-10.
        assertEquals("11 found,viewing 1-10", pageInfo.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.empty_ly).getVisibility());

        // Scrolling near the end loads page 2; the label follows the last row drawn.
        for (int k = 0; k < 20 && list.getLastVisiblePosition() < 10; k++) {
            swipe(true);
            waitUntil(() -> titles().size() == 11 || list.getLastVisiblePosition() < 9);
        }
        // Page 2 holds the single eleventh car, so the label shows 11-11.
        assertEquals("11 found,viewing 11-11", pageInfo.getText().toString());

        // Pulled down at its top (the first pull brings back the header), the list loads page 1.
        list.setSelection(0);
        pump(100);
        swipe(false);
        swipe(false);
        // The pull reloads page 1 only, dropping the list back to 10 rows.
        waitUntil(() -> titles().size() == 10);

        View toggle = root.findViewById(R.id.btn_right);
        // The layout toggle is disabled during its 600 ms switch. Each click flips the rows
        // between the plain layout and the one whose banner is a BannerRecyclerLayout.
        toggle.performClick();
        assertFalse(toggle.isEnabled());
        pump(600);
        assertTrue(toggle.isEnabled());
        assertFalse(list.getChildAt(0).findViewById(R.id.banner) instanceof BannerRecyclerLayout);
        toggle.performClick();
        pump(600);
        assertTrue(list.getChildAt(0).findViewById(R.id.banner) instanceof BannerRecyclerLayout);

        JsonObject first = (JsonObject) list.getAdapter().getItem(0);
        // An item click starts CarDetailActivity with the car as a JSON string in the car extra.
        // The check compares only its ID.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.get("ID").getAsInt(), JsonParser.parseString(detail.getStringExtra("car"))
                .getAsJsonObject().get("ID").getAsInt());

        // Logged out, a like opens the account screen and stays unchecked.
        CheckBox like = list.getChildAt(0).findViewById(R.id.btn_like);
        like.performClick();
        assertFalse(like.isChecked());
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AtomicReference<Object> login = new AtomicReference<>();
        // Logs in against the test server through HttpClient. setUserInfo then makes the app count
        // as logged in, so the next like is kept.
        HttpClient.getInstance().login("test", "jordan", "secret1", login::set, login::set);
        TestEnv.waitFor(() -> login.get() != null);
        App.getInstance().setUserInfo(((LoginResult) login.get()).getUser_info());
        like.performClick();
        pump(100);
        assertTrue(like.isChecked());
        // The liked car is expected as the first entry of the favorites held by AppConfig.
        assertEquals(first.get("ID"), AppConfig.getCarFavorites().get(0).get("ID"));

        // The only Accord is a draft, which the search leaves out.
        View make = menu(1);
        tap(make, "Honda");
        tap(make, "Accord");
        make.findViewById(R.id.searchBtn).performClick();
        // An empty result shows empty_ly, and the label keeps the page range while reporting 0
        // found.
        waitUntil(() -> root.findViewById(R.id.empty_ly).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(), titles());
        assertEquals("0 found,viewing 1-10", pageInfo.getText().toString());

        // Offline, a search ends with a time-out toast and the empty view stays.
        server.stop();
        // With the server stopped, removing the Accord chip starts a search that can only time
        // out.
        tap(root.findViewById(R.id.filter_ly), "Accord");
        waitUntil(() -> main.getString(R.string.Request_TimeOut).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_ly).getVisibility());
    }

    @Test
    public void aViewRebuiltByTheFragmentManagerKeepsFourDropDownTabs() {
        waitUntil(() -> titles().size() == 10);
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("tag2");
        // Detach and attach with commitNow destroy and rebuild the fragment's view synchronously.
        // The checks ensure the rebuild neither duplicates nor loses the four tabs and their four
        // panels.
        main.getSupportFragmentManager().beginTransaction().detach(search).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(search).commitNow();
        root = search.getView();
        assertEquals(4, tabs().size());
        assertEquals(4, ((ViewGroup) ((View) TestEnv.find(root, AbstractSearchCarPanel.class)).getParent()).getChildCount());
    }

    @Test
    public void aModelChipRemovedInTheMakePanelLeavesAnyModelChosen() {
        View make = menu(1);
        tap(make, "Toyota");
        tap(make, "Camry");
        // This chip row sits inside the make panel itself. Removing Camry there resets the model
        // to Any, so the search that follows leaves only the Toyota chip.
        tap(make.findViewById(R.id.carMake_filter_ly), "Camry");
        assertEquals("Any", ((TextView) make.findViewById(R.id.makeModel)).getText().toString());
        make.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> chips().equals(Arrays.asList("Toyota")));
    }

    @Test
    public void optionsWithNoYearRangeStillFindCarsOfEveryYear() {
        waitUntil(() -> titles().size() == 10);
        AppConfig.getCarSearchOptions().setCaryear(null);
        // The cached parameter is cleared so the next search is built again from options that lack
        // a year range.
        ReflectionHelpers.setStaticField(AppConfig.class, "advancedSearchParam", null);
        tap(menu(0), "Price: low to high");
        expectRows(CHEAPEST);
    }

    @Test
    public void aCarWhoseTitleIsNullListsWithABlankTitle() throws Exception {
        waitUntil(() -> titles().size() == 10);
        // A server that answers with one car whose post_title is JSON null. titles() would throw
        // on that value, since getAsString is unsupported on a Gson JsonNull. So the row count is
        // taken from the adapter minus headers and footers.
        HttpServer fake = TestEnv.answering("{advancedlist:[{ID:5,post_title:null}],cars_total_number:1}", null);
        System.setProperty("autoapp.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        try {
            tap(menu(0), "Price: low to high");
            waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
            pump(100);
            assertEquals("", ((TextView) list.findViewById(R.id.title)).getText().toString());
        } finally {
            // Restored in finally so that tearDown and later searches reach the test server again.
            System.setProperty("autoapp.server", server.getBaseUrl());
            fake.stop(0);
        }
    }

    /** Opens drop-down tab i and returns its panel. */
    private View menu(int i) {
        // The pump lets the panel open. Panels are siblings under the parent of the first
        // AbstractSearchCarPanel, and child i belongs to tab i.
        tabs().get(i).performClick();
        pump(300);
        ViewGroup panels = (ViewGroup) ((View) TestEnv.find(root, AbstractSearchCarPanel.class)).getParent();
        return panels.getChildAt(i);
    }

    private List<View> tabs() {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        // A depth-first walk, so tabs come back in layout order.
        if (v.getId() == R.id.search_tab) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The one view under v that shows text. */
    private static TextView shown(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings without regard to case, so "1" would also find
        // "10". Only exact matches are kept.
        found.removeIf(f -> !((TextView) f).getText().toString().equals(text));
        // The text is the failure message, naming which label was missing or ambiguous.
        assertEquals(text, 1, found.size());
        return (TextView) found.get(0);
    }

    /** Taps the view showing text under v; a row or grid cell is tapped through its AdapterView. */
    private static void tap(View v, String text) {
        View hit = shown(v, text), row = hit;
        // Climbs to the direct child of an AdapterView, if there is one. A plain click on a view
        // inside a row would not reach the item click listener, while performItemClick does.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) row.getParent();
            int position = a.getPositionForView(row);
            a.performItemClick(row, position, a.getItemIdAtPosition(position));
        } else {
            hit.performClick();
        }
        pump(100);
    }

    /** Drags the min or max thumb of the bar to value (clamped to the bar's ends). */
    private void drag(CustRangeSeekBar<?> bar, boolean maxThumb, double value) {
        // The bar is taken to map values linearly from radius to width minus radius, with radius
        // 10 dp. For example, width 500, radius 20, range 0-100 and value 25 give 20 + 0.25 × 460
        // = 135.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        double min = bar.getAbsoluteMinValue().doubleValue(), max = bar.getAbsoluteMaxValue().doubleValue();
        float to = radius + (float) (Math.max(0, Math.min(1, (value - min) / (max - min))) * (bar.getWidth() - 2 * radius));
        // A press at an end takes the thumb nearer to it.
        touch(bar, MotionEvent.ACTION_DOWN, maxThumb ? bar.getWidth() - radius : radius);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at the bar's mid-height, with the down time equal to the event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A slow swipe over the list's visible part, through the window: up, or down (a pull). */
    private void swipe(boolean up) {
        android.graphics.Rect shown = new android.graphics.Rect();
        list.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        // Twelve events 100 ms apart, so the gesture is slow rather than a fling. Down is at i=0,
        // moves 1-10 each add a tenth of the height less 10, and up lands on the last move's
        // point. For a visible height of 1010, each step is 100 px.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float way = (shown.height() - 10) * Math.min(i, 10) / 10f;
            MotionEvent e = MotionEvent.obtain(now, now + i * 100, action, shown.centerX(),
                    up ? shown.bottom - 5 - way : shown.top + 5 + way, 0);
            // Sent through the decor view so parents such as the pull layout can intercept the
            // gesture.
            main.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        pump(100);
    }

    private List<String> chips() {
        ViewGroup chips = root.findViewById(R.id.filter_ly);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            out.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only JsonObject items count as car rows; other adapter items are skipped.
            if (row instanceof JsonObject) {
                out.add(((JsonObject) row).get("post_title").getAsString());
            }
        }
        return out;
    }

    private void expectRows(String... titles) {
        List<String> want = Arrays.asList(titles);
        try {
            waitUntil(() -> titles().equals(want));
        } catch (AssertionError e) {
            // On time-out, the assertion shows the actual titles against the wanted ones.
            assertEquals(want, titles());
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) {
        TestEnv.waitFor(Duration.ofMillis(50), done);
    }

    private static void pump(int ms) {
        // idleFor moves the looper's clock forward by ms and runs the tasks that fall due. Delayed
        // posts and animations then finish without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
