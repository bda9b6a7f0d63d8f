/*
 * Exercises CarDetailActivity and the screens it opens (photo viewer, account, email form, review
 * writer and map) under Robolectric against the TestEnv server. setUp puts the search options into
 * AppConfig and keeps up to 50 recent cars in a list. Each test picks a car from that list by
 * seller, puts its JSON into the "car" extra and opens the detail screen. Helpers switch tabs,
 * bind list rows through the screen's adapters, find snack bars by their message and pick entries
 * from the contact menu. Favourites and compares persist in AppConfig beyond a single test, so
 * tests empty them before counting. Counts are derived from the listed server data, not fixed.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Car detail (J14-J20): the screen, its tabs, photos, favourites, compare, contact, reviews and map. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailJobsTest {

    /**
     * Up to 50 recent cars in server order, refreshed before every test. car(), mine() and
     * others() only ever choose from these.
     */
    private List<JsonObject> cars;

    @Before
    public void setUp() {
        TestEnv.server();
        // The options are stored before any test opens a detail screen, and the same stub token
        // "t" is used for every request.
        CarSearchOptions options = TestEnv.send((ok, err) -> HttpClient.getInstance().reqAdvancedSearchOptions("t", null, ok, err));
        AppConfig.setCarSearchOptions(options);
        // A single page of 50 is fetched, so sellers or cars beyond it are invisible to the
        // helpers.
        RequestPageParam page = new RequestPageParam();
        page.setPageSize(50);
        page.setPageIndex(1);
        JsonObject recent = TestEnv.send((ok, err) -> HttpClient.getInstance().reqRecentCars("t", page, ok, err));
        cars = new ArrayList<>();
        for (JsonElement e : recent.getAsJsonArray("cars_list")) {
            cars.add(e.getAsJsonObject());
        }
    }

    @Test
    public void openCarShowsHeaderInfoPhotosReviewsAndSeller() {
        JsonObject car = car(1, 0);
        // An empty Suspension group is added to the car. The row at position 14 then holds more
        // advanced rows than it shows at first: its third child stays GONE until More is tapped,
        // and the button then reads Less.
        car.getAsJsonObject("data").getAsJsonObject("advanced").add("Suspension", new JsonObject());
        CarDetailActivity detail = open(car);
        assertEquals("2019 Toyota Corolla", text(detail, R.id.top_title));
        assertEquals("16,900", text(detail, R.id.price));
        assertEquals("Vancouver,British Columbia", text(detail, R.id.address));
        assertEquals(View.GONE, detail.findViewById(R.id.loading_ly).getVisibility());
        ListView info = page(detail, 0).findViewById(R.id.sv);
        assertEquals("Toyota", text(row(info, 4), R.id.text));
        assertEquals("Corolla", text(row(info, 5), R.id.text));
        View details = row(info, 14);
        ViewGroup rows = details.findViewById(R.id.advance_ly);
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());
        details.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
        assertEquals(getString(R.string.Common_Less), text(details, R.id.btn_more));
        assertEquals("One owner, full service history.", text(row(info, 16), R.id.text));
        // The similar-cars strip in row 18 fills after a request, so the test waits for its
        // adapter instead of asserting at once.
        TestEnv.waitFor(() -> strip(row(info, 18)).getAdapter().getItemCount() > 0);
        assertEquals(2, ((GridView) page(detail, 1).findViewById(R.id.sv)).getAdapter().getCount());
        // Other tests may add reviews and cars to the shared server: counts come from what it listed.
        JsonArray comments = car.getAsJsonArray("comments");
        ListView reviews = page(detail, 2).findViewById(R.id.sv);
        assertEquals(reviewsTitle(comments.size()), text(row(reviews, 0), R.id.title));
        assertEquals(comments.get(0).getAsJsonObject().get("comment_content").getAsString(), text(row(reviews, 1), R.id.text));
        ListView seller = page(detail, 3).findViewById(android.R.id.list);
        assertEquals("North Shore Auto", text(row(seller, 0), R.id.title));
        assertEquals("604-555-0111", text(row(seller, 4), R.id.text));
        // The inventory title and strip count come from this seller's cars in the fetched list;
        // for example, three cars give the title INVENTORY(3) and three strip items.
        int owned = mine(1).size();
        assertEquals(getString(R.string.UserInfo_INVENTORY) + "(" + owned + ")", text(row(seller, 12), R.id.title));
        assertEquals(owned, strip(row(seller, 13)).getAdapter().getItemCount());
    }

    @Test
    public void unknownDealerStillShowsTheTabsWithEmptySellerRows() {
        JsonObject car = car(1, 0);
        // A seller id the server does not know still opens all tabs; the seller title is empty and
        // the inventory shows (0).
        car.addProperty("user_id", 999);
        CarDetailActivity detail = open(car);
        ListView seller = page(detail, 3).findViewById(android.R.id.list);
        assertEquals("", text(row(seller, 0), R.id.title));
        assertEquals(getString(R.string.UserInfo_INVENTORY) + "(0)", text(row(seller, 12), R.id.title));
    }

    @Test
    public void photoOpensFullScreenWithAOneBasedCounter() {
        CarDetailActivity detail = open(car(1, 0));
        GridView grid = page(detail, 1).findViewById(R.id.sv);
        // Grid position 1 is the second photo, so the counter is one-based at 2/2 and the pager
        // starts on index 1. Moving to 0 shows 1/2 once every page's progress bar is gone, polled
        // every 50 ms.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        AtlasShowActivity atlas = Robolectric.buildActivity(AtlasShowActivity.class, intent).setup().get();
        assertEquals("2/2", text(atlas, R.id.nav));
        ViewPager pager = atlas.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        TestEnv.waitFor(Duration.ofMillis(50), () -> allGone(pager, R.id.progressBar));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(atlas, R.id.nav));
        atlas.findViewById(R.id.btn_back).performClick();
        assertTrue(atlas.isFinishing());
    }

    @Test
    public void favouriteNeedsLoginAndTheSeventhGivesTheEditBar() {
        CarDetailActivity detail = open(car(1, 0));
        CheckBox fav = detail.findViewById(R.id.btn_collection);
        // When logged out, the tap is undone and the account screen is started instead.
        fav.performClick();
        assertFalse(fav.isChecked());
        assertEquals(AccountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login("jordan", "secret1");
        // Favourites are emptied after login so the counts that follow start from zero.
        AppConfig.getCarFavorites().forEach(AppConfig::removeCarFavorite);
        View infoPage = page(detail, 0);
        ListView info = infoPage.findViewById(R.id.sv);
        TestEnv.waitFor(() -> strip(row(info, 18)).getAdapter().getItemCount() > 0);
        RecyclerView likes = strip(row(info, 18));
        // The row is bound off screen: lay its strip out as the list would.
        likes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        likes.layout(0, 0, 1000, 400);
        long liked = ((JsonObject) likes.getChildAt(0).findViewById(R.id.btn_like).getTag()).get("ID").getAsLong();
        // Five other cars, neither the liked one nor the shown one, are added. Liking the strip's
        // first car makes six and shows the undo snack bar.
        for (JsonObject c : others(5, liked, detail.carInfo.get("ID").getAsLong())) {
            AppConfig.addCarFavorites(c);
        }
        likes.getChildAt(0).findViewById(R.id.btn_like).performClick();
        assertEquals(6, AppConfig.getCarFavorites().size());
        assertNotNull(snack(infoPage, R.string.Favorite_undotip));

        // A seventh favourite is refused: the box stays unchecked, the count stays six and the
        // edit snack bar shows.
        fav.performClick();
        assertFalse(fav.isChecked());
        assertEquals(6, AppConfig.getCarFavorites().size());
        // The receiver is registered before the edit button is tapped so the broadcast is caught.
        // The wait needs both the finish and exactly one broadcast.
        List<String> sent = broadcasts(BroadcastManager.MYGARAGE_FAV_TAB);
        snack(detail.getWindow().getDecorView(), R.string.Favorite_edittip).findViewById(R.id.snackButton).performClick();
        TestEnv.waitFor(() -> detail.isFinishing() && sent.size() == 1);
    }

    @Test
    public void compareStopsAtFourWithTheEditBar() {
        CarDetailActivity detail = open(car(1, 0));
        View screen = detail.getWindow().getDecorView();
        CheckBox compare = detail.findViewById(R.id.btn_compare);
        List<JsonObject> others = others(4, detail.carInfo.get("ID").getAsLong());
        // The database outlives a test (the helpers are app-wide singletons): start empty.
        AppConfig.getCarComparess().forEach(AppConfig::removeCompare);
        for (int i = 0; i < 3; i++) {
            AppConfig.addCarCompare(others.get(i));
        }
        compare.performClick();
        assertTrue(compare.isChecked());
        assertEquals(4, AppConfig.getCarComparess().size());
        snack(screen, R.string.Compare_undotip).findViewById(R.id.snackButton).performClick();
        assertFalse(compare.isChecked());
        assertEquals(3, AppConfig.getCarComparess().size());
        // Once another car brings the list back to four, the tap is refused and the box stays
        // unchecked.
        AppConfig.addCarCompare(others.get(3));
        compare.performClick();
        assertFalse(compare.isChecked());
        List<String> sent = broadcasts(BroadcastManager.MYGARAGE_COMPARE_TAB);
        snack(screen, R.string.Compare_edittip).findViewById(R.id.snackButton).performClick();
        TestEnv.waitFor(() -> detail.isFinishing() && sent.size() == 1);
    }

    @Test
    public void contactCallsTheDealerMailsThroughTheServerAndTexts() {
        CarDetailActivity detail = open(car(1, 0));
        // Item 0 is Call. The dialog names the dealer's phone, and its right button starts
        // ACTION_CALL with a tel: URI of digits only.
        contact(detail, 0);
        ECAlertDialog call = (ECAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(call.getTitle().getText().toString().endsWith("604-555-0111"));
        call.findViewById(R.id.ec_dialog_btn_right).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:6045550111", dial.getDataString());

        // Item 2 starts a text message to the dealer's other number through an smsto: URI.
        contact(detail, 2);
        assertEquals("smsto:6045550100", shadowOf(detail).getNextStartedActivity().getDataString());

        contact(detail, 1);
        Intent toMail = shadowOf(detail).getNextStartedActivity();
        SendEmailActivity form = Robolectric.buildActivity(SendEmailActivity.class, toMail).setup().get();
        TextView email = form.findViewById(R.id.emailField);
        TextView name = form.findViewById(R.id.userNameField);
        // Moving focus off an address without a dot after the @ shows the mail warning, and
        // sending while it is invalid keeps the form open.
        email.requestFocus();
        email.setText("jane@mail");
        name.requestFocus();
        assertEquals(View.VISIBLE, form.findViewById(R.id.emailWarm).getVisibility());
        assertEquals(getString(R.string.SendEmail_yourmailwarm), text(form, R.id.emailWarm));
        name.setText("Jane");
        email.requestFocus();
        form.getTopBarView().getRightText().performClick();
        assertFalse(form.isFinishing());
        email.setText("jane@mail.example");
        // With a valid address but no message, the form asks through a dialog, and the right
        // button finishes the form.
        form.findViewById(R.id.contentField).requestFocus();
        form.getTopBarView().getRightText().performClick();
        ECAlertDialog empty = (ECAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.SendEmail_emptymessage), empty.getTitle().getText().toString());
        empty.findViewById(R.id.ec_dialog_btn_right).performClick();
        assertTrue(form.isFinishing());
        // The mail count is taken before the result is passed back, so the mail at that index is
        // the one this test posted. It carries the form's address and name and the car's ID.
        int before = TestEnv.server().mails().size();
        shadowOf(detail).receiveResult(toMail, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        TestEnv.waitFor(() -> getString(R.string.Tip_Posted).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject mail = TestEnv.server().mails().get(before);
        assertEquals("jane@mail.example", mail.get("email").getAsString());
        assertEquals("Jane", mail.get("name").getAsString());
        assertEquals(detail.carInfo.get("ID").getAsString(), mail.get("post_id").getAsString());
    }

    @Test
    public void callFallsBackToTheMobileThenToAToast() {
        // Seller 3's car has only a mobile number, which the call dialog falls back to. Seller 4's
        // car has no number, so only a toast shows.
        CarDetailActivity mobileOnly = open(car(3, 0));
        contact(mobileOnly, 0);
        assertTrue(((ECAlertDialog) ShadowDialog.getLatestDialog()).getTitle().getText().toString().endsWith("416-555-0133"));
        CarDetailActivity none = open(car(4, 0));
        contact(none, 0);
        TestEnv.waitFor(() -> getString(R.string.UserInfo_Phone_null).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewAsksForTextThenTopsTheReviewsTab() {
        CarDetailActivity detail = open(car(1, 0));
        ListView reviews = page(detail, 2).findViewById(R.id.sv);
        int before = detail.carInfo.getAsJsonArray("comments").size();
        // For this car the contact button is hidden, and writing a review first asks for login.
        assertEquals(View.GONE, detail.findViewById(R.id.contactBtn).getVisibility());
        detail.findViewById(R.id.reviewBtn).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login("jordan", "secret1");
        detail.findViewById(R.id.reviewBtn).performClick();
        Intent toReview = shadowOf(detail).getNextStartedActivity();
        WriteReviewActivity write = Robolectric.buildActivity(WriteReviewActivity.class, toReview).setup().get();
        assertEquals("2019 Toyota Corolla", text(write, R.id.tvTitle));
        // An empty review opens the PleaseWrite dialog and keeps the screen open; with text it
        // finishes and returns its result.
        write.getTopBarView().getRightText().performClick();
        assertFalse(write.isFinishing());
        ECAlertDialog ask = (ECAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.UserInfo_PleaseWrite), ((TextView) ask.findViewById(R.id.ec_dialog_message)).getText().toString());
        ((TextView) write.findViewById(R.id.contentField)).setText("Clean and quick to reply.");
        write.getTopBarView().getRightText().performClick();
        assertTrue(write.isFinishing());
        shadowOf(detail).receiveResult(toReview, Activity.RESULT_OK, shadowOf(write).getResultIntent());
        // After the result, the list grows by two rows and the title count by one, and the new
        // review is placed first, below the title row.
        TestEnv.waitFor(() -> reviews.getAdapter().getCount() == before + 2);
        assertEquals(reviewsTitle(before + 1), text(row(reviews, 0), R.id.title));
        assertEquals("Clean and quick to reply.", text(row(reviews, 1), R.id.text));
        assertTrue(text(row(reviews, 1), R.id.title).startsWith("by Jordan "));
    }

    @Test
    public void mapShowsTheDealerMarkerAndHandsTheDealerBack() {
        CarDetailActivity detail = open(car(1, 0));
        ListView seller = page(detail, 3).findViewById(android.R.id.list);
        // The map row is at position 2 of the seller list, and the dealer JSON travels to
        // MapActivity in the dealerInfo extra.
        row(seller, 2).findViewById(R.id.mapLy).performClick();
        Intent toMap = shadowOf(detail).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        assertEquals("North Shore Auto", text(map, R.id.title));
        assertEquals("2019 Toyota Corolla", text(map, R.id.top_title));
        GoogleMap google = googleMap(map);
        LatLng at = google.getMarkers().get(0).getPosition();
        // The marker sits at the dealer's coordinates and the camera is at zoom 16. The same
        // values build the geo: URI the toMap button opens.
        assertEquals(49.3251, at.latitude, 1e-9);
        assertEquals(-123.1377, at.longitude, 1e-9);
        assertEquals(16f, google.getCamera().zoom, 0f);
        map.findViewById(R.id.toMap).performClick();
        assertEquals("geo:49.3251,-123.1377?z=16", shadowOf(map).getNextStartedActivity().getDataString());
        // Back returns the dealer JSON as the result.
        map.findViewById(R.id.btn_back).performClick();
        assertTrue(shadowOf(map).getResultIntent().getStringExtra("dealerInfo").contains("North Shore Auto"));

        // Changing the latitude to a non-number leaves the map with no marker.
        toMap.putExtra("dealerInfo", toMap.getStringExtra("dealerInfo").replace("49.3251", "north"));
        MapActivity bad = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        assertTrue(googleMap(bad).getMarkers().isEmpty());
    }

    @Test
    public void mapOfACarWithANullTitleShowsABlankTitle() {
        JsonObject car = car(1, 0);
        // A JSON null title reaches the map as an empty title.
        car.add("post_title", JsonNull.INSTANCE);
        CarDetailActivity detail = open(car);
        ListView seller = page(detail, 3).findViewById(android.R.id.list);
        row(seller, 2).findViewById(R.id.mapLy).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("", text(map, R.id.top_title));
    }

    private static GoogleMap googleMap(MapActivity map) {
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        // The first wait lets the map fragment attach; the callback then fills the reference, and
        // the second wait returns once it is set.
        TestEnv.waitFor(() -> true);
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(google::set);
        TestEnv.waitFor(() -> google.get() != null);
        return google.get();
    }

    /** The snack bar that shows the message, once it has come in. */
    private static View snack(View root, int message) {
        // The search is repeated every 100 ms until the message appears. The text view's parent is
        // the bar that holds snackButton, and only the first match is used.
        ArrayList<View> found = new ArrayList<>();
        TestEnv.waitFor(Duration.ofMillis(100), () -> {
            root.findViewsWithText(found, getString(message), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        return (View) found.get(0).getParent();
    }

    private static boolean allGone(ViewGroup root, int id) {
        // Each pager child is checked in turn; a page without the view counts as gone.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    private static void contact(CarDetailActivity detail, int item) {
        detail.findViewById(R.id.contactBtn).performClick();
        String[] labels = {getString(R.string.UserInfo_Conatct_Call), getString(R.string.UserInfo_Email),
                getString(R.string.UserInfo_Message)};
        ArrayList<View> found = new ArrayList<>();
        // The label is searched under the content view, and the last view found is clicked. Item
        // indexes follow the labels array: 0 call, 1 email, 2 message.
        detail.findViewById(android.R.id.content).findViewsWithText(found, labels[item], View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        TestEnv.waitFor(() -> true);
    }

    private static List<String> broadcasts(String action) {
        // The returned list fills as broadcasts arrive, so callers must register before the action
        // that sends one.
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    private static void login(String name, String password) {
        // This logs in through HttpClient and sets the user in App directly, with no screens and
        // no saved password.
        LoginResult login = TestEnv.send((ok, err) -> HttpClient.getInstance().login("t", name, password, ok, err));
        App.getInstance().setUserInfo(login.getUser_info());
    }

    private static RecyclerView strip(View row) {
        return row.findViewById(R.id.recyclerview);
    }

    private static String getString(int id) {
        return App.getInstance().getString(id);
    }

    private static View page(CarDetailActivity detail, int index) {
        ViewPager pager = detail.findViewById(R.id.pager);
        // The move is made without animation and followed by a wait. The adapter's getItem is
        // assumed to return the attached fragment whose view is read.
        pager.setCurrentItem(index, false);
        TestEnv.waitFor(() -> true);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Binds the list row at position through the screen's own adapter. */
    private static View row(ListView list, int position) {
        // A null convertView builds a fresh row each call, so a row fetched earlier does not
        // update; tests call row again after a change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private CarDetailActivity open(JsonObject car) {
        // The car is passed as a JSON string. The pager adapter is set later than setup, so the
        // method waits for it.
        Intent intent = new Intent().putExtra("car", car.toString());
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        return detail;
    }

    /** The index-th car of the given seller in the recent list, as the lists hand it on. */
    private JsonObject car(int userId, int index) {
        // The index counts only this seller's cars, in list order; an index past their number
        // throws.
        return mine(userId).get(index);
    }

    private List<JsonObject> mine(int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : cars) {
            if (c.get("user_id").getAsInt() == userId) {
                mine.add(c);
            }
        }
        return mine;
    }

    private static String reviewsTitle(int count) {
        return getString(R.string.CarBaseInfo_REVIEWS) + "(" + count + ")";
    }

    /** The first n recent cars but the ones named. */
    private List<JsonObject> others(int n, long... not) {
        // Takes cars in list order, skipping the given IDs, until n are taken. For example,
        // others(4, id) on ten cars returns the first four whose ID differs. A short list gives
        // fewer.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cars) {
            if (list.size() < n && Arrays.stream(not).noneMatch(id -> id == c.get("ID").getAsLong())) {
                list.add(c);
            }
        }
        return list;
    }

}
