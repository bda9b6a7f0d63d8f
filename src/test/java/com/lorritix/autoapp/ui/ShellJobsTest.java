/*
 * Robolectric tests for app start and the main tab shell, along with static helpers that
 * SettingsJobsTest also imports. setUp prepares the environment and the server through TestEnv and
 * clears the in-memory search options. Tests then build LauncherActivity or MainTabActivity, drive
 * them with clicks, back presses and looper time, and check which activity the shadow records as
 * started next. Helpers poll for views with TestEnv.waitFor, because tab fragments and network
 * replies arrive after the click that triggers them.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.anupcowkur.reservoir.Reservoir;
import com.google.gson.Gson;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.dialog.FavouriteListDialog;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The start and the shell (jobs J01-J05): launcher, main tabs, back, favourites button and settings sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Public so that SettingsJobsTest can run the same preparation.
     */
    @Before
    public void setUp() {
        TestEnv.freshProcess();
        TestEnv.server();
        // Clears the in-memory search options so that no test starts with options left over in
        // memory.
        AppConfig.setCarSearchOptions(null);
    }

    /**
     * Takes the next started activity off the shadow's queue and fails if none was started or if
     * it is the wrong class. Because getNextStartedActivity consumes the entry, a second call sees
     * only a later start. The intent is returned so a test can build that activity from it.
     */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Logs in through HttpClient and blocks until the reply's user info is set on App. Errors are
     * ignored, which leaves the user info unset.
     */
    static void login(String name, String password) {
        Response.Listener<LoginResult> done = r -> App.getInstance().setUserInfo(r.getUser_info());
        HttpClient.getInstance().login("test", name, password, done, e -> { });
        TestEnv.waitFor(() -> App.getInstance().getUserInfo() != null);
    }

    /**
     * Builds a new shell activity and runs it through its full setup.
     */
    static MainTabActivity main() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** The view with this id in the tab fragment of this tag, once it is there. */
    static View inTab(MainTabActivity main, String tag, int id) {
        // Returns null while the tab fragment is not yet added or has no view, so callers can poll
        // it inside waitFor.
        android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
        View root = tab == null ? null : tab.getView();
        return root == null ? null : root.findViewById(id);
    }

    /** The view whose text is exactly text, under root. */
    static View byText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, findViewsWithText matches any text that contains the search
        // text, ignoring case, so the loop keeps only an exact match; a search for About would
        // also find About us.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        // Because it throws, a bare byText call works as an assertion that the text is shown.
        throw new AssertionError("no view with text " + text);
    }

    @Test
    public void firstLaunchLogsInFetchesOptionsShowsGuideThenSkipOpensMain() throws Exception {
        // A stored login makes the launcher log in by itself while it starts.
        LoginUserInfo saved = new LoginUserInfo();
        saved.setUser_name("jordan");
        saved.setPassword("secret1");
        AppConfig.saveLoginUserInfo(saved);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View guide = launcher.findViewById(R.id.guideLy);
        // The guide is the first-launch screen, and the checks below show that the login and the
        // option caching have happened by the time it appears.
        TestEnv.waitFor(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals("jordan", App.getInstance().getUserInfo().getUser_name());
        assertTrue(Reservoir.contains("k_car_search_options"));
        assertEquals(4, ((ViewPager) launcher.findViewById(R.id.pager)).getAdapter().getCount());
        // No activity starts while the guide is showing; only skip starts the shell.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        launcher.findViewById(R.id.skip).performClick();
        started(launcher, MainTabActivity.class);
        assertTrue(launcher.isFinishing());
    }

    /** A launch after the guide was seen, with search options cached from an earlier run; waits for the ad. */
    static LauncherActivity launchToTheAd() {
        // A stored display version of 1.0 makes this launch count as one after the guide was seen,
        // so the ad is shown instead of the guide.
        App.getInstance().getSharePreference().edit().putString("app_display_version", "1.0").commit();
        // Saves the options to the cache, then drops the in-memory copy so the launcher must read
        // them back; the test below checks that the kart entry survives.
        AppConfig.saveCarSearchOptions(new Gson().fromJson("{car_body_types:{kart:'Go-kart'}}", CarSearchOptions.class));
        AppConfig.setCarSearchOptions(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View ad = launcher.findViewById(R.id.adLy);
        TestEnv.waitFor(Duration.ofMillis(20), () -> ad.getVisibility() == View.VISIBLE);
        return launcher;
    }

    @Test
    public void laterLaunchUsesCachedOptionsAndShowsTheAdCountdownThenMain() {
        LauncherActivity launcher = launchToTheAd();
        assertEquals(Collections.singletonMap("kart", "Go-kart"), AppConfig.getCarSearchOptions().getCar_body_types());
        ProgressBar bar = launcher.findViewById(R.id.ad_pb);
        // The seeded ad's slide delay is 3000 ms.
        assertEquals(3, bar.getMax());
        assertEquals(View.GONE, launcher.findViewById(R.id.guideLy).getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // peek leaves the started intent in the queue, so started() below can still consume it.
        TestEnv.waitFor(Duration.ofMillis(500), () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // By the time the shell starts, the countdown bar is back at 0.
        assertEquals(0, bar.getProgress());
        started(launcher, MainTabActivity.class);
    }

    @Test
    public void backOnTheSplashStaysClosedWhenTheAdArrivesLater() {
        App.getInstance().getSharePreference().edit().putString("app_display_version", "1.0").commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Back is pressed before the ad appears, and after 10 s of looper time nothing has been
        // started, so the launcher never goes on to the shell.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View ad = launcher.findViewById(R.id.adLy);
        TestEnv.waitFor(Duration.ofMillis(20), () -> ad.getVisibility() == View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void tappingTheAdOpensItsLinkInTheBrowserAndMainThreeSecondsLater() {
        LauncherActivity launcher = launchToTheAd();
        launcher.findViewById(R.id.adImage).performClick();
        // The browser start is recorded on the application's shadow, so it is read from there
        // rather than from the launcher.
        Intent browser = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.carsite.example/dealers", browser.getDataString());
        // 2900 ms after the tap nothing has started; another 100 ms, making 3000 ms in all, starts
        // the shell.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        started(launcher, MainTabActivity.class);
    }

    @Test
    public void offlineLaunchShowsTheNetworkDialogThenMain() {
        Context context = App.getInstance();
        // A null active network makes the device look offline, and the network dialog then appears
        // at launch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        byText(panel, launcher.getString(R.string.network_invalid));
        byText(panel, launcher.getString(R.string.dialog_btn_confim)).performClick();
        // Confirming the dialog starts nothing at once; the shell follows after one second of
        // looper time.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        started(launcher, MainTabActivity.class);
    }

    @Test
    public void tabsSwitchAndPostAdWhenLoggedOutOpensTheAccountScreen() {
        MainTabActivity main = main();
        main.findViewById(R.id.tabText2).performClick();
        TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tag2") != null);
        // Tab 2 shows the tag2 fragment and hides the tag1 fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag2").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("tag1").isVisible());
        // While logged out, the post-ad tab opens the account screen instead and leaves tab 2
        // checked.
        main.findViewById(R.id.tabText3).performClick();
        Robolectric.buildActivity(AccountActivity.class, started(main, AccountActivity.class)).setup();
        assertTrue(((CompoundButton) main.findViewById(R.id.tabText2)).isChecked());
        assertFalse(((CompoundButton) main.findViewById(R.id.tabText3)).isChecked());
    }

    @Test
    public void postAdTabOpensThePostAdScreenUnlessTheCarLimitIsReached() {
        login("jordan", "secret1");
        MainTabActivity main = main();
        main.findViewById(R.id.tabText3).performClick();
        // Waits for the start, by which time the required post features are stored.
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        started(main, PostAdActivity.class);
        assertNotNull(AppConfig.getPostRequiredFeature());
        UserInfo user = App.getInstance().getUserInfo();
        // Setting owned cars to the maximum reaches the car limit, so the next post-ad tap shows a
        // toast, starts nothing and checks the first tab.
        user.getUser_cars_numbers().setOwned_cars_number(user.getUser_cars_numbers().getUser_cars_max_number());
        main.findViewById(R.id.tabText3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.POSTAD_NO_SPACE), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(((CompoundButton) main.findViewById(R.id.tabText)).isChecked());
    }

    @Test
    public void backClosesTheSearchPanelFirstThenAsksBeforeLeaving() {
        MainTabActivity main = main();
        main.findViewById(R.id.tabText2).performClick();
        TestEnv.waitFor(Duration.ofMillis(60), () -> inTab(main, "tag2", R.id.search_tab) != null);
        // Opening the search panel hides the tab bar. The first back closes the panel and shows
        // the bar without a dialog; the second back asks before leaving.
        inTab(main, "tag2", R.id.search_tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View tabBar = main.findViewById(R.id.tab_item_container);
        assertEquals(View.GONE, tabBar.getVisibility());
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        View panel = exit.getWindow().getDecorView();
        byText(panel, main.getString(R.string.exit));
        // Cancel dismisses the exit dialog and leaves the shell running.
        byText(panel, main.getString(R.string.dialog_btn_cancel)).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void favouritesButtonCountsLikedCarsAndItsDialogOpensOne() {
        login("jordan", "secret1");
        MainTabActivity main = main();
        View fab = main.findViewById(R.id.fab);
        // The favourites button stays invisible until a car is liked, and one like shows it with
        // the count 1.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        TestEnv.waitFor(Duration.ofMillis(50), () -> inTab(main, "tag1", R.id.btn_like) != null);
        inTab(main, "tag1", R.id.btn_like).performClick();
        TestEnv.waitFor(() -> fab.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) fab).getText().toString());
        fab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FavouriteListDialog);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.fav_count)).getText().toString());
        // The title of the first stored favourite identifies its row in the dialog.
        String title = AppConfig.getCarFavorites().get(0).get("post_title").getAsString();
        View slot = byText(dialog.getWindow().getDecorView(), title);
        // byText returns the title's TextView, and the loop climbs to the enclosing fav_ly row,
        // which is the view that gets clicked.
        while (slot.getId() != R.id.fav_ly) {
            slot = (View) slot.getParent();
        }
        slot.performClick();
        assertFalse(dialog.isShowing());
        Intent detail = started(main, CarDetailActivity.class);
        // Clicking the row closes the dialog and opens the car detail, whose car extra contains
        // the title.
        assertTrue(detail.getStringExtra("car").contains(title));
    }

    @Test
    public void settingsSheetOffersSignOutOnlyWhenLoggedInAndBackClosesIt() {
        MainTabActivity main = main();
        main.findViewById(R.id.tabText5).performClick();
        TestEnv.waitFor(() -> inTab(main, "tag5", R.id.btn_right) != null);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The sheet is added to the content frame, so the child count grows by one, and back
        // brings it back to the count seen here.
        int before = content.getChildCount();
        inTab(main, "tag5", R.id.btn_right).performClick();
        View sheet = content.getChildAt(content.getChildCount() - 1);
        assertEquals(before + 1, content.getChildCount());
        byText(sheet, main.getString(R.string.UserInfo_Language));
        byText(sheet, main.getString(R.string.UserInfo_help));
        byText(sheet, main.getString(R.string.UserInfo_about));
        ArrayList<View> out = new ArrayList<>();
        // While logged out, no view carries the sign-out text; findViewsWithText is called
        // directly because byText would throw.
        sheet.findViewsWithText(out, main.getString(R.string.UserInfo_signout), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(out.isEmpty());
        main.onBackPressed();
        assertEquals(before, content.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
