/*
 * Drives the My Garage tab of MainTabActivity through Robolectric, logged out and logged in,
 * against the shared test server from TestEnv. setUp empties the local compare and favourite
 * tables, and each test builds its state from server data: seeded cars found by title, or new
 * sellers registered and given posted cars through HttpClient. login() mirrors the app's login,
 * saving the credentials and setting App's user before the garage is opened, so openGarage or
 * myCars must come after it. Helpers switch the garage's pager tabs, reach the page fragments the
 * adapter hands out, open the status popup, and re-login to read back what the server saved.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonParser;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.sqlite.CarCollectionManager;
import com.lorritix.autoapp.sqlite.CarCompareManager;
import com.lorritix.autoapp.sqlite.DataBaseManager;
import com.lorritix.autoapp.sqlite.MySQLiteOpenHelper;
import com.lorritix.autoapp.ui.fragment.NoLoginFavFragment;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/** My Garage (jobs J35-J43): tab 4 of MainTabActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyGarageJobsTest {

    /**
     * Step handed to TestEnv.waitFor in most of this class's waits.
     */
    private static final Duration FRAME = Duration.ofMillis(20);
    /**
     * Counts sellers made during this run. It forms part of each new user name.
     */
    private static int sellers;
    private MainTabActivity main;

    @Before
    public void setUp() {
        // The server is reached through TestEnv before the first request below.
        TestEnv.server();
        // The search options are set before any garage screen is built.
        AppConfig.setCarSearchOptions(TestEnv.send((ok, err) -> client().reqAdvancedSearchOptions("t", null, ok, err)));
        // The database helper is a static singleton, so its rows outlive a test: start empty.
        DataBaseManager db = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(App.getInstance(), 1));
        try {
            // Both tables are emptied through the same database manager.
            CarCompareManager.deleteAllCompare(db.openDatabase(), 0);
            CarCollectionManager.deleteAllFavorite(db.openDatabase(), 0);
        } finally {
            // One close for each of the two openDatabase calls above.
            db.closeDatabase();
            db.closeDatabase();
        }
    }

    @Test
    public void loggedOutTheComparePageWorksAndTheOtherPagesOfferSignUpAndLogIn() {
        AppConfig.addCarCompare(car("2019 Toyota Corolla"));
        JsonObject untitled = car("2021 Toyota Camry");
        // A compare car with a null post_title must still get its own column.
        untitled.add("post_title", JsonNull.INSTANCE);
        AppConfig.addCarCompare(untitled);
        View garage = openGarage("MyGarageNoLoginFragment");
        ViewPager pager = garage.findViewById(R.id.pager);
        // The title shows compare slots used out of the maximum, then the label on a new line.
        assertEquals("2/4\nCOMPARE", pager.getAdapter().getPageTitle(0));
        TestEnv.waitFor(FRAME, () -> columns(garage).getChildCount() == 2);
        // Pages 1 to 3 show the logged-out fragment. Its create button opens the account screen in
        // sign-up mode, and its login button opens it in log-in mode.
        for (int page = 1; page < 4; page++) {
            tab(garage, page);
            assertTrue(pageFragment(garage, page) instanceof NoLoginFavFragment);
            page(garage, page).findViewById(R.id.createBtn).performClick();
            Intent signUp = shadowOf(main).getNextStartedActivity();
            assertEquals(AccountActivity.class.getName(), signUp.getComponent().getClassName());
            assertFalse(signUp.getBooleanExtra("isLogin", false));
            page(garage, page).findViewById(R.id.loginBtn).performClick();
            assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isLogin", false));
        }
    }

    @Test
    public void loggedInTheHeaderShowsTheUserAndTheFourPages() {
        View out = openGarage("MyGarageNoLoginFragment");
        UserInfo user = login("northshore", "dealer123");
        // The garage is already showing the logged-out fragment. The login broadcast has to switch
        // it to the logged-in one.
        BroadcastManager.broadCastLoginSuccess(main);
        TestEnv.waitFor(FRAME, () -> garage("MyGarageLoginFragment") != null && garage("MyGarageLoginFragment").isShown());
        assertFalse(out.isShown());
        View garage = garage("MyGarageLoginFragment");
        assertEquals("North Shore Auto", text(garage, R.id.userName));
        assertEquals("Dealer", text(garage, R.id.userType));
        assertEquals(user.getUser_cars_numbers().getFeatured_cars_number() + "", text(garage, R.id.featureCar_used));
        assertEquals("10", text(garage, R.id.featureCar_max));
        assertEquals(user.getUser_cars_numbers().getOwned_cars_number() + "", text(garage, R.id.myCar_used));
        assertEquals("50", text(garage, R.id.myCar_max));
        assertEquals("500", text(garage, R.id.memory_max));
        ViewGroup tabs = garage.findViewById(R.id.tabs);
        assertEquals("0/4\nCOMPARE", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("0/6\nFAVOURITES", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(user.getUser_cars_numbers().getOwned_cars_number() + "/50\nMY CARS", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The view expected on each page, indexed by page number. The loop visits the pages from
        // last to first.
        int[] pages = {R.id.nothing_ly, R.id.nothing_ly, R.id.sll_main, R.id.saveBtn};
        for (int page = 3; page >= 0; page--) {
            tab(garage, page);
            assertTrue(page(garage, page).findViewById(pages[page]).isShown());
        }
    }

    @Test
    public void theStandaloneGarageScreenShowsASignedInUserTheirGarage() {
        login("northshore", "dealer123");
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        TestEnv.waitFor(FRAME, () -> screen.getSupportFragmentManager().findFragmentByTag("MyGarageLoginFragment") != null);
        View garage = screen.getSupportFragmentManager().findFragmentByTag("MyGarageLoginFragment").getView();
        assertEquals("North Shore Auto", text(garage, R.id.userName));
    }

    @Test
    public void compareShowsTheCarsSideBySideAndEditRemovesOne() {
        login("northshore", "dealer123");
        JsonObject corolla = car("2019 Toyota Corolla"), camry = car("2021 Toyota Camry");
        AppConfig.addCarCompare(corolla);
        AppConfig.addCarCompare(camry);
        View garage = openGarage("MyGarageLoginFragment");
        TestEnv.waitFor(FRAME, () -> columns(garage).getChildCount() == 2);
        View column = column(garage, "2019 Toyota Corolla");
        // The price is formatted with a thousands separator.
        assertTrue(text(column, R.id.price).contains("16,900"));
        assertEquals("Used", text(column, R.id.condition));
        assertEquals("2019", text(column, R.id.year));
        // Notes which of the five option icons show a tick. The array is put in the failure
        // message so a mismatch shows the actual pattern.
        boolean[] ticks = new boolean[5];
        int[] options = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5};
        for (int i = 0; i < 5; i++) {
            ticks[i] = ((ImageView) column.findViewById(options[i])).getDrawable() != null;
        }
        assertTrue(Arrays.toString(ticks), Arrays.equals(new boolean[]{false, true, false, true, false}, ticks));

        ScrollableLayout header = garage.findViewById(R.id.scrollableLayout);
        // Scrolls the collapsible header all the way, which reaches the inner top bar that holds
        // Edit.
        header.scrollTo(0, header.getMaxY());
        TopBarView bar = garage.findViewById(R.id.innser_topBar);
        assertEquals("Edit", bar.getRightText().getText().toString());
        bar.getRightText().performClick();
        assertEquals("Done", bar.getRightText().getText().toString());
        View del = column.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        // The right dialog button confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        // A wait whose condition already holds, used like toast() below, so the pending update
        // lands before the columns are counted.
        TestEnv.waitFor(FRAME, () -> true);
        assertEquals(1, columns(garage).getChildCount());
        // Only the second car is left in the stored compare list.
        assertEquals(camry.get("ID"), AppConfig.getCarComparess().get(0).get("ID"));
        assertEquals("1/4\nCOMPARE", ((TextView) ((ViewGroup) garage.findViewById(R.id.tabs)).getChildAt(0)).getText().toString());
    }

    @Test
    public void favouritesOpenAndUntickAsksFirstAndCancelKeepsTheTick() {
        login("northshore", "dealer123");
        AppConfig.addCarFavorites(car("2019 Toyota Corolla"));
        AppConfig.addCarFavorites(car("2021 Toyota Camry"));
        View garage = openGarage("MyGarageLoginFragment");
        tab(garage, 1);
        ListView rows = page(garage, 1).findViewById(R.id.sv);
        TestEnv.waitFor(FRAME, () -> rows.getCount() == 2 && rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        String first = text(rows.getChildAt(0), R.id.title);
        assertEquals(first, JsonParser.parseString(detail.getStringExtra("car")).getAsJsonObject().get("post_title").getAsString());

        CheckBox like = rows.getChildAt(0).findViewById(R.id.btn_like);
        assertTrue(like.isChecked());
        // The tick clears at once. The left dialog button cancels, and the tick and both
        // favourites come back.
        like.performClick();
        assertFalse(like.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_left).performClick();
        TestEnv.waitFor(FRAME, () -> ((CheckBox) rows.getChildAt(0).findViewById(R.id.btn_like)).isChecked());
        assertEquals(2, AppConfig.getCarFavorites().size());

        ((CheckBox) rows.getChildAt(0).findViewById(R.id.btn_like)).performClick();
        // This time the right button confirms, so the first row drops out and the tab count falls
        // to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        TestEnv.waitFor(FRAME, () -> rows.getCount() == 1);
        assertEquals(1, AppConfig.getCarFavorites().size());
        assertFalse(first.equals(text(rows.getChildAt(0), R.id.title)));
        assertEquals("1/6\nFAVOURITES", ((TextView) ((ViewGroup) garage.findViewById(R.id.tabs)).getChildAt(1)).getText().toString());
    }

    @Test
    public void untickingTheLastFavouriteLeavesTheEmptyList() {
        login("northshore", "dealer123");
        AppConfig.addCarFavorites(car("2019 Toyota Corolla"));
        View garage = openGarage("MyGarageLoginFragment");
        tab(garage, 1);
        ListView rows = page(garage, 1).findViewById(R.id.sv);
        TestEnv.waitFor(FRAME, () -> rows.getCount() == 1 && rows.getChildCount() > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.btn_like)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        // Removing the only favourite swaps the list for the page's empty layout.
        TestEnv.waitFor(FRAME, () -> page(garage, 1).findViewById(R.id.nothing_ly).isShown());
        assertEquals(0, rows.getCount());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void myCarsListPublishedAndDraftsUnderTheirHeadersAndOpenTheCarFromTheServer() {
        UserInfo seller = seller(2);
        // The first posted car is made a draft, which leaves one published car and one draft.
        int draft = seller.getUser_published_cars().getUsercars_list().get(0).get("ID").getAsInt();
        // The argument 1 is passed to setCarDraft together with the car's id.
        TestEnv.send((ok, err) -> client().setCarDraft("t", seller.getUser_id(), draft, 1, ok, err));
        // Four rows: the published header, its car, the draft header and the draft car.
        View garage = myCars(seller, 4);
        ListView rows = page(garage, 2).findViewById(R.id.sv);
        assertEquals("Published(1) : Featured(0)  Sold(0)", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Draft(1) : Featured(0)  Sold(0)", ((TextView) rows.getChildAt(2)).getText().toString());
        // Only the draft car's row shows the mask.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.maskLy).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.maskLy).getVisibility());

        // Tapping the car opens its detail. The wait allows for the car being loaded from the
        // server before the screen starts.
        rows.getChildAt(3).findViewById(R.id.contentLy).performClick();
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(draft, JsonParser.parseString(detail.getStringExtra("car")).getAsJsonObject().get("ID").getAsInt());
    }

    @Test
    public void aListingsStatusChangesThroughThePointerPopupAndTheRowsFollowTheReloadedUser() {
        UserInfo seller = seller(1);
        // Two rows: the published header and the seller's one car.
        View garage = myCars(seller, 2);
        ListView rows = page(garage, 2).findViewById(R.id.sv);

        // Each status change reloads the user, so the header text and the flag image are read
        // again once the list is rebuilt.
        popup(rows, R.id.featureRadio);
        TestEnv.waitFor(FRAME, () -> header(rows).equals("Published(1) : Featured(1)  Sold(0)"));
        assertTrue(flag(rows, R.drawable.mygarage_feature));
        // The featured count in App's user follows the change.
        assertEquals(1, (int) App.getInstance().getUserInfo().getUser_cars_numbers().getFeatured_cars_number());

        popup(rows, R.id.soldRadio);
        TestEnv.waitFor(FRAME, () -> header(rows).equals("Published(1) : Featured(0)  Sold(1)"));
        assertTrue(flag(rows, R.drawable.mygarage_sold));

        popup(rows, R.id.btn_draft);
        TestEnv.waitFor(FRAME, () -> header(rows).startsWith("Draft(1)"));
        // As a draft, the car row shows the mask.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.maskLy).getVisibility());

        popup(rows, R.id.btn_publish);
        TestEnv.waitFor(FRAME, () -> header(rows).startsWith("Published(1)"));
        // The sold count is read fresh from the server after the car is published again.
        assertEquals(1, (int) relogin(seller).getUser_published_cars().getUsercars_sold_number());
    }

    @Test
    public void deletingOneOfMyCarsRemovesItOnTheServerAndFromTheList() {
        UserInfo seller = seller(2);
        // Three rows: one header and the seller's two cars.
        View garage = myCars(seller, 3);
        ListView rows = page(garage, 2).findViewById(R.id.sv);
        // The description of the first car row is kept, to show afterwards that this car is gone.
        String gone = text(rows.getChildAt(1), R.id.desc);
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        TestEnv.waitFor(FRAME, () -> rows.getCount() == 2);
        assertFalse(gone.equals(text(rows.getChildAt(1), R.id.desc)));
        assertEquals(1, (int) relogin(seller).getUser_cars_numbers().getOwned_cars_number());
        // The My cars tab shows the one car left over the private seller's maximum.
        assertEquals("1/5\nMY CARS", ((TextView) ((ViewGroup) garage.findViewById(R.id.tabs)).getChildAt(2)).getText().toString());
    }

    @Test
    public void deletingMyLastCarLeavesTheEmptyList() {
        UserInfo seller = seller(1);
        View garage = myCars(seller, 2);
        ListView rows = page(garage, 2).findViewById(R.id.sv);
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        TestEnv.waitFor(FRAME, () -> page(garage, 2).findViewById(R.id.nothing_ly).isShown());
        assertEquals(0, rows.getCount());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void editingOneOfMyCarsOpensThePostAdEditorWithItsValues() {
        UserInfo seller = seller(1);
        int id = seller.getUser_published_cars().getUsercars_list().get(0).get("ID").getAsInt();
        View garage = myCars(seller, 2);
        ListView rows = page(garage, 2).findViewById(R.id.sv);
        rows.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PostAdActivity.class.getName(), editor.getComponent().getClassName());
        JsonObject ad = JsonParser.parseString(editor.getStringExtra("post_ad")).getAsJsonObject();
        assertEquals(id, ad.get("postId").getAsInt());
        assertEquals("2018 Ford Mustang", ad.get("post_title").getAsString());
        assertEquals("9000", ad.get("car_price").getAsString());
        assertEquals("[3,33]", ad.get("carproducer").toString());
        // Opening the editor also leaves the required post features set in AppConfig.
        assertNotNull(AppConfig.getPostRequiredFeature());
    }

    @Test
    public void profileChecksItsFieldsThenSavesWithTheLogoAndTheGeocodedAddress() throws Exception {
        // Zero cars are posted, only a new private user with the known password.
        UserInfo seller = seller(0);
        login(seller.getUser_name(), "pw123456");
        View garage = openGarage("MyGarageLoginFragment");
        tab(garage, 3);
        View profile = page(garage, 3);
        EditText email = profile.findViewById(R.id.emailField), phone = profile.findViewById(R.id.phoneField);
        email.setText("not an e-mail");
        // Saving checks the email first and shows a toast for each invalid field.
        profile.findViewById(R.id.saveBtn).performClick();
        assertEquals("Email is not valid", toast());
        email.setText("owner@garage.example");
        phone.setText("604 555 12ab");
        profile.findViewById(R.id.saveBtn).performClick();
        assertEquals("Phone is not valid", toast());
        phone.setText("604-555-0199");

        ImageView logo = profile.findViewById(R.id.companyImage);
        Object before = logo.getDrawable();
        logo.performClick();
        // The logo tap offers a choice, and the item labelled "Choose from gallery" is tapped.
        withText(main.findViewById(android.R.id.content), "Choose from gallery").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MutilImageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        File picked = new File(main.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 40 by 30 PNG to the cache to act as the picked image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the image path in the "select_images" extra. The logo must then show a new
        // drawable.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("select_images", picked.getPath()));
        TestEnv.waitFor(FRAME, () -> logo.getDrawable() != null && logo.getDrawable() != before);

        // A one-slot array lets the async map callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) pageFragment(garage, 3).getChildFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(m -> map[0] = m);
        EditText address = profile.findViewById(R.id.addressField);
        address.requestFocus();
        address.setText("1 Wellington St, Ottawa");
        // Focus moves off the address field, as a user leaving it would. The wait below then
        // expects the map camera on the address's latitude with one marker.
        phone.requestFocus();
        TestEnv.waitFor(FRAME, () -> map[0] != null && map[0].getCamera() != null && map[0].getCamera().target.latitude == 45.4215);
        assertEquals(1, map[0].getMarkers().size());
        profile.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(FRAME, () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in again reads back what the server saved. The logo URL must point at the test
        // server.
        UserInfo saved = relogin(seller);
        assertEquals("owner@garage.example", saved.getUser_email());
        assertEquals("604-555-0199", saved.getUser_metas().getPhone());
        assertEquals("1 Wellington St, Ottawa", saved.getUser_metas().getLocation_address());
        assertEquals("45.4215", saved.getUser_metas().getMap_latitude());
        assertTrue(saved.getUser_metas().getCompany_logo().startsWith(TestEnv.server().getBaseUrl()));
    }

    @Test
    public void theKeyboardsNextKeyOnTheProfileAddressMovesToTheNextField() {
        login("northshore", "dealer123");
        View garage = openGarage("MyGarageLoginFragment");
        tab(garage, 3);
        EditText address = page(garage, 3).findViewById(R.id.addressField);
        assertTrue(address.requestFocus());
        // The Next key on the address field has to move focus to the phone field.
        address.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(page(garage, 3).findViewById(R.id.phoneField).hasFocus());
    }

    private View openGarage(String tag) {
        // The activity is stored in main, which the other helpers and the assertions read.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // tabText5 selects the garage tab, whose fragment is tagged "tag5".
        main.findViewById(R.id.tabText5).performClick();
        TestEnv.waitFor(FRAME, () -> garage(tag) != null);
        return garage(tag);
    }

    /** Logs the seller in and opens the My cars page of the garage once it lists rowCount rows. */
    private View myCars(UserInfo seller, int rowCount) {
        login(seller.getUser_name(), "pw123456");
        View garage = openGarage("MyGarageLoginFragment");
        tab(garage, 2);
        ListView rows = page(garage, 2).findViewById(R.id.sv);
        // Waits on laid-out child views, headers included, rather than on the adapter count.
        TestEnv.waitFor(FRAME, () -> rows.getChildCount() == rowCount);
        return garage;
    }

    private View garage(String tag) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tag5");
        // Returns null until both the tab fragment and the tagged child fragment exist, so it can
        // be polled in waits.
        Fragment f = tab == null ? null : tab.getChildFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    private static ViewGroup columns(View garage) {
        return garage.findViewById(R.id.layout);
    }

    private static void tab(View garage, int page) {
        ((ViewGroup) garage.findViewById(R.id.tabs)).getChildAt(page).performClick();
        // Waits for the pager to reach the page. The second wait lets pending layout run before
        // the page is used.
        TestEnv.waitFor(FRAME, () -> ((ViewPager) garage.findViewById(R.id.pager)).getCurrentItem() == page);
        TestEnv.waitFor(FRAME, () -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pager page i: the pages are the fragments the adapter hands out. */
    private static Fragment pageFragment(View garage, int i) {
        ViewPager pager = garage.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static View page(View garage, int i) {
        return pageFragment(garage, i).getView();
    }

    private static View column(View garage, String title) {
        // The title row holds one title per column, in the same order as the columns.
        ViewGroup titles = garage.findViewById(R.id.layout_tv);
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (text(titles.getChildAt(i), R.id.title).equals(title)) {
                return columns(garage).getChildAt(i);
            }
        }
        // No column has that title, and the title becomes the failure message.
        throw new AssertionError(title);
    }

    /** A new private seller with n posted cars (a used 2018 Ford Mustang each), logged in through the API only. */
    private static UserInfo seller(int n) {
        // The counter plus the last five digits of nanoTime keep names unique across runs against
        // the same server. For example, the third seller at a nanoTime ending in 12345 is named
        // "garage312345".
        String name = "garage" + (++sellers) + System.nanoTime() % 100000;
        TestEnv.send((ok, err) -> client().register("t", name + "@mail.example", name, "pw123456", 1, 1, ok, err));
        // The cast gives the lambda a fixed type, so send's result is known to be a LoginResult
        // before getUser_info is chained.
        UserInfo user = TestEnv.send((BiConsumer<Response.Listener<LoginResult>, Response.ErrorListener>) (ok, err) -> client().login("t", name, "pw123456", ok, err)).getUser_info();
        for (int i = 0; i < n; i++) {
            Map<String, Object> car = new HashMap<>();
            car.put("car_description", Collections.singletonMap("desc", "Test car"));
            car.put("car_carlocation", Arrays.asList("1", "2", "3"));
            car.put("car_state", "Used");
            car.put("car_taxonomies", Collections.singletonMap("carproducer", Arrays.asList(3, 33)));
            // Prices rise by one per car: 9000, 9001, and so on.
            car.put("car_price", String.valueOf(9000 + i));
            car.put("car_year", "2018");
            car.put("car_mileage", "40000");
            car.put("car_transmission", "Manual");
            car.put("car_fuel_type", "Gasoline");
            car.put("car_body", "Coupe");
            car.put("car_doors_count", 2);
            TestEnv.send((ok, err) -> client().postUserCar("t", user.getUser_id(), car, ok, err));
        }
        // Logging in again after posting returns a user whose published cars and counts include
        // the new ones.
        return TestEnv.send((BiConsumer<Response.Listener<LoginResult>, Response.ErrorListener>) (ok, err) -> client().login("t", name, "pw123456", ok, err)).getUser_info();
    }

    /** Opens the status popup from the first car row's flag and taps one of its buttons. */
    private static void popup(ListView rows, int button) {
        // The latest popup is noted first, so the wait below can tell when a new one appears.
        PopupWindow before = shadowOf(App.getInstance()).getLatestPopupWindow();
        rows.getChildAt(1).findViewById(R.id.flag_ly).performClick();
        TestEnv.waitFor(FRAME, () -> shadowOf(App.getInstance()).getLatestPopupWindow() != before);
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** ToastUtil posts its toasts to the main looper. */
    private static String toast() {
        TestEnv.waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String header(ListView rows) {
        // Returns an empty string while fewer than two rows are laid out, so status waits stay
        // false until the reloaded list is drawn.
        return rows.getChildCount() < 2 ? "" : ((TextView) rows.getChildAt(0)).getText().toString();
    }

    private static boolean flag(ListView rows, int drawable) {
        ImageView flag = rows.getChildAt(1).findViewById(R.id.flag);
        // Equal constant states mean the flag shows that drawable resource.
        return flag.getDrawable().getConstantState() == flag.getContext().getDrawable(drawable).getConstantState();
    }

    private static View withText(View root, String text) {
        // Searches depth-first and returns the first text view with exactly that text, or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static UserInfo relogin(UserInfo user) {
        // Every seller in this class uses the password pw123456.
        return TestEnv.send((BiConsumer<Response.Listener<LoginResult>, Response.ErrorListener>) (ok, err) -> client().login("t", user.getUser_name(), "pw123456", ok, err)).getUser_info();
    }

    private static HttpClient client() {
        return HttpClient.getInstance();
    }


    /** A seeded car as the lists hand it on, found by title: the oldest, as other tests may post the same title. */
    private static JsonObject car(String title) {
        RequestPageParam page = new RequestPageParam();
        // Reads up to 100 recent cars in one page.
        page.setPageSize(100);
        page.setPageIndex(1);
        JsonObject recent = TestEnv.send((ok, err) -> client().reqRecentCars("t", page, ok, err));
        JsonObject found = null;
        for (JsonElement c : recent.getAsJsonArray("cars_list")) {
            // found is overwritten on each match, so the last matching car in the list is kept. If
            // none of the first 100 matches, an AssertionError carries the title.
            if (c.getAsJsonObject().get("post_title").getAsString().equals(title)) {
                found = c.getAsJsonObject();
            }
        }
        if (found == null) {
            throw new AssertionError(title);
        }
        return found;
    }

    /** Logs in as LoginFragment does: the saved login (for the reloads) and App's user. */
    private static UserInfo login(String name, String password) {
        LoginResult result = TestEnv.send((ok, err) -> client().login("t", name, password, ok, err));
        UserInfo user = result.getUser_info();
        // Saved credentials are what the app uses when it reloads the user after a change.
        LoginUserInfo saved = new LoginUserInfo();
        saved.setUser_id(user.getUser_id());
        saved.setUser_name(name);
        saved.setPassword(password);
        AppConfig.saveLoginUserInfo(saved);
        App.getInstance().setUserInfo(user);
        return user;
    }
}
