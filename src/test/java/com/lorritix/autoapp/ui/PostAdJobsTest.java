/*
 * Exercises the post-ad editor, the garage's edit flow and the multi-image chooser under
 * Robolectric, against the server from TestEnv.server() and a fake MediaStore. setUp registers the
 * Gallery content provider under the "media" authority and writes three blank PNGs whose paths it
 * serves, so the chooser has real files to pick. Most tests log in through LoginRegisterActivity
 * after loading search options into AppConfig, then step PostAdActivity through its pages by
 * clicking saveBtn and waiting for the next page's views or fragments ("photoFragment",
 * "detailInfoFragment") to appear. started drains the application's queue of launched activities
 * to build the next screen by hand, and send/get call the server over HTTP directly to seed cars
 * and check what the app stored. Gallery.paths is static state shared by setUp, the provider and
 * the assertions that compare chosen paths.
 */
package com.lorritix.autoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.PostCarPhotoEntity;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.fragment.MyCarFragment;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** The post-ad editor (J44, J42's editor half) and the gallery picker (J45). */
@RunWith(RobolectricTestRunner.class)
public class PostAdJobsTest {

    /**
     * A 50 ms step given to TestEnv.waitFor for screen changes that follow clicks and requests.
     */
    private static final Duration FRAME = Duration.ofMillis(50);

    @Before
    public void setUp() {
        TestEnv.freshProcess();
        TestEnv.server();
        // "media" is the MediaStore authority, so the chooser's MediaStore queries reach
        // Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The order matters: the chooser tests assert results by index into these paths.
        Gallery.paths = new String[]{image("a.png"), image("b.png"), image("c.png")};
    }

    @Test
    public void postNewAdWithGalleryAndCameraPhotos() {
        logIn("northshore", "dealer123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The click only records the launch; the editor is then built by hand from the recorded
        // intent.
        main.findViewById(R.id.tabText3).performClick();
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, started(PostAdActivity.class)).setup().get();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.priceField) != null);
        // Required markers follow getPostRequiredFeatrue: make is required, the VIN is not.
        assertEquals(View.VISIBLE, post.findViewById(R.id.makeFlag).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.vinFlag).getVisibility());
        // Each of these six pickers gets its first option, enough to fill step 1 except the price.
        for (int panel : new int[]{R.id.vehicleStatusLayout, R.id.typeLayout, R.id.makeLayout, R.id.carMakeModelLayout,
                R.id.transmissionLayout, R.id.fuelTypeLayout}) {
            pick(post.findViewById(panel), 0);
        }
        ((EditText) post.findViewById(R.id.yearField)).setText("2019");
        ((EditText) post.findViewById(R.id.kmField)).setText("42000");
        // Harmless mistake: "Save and Next" with no price stays on step 1.
        post.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(FRAME, () -> true);
        // A tag still 0 on tab2 together with a visible price field shows the editor did not
        // advance.
        assertEquals(0, post.findViewById(R.id.tab2).getTag());
        assertTrue(post.findViewById(R.id.priceField).isShown());
        ((EditText) post.findViewById(R.id.priceField)).setText("19990");
        post.findViewById(R.id.saveBtn).performClick();

        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.general_show) != null);
        row(post, "All-wheel drive").performClick();
        pick(post.findViewById(R.id.safety_show), 0);
        post.findViewById(R.id.saveBtn).performClick();

        TestEnv.waitFor(FRAME, () -> fragmentView(post, "photoFragment") != null);
        GridView grid = fragmentView(post, "photoFragment").findViewById(R.id.sv);
        // Position 0 is the only tile before any photo is added, and clicking it opens the
        // choose/take dialog.
        grid.performItemClick(null, 0, 0);
        text(post, post.getString(R.string.Carame_ChoosePhoto)).performClick();
        Intent choose = started(MutilImageChooserActivity.class);
        // An empty ad may receive up to 20 photos from the chooser.
        assertEquals(20, choose.getIntExtra("max_select", 0));
        MutilImageChooserActivity chooser = Robolectric.buildActivity(MutilImageChooserActivity.class, choose).setup().get();
        GridView images = TestEnv.find(chooser.findViewById(R.id.container), GridView.class);
        images.performItemClick(null, 0, 0);
        // Selects the first and third gallery images, so two photos come back.
        images.performItemClick(null, 2, 2);
        chooser.getTopBarView().getRightText().performClick();
        shadowOf(post).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Three entries are the two chosen photos plus the add tile.
        TestEnv.waitFor(FRAME, () -> post.getPhotoList().size() == 3);

        // Position 2 is now the add tile, after the two photos.
        grid.performItemClick(null, 2, 2);
        text(post, post.getString(R.string.Carame_TakePhoto)).performClick();
        // null asks for an intent with no component, which is the camera request.
        Intent camera = started(null);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moves a fresh PNG to the EXTRA_OUTPUT path, as a camera would write its shot there.
        assertTrue(new File(image("shot.png")).renameTo(new File(output.getPath())));
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Four entries are three photos plus the add tile; the grid must show them all before a
        // child is deleted.
        TestEnv.waitFor(FRAME, () -> post.getPhotoList().size() == 4 && grid.getChildCount() == 4);
        grid.getChildAt(0).findViewById(R.id.btn_del).performClick();
        // The dialog's right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        // Two photos remain beside the add tile, which matches the two photos_main entries checked
        // below.
        assertEquals(3, post.getPhotoList().size());

        post.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.btn_post) != null);
        // btn_post appears on the last step; clicking it before saveBtn submits the ad.
        post.findViewById(R.id.btn_post).performClick();
        post.findViewById(R.id.saveBtn).performClick();
        Intent success = started(PostAdSuccessActivity.class);
        PostAdSuccessActivity done = Robolectric.buildActivity(PostAdSuccessActivity.class, success).setup().get();
        // viewBtn opens CarDetailActivity with the stored car as JSON in the "car" extra.
        done.findViewById(R.id.viewBtn).performClick();
        JsonObject car = JsonParser.parseString(started(CarDetailActivity.class).getStringExtra("car")).getAsJsonObject();
        int id = success.getIntExtra("post_id", -1);
        assertEquals(id, car.get("ID").getAsInt());
        assertEquals("19990", car.getAsJsonObject("data").get("car_price").getAsString());
        // The ticked All-wheel drive row is stored as "1" under Powertrain in the advanced data.
        assertEquals("1", car.getAsJsonObject("data").getAsJsonObject("advanced").getAsJsonObject("Powertrain").get("All-wheel drive").getAsString());
        // Both photos went up in the set getPhoto_set_hash gave; the first is the cover.
        assertEquals(2, car.getAsJsonArray("photos_main").size());
        PostCarPhotoEntity first = post.getPhotoList().get(0);
        assertEquals(first.getPhoto_set_hash(), car.getAsJsonObject("data").get("photo_set_hash").getAsString());
        assertEquals(first.getName(), car.getAsJsonObject("data").get("car_cover_image").getAsString());
        // The newest car listed by the server is the one just posted.
        assertEquals(id, get("/wp-json/cars/getrecent/posts_per_page/1/paged/1").getAsJsonArray("cars_list")
                .get(0).getAsJsonObject().get("ID").getAsInt());
        shadowOf(post).receiveResult(success, shadowOf(done).getResultCode(), null);
        // Handing the success screen's result back makes the editor finish itself.
        assertTrue(post.isFinishing());
    }

    @Test
    public void editMyCarAndSave() {
        // A car of its own, so the seed cars stay as they are for other tests.
        int mine = send("/wp-json/cars/postusercar/user_id/2", "{\"car_state\":\"Used\",\"car_body\":\"Pickup\",\"car_price\":\"31000\","
                + "\"car_taxonomies\":{\"carproducer\":[3,32]},\"car_year\":\"2018\",\"car_mileage\":\"90000\","
                + "\"car_transmission\":\"Automatic\",\"car_fuel_type\":\"Gasoline\",\"car_carlocation\":[\"1\",\"2\",\"4\"],\"car_owner_number\":\"5\"}")
                .getAsJsonObject("succeed").get("post_id").getAsInt();
        logIn("fraserauto", "dealer123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tabText5).performClick();
        View garage = main.getSupportFragmentManager().findFragmentByTag("tag5").getView();
        TestEnv.waitFor(FRAME, () -> garage.findViewById(R.id.tabs) != null);
        ((ViewGroup) garage.findViewById(R.id.tabs)).getChildAt(2).performClick();
        TestEnv.waitFor(FRAME, () -> myCars(main.getSupportFragmentManager().getFragments()) != null);
        ListView list = myCars(main.getSupportFragmentManager().getFragments()).getView().findViewById(R.id.sv);
        TestEnv.waitFor(FRAME, () -> list.getChildCount() > 1);
        // The row at child 1 is the car to edit; its edit button launches the editor with that
        // car.
        list.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, started(PostAdActivity.class)).setup().get();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.priceField) != null);
        EditText price = post.findViewById(R.id.priceField);
        assertEquals("31000", price.getText().toString());
        assertEquals("Ford", ((TextView) post.findViewById(R.id.make)).getText().toString());
        assertEquals("F-150", ((TextView) post.findViewById(R.id.makeModel)).getText().toString());
        price.setText("37500");
        // Three saves move from step 1 through to the last step, waiting after each one.
        for (int step = 1; step <= 3; step++) {
            post.findViewById(R.id.saveBtn).performClick();
            TestEnv.waitFor(FRAME, () -> true);
        }
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.btn_post) != null);
        post.findViewById(R.id.saveBtn).performClick();
        // Saved in place (saveUserCar), not posted anew.
        assertEquals(mine, started(PostAdSuccessActivity.class).getIntExtra("post_id", -1));
        JsonObject car = get("/wp-json/getpostcarinfo/user_id/2/post_id/" + mine)
                .getAsJsonArray("user_post_car_info").get(0).getAsJsonObject();
        assertEquals("37500", car.getAsJsonObject("data").get("car_price").getAsString());
        // car_owner_number is not edited on screen, yet it survives the save unchanged as "5".
        assertEquals("5", car.getAsJsonObject("data").get("car_owner_number").getAsString());
        assertEquals("F-150", car.getAsJsonObject("data").getAsJsonArray("car_producer_data").get(0).getAsJsonObject()
                .getAsJsonArray("childs").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void galleryPickerSingleAndMultiMode() {
        Intent single = new Intent(App.getInstance(), MutilImageChooserActivity.class).putExtra("max_select", 1);
        MutilImageChooserActivity chooser = Robolectric.buildActivity(MutilImageChooserActivity.class, single).setup().get();
        // With max_select 1, one tap returns that image at once and finishes.
        TestEnv.find(chooser.findViewById(R.id.container), GridView.class).performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        assertEquals(Gallery.paths[1], shadowOf(chooser).getResultIntent().getStringExtra("select_images"));

        Intent multi = new Intent(App.getInstance(), MutilImageChooserActivity.class).putExtra("max_select", 2);
        chooser = Robolectric.buildActivity(MutilImageChooserActivity.class, multi).setup().get();
        GridView grid = TestEnv.find(chooser.findViewById(R.id.container), GridView.class);
        chooser.getTopBarView().getRightText().performClick();
        // Confirming with nothing selected keeps the chooser open.
        assertFalse(chooser.isFinishing());
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        assertFalse(chooser.isFinishing());
        chooser.getTopBarView().getRightText().performClick();
        assertTrue(chooser.isFinishing());
        // Paths come back comma-joined in tap order (2 then 0), not gallery order.
        assertEquals(Gallery.paths[2] + "," + Gallery.paths[0], shadowOf(chooser).getResultIntent().getStringExtra("select_images"));
    }

    /** The three slips mended in phase one, on an edited ad with a model, detail groups and 19 photos. */
    @Test
    public void editedAdKeepsModelGroupsAndOneAddTile() {
        logIn("jordan", "secret1");
        AtomicReference<PostRequiredModel> required = new AtomicReference<>();
        // The editor reads required-field rules from AppConfig, so they are fetched and saved
        // first, as an opened app would have them.
        HttpClient.getInstance().getPostRequiredFeatrue("test", r -> required.set((PostRequiredModel) r), e -> { });
        TestEnv.waitFor(() -> required.get() != null);
        AppConfig.savePostRequiredFeature(required.get());
        // 19 photo entries cycling through the three gallery paths (i % 3).
        String photos = IntStream.range(0, 19).mapToObj(i -> "{\"photoPath\":\"" + Gallery.paths[i % 3] + "\"}")
                .collect(Collectors.joining(","));
        String ad = "{\"car_state\":\"Used\",\"car_body\":\"Pickup\",\"carproducer\":[3,32],\"car_price\":\"100\","
                + "\"car_year\":\"2020\",\"car_mileage\":\"1\",\"car_transmission\":\"Manual\",\"car_fuel_type\":\"Diesel\","
                + "\"car_carlocation\":[\"1\",\"2\",\"4\"],\"Powertrain\":{\"All-wheel drive\":\"1\"},"
                + "\"bodyexterior\":{\"Tow hitch\":\"1\"},\"photoArr\":[" + photos + "]}";
        // A "post_ad" extra holding the ad JSON opens the editor on an existing ad.
        Intent edit = new Intent(App.getInstance(), PostAdActivity.class).putExtra("post_ad", ad);
        PostAdActivity post = Robolectric.buildActivity(PostAdActivity.class, edit).setup().get();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.priceField) != null);
        // A re-picked model replaces the first: [make, model].
        pick(post.findViewById(R.id.carMakeModelLayout), 0);
        // Option 0 of the model picker is model 31; it replaces 32, so the list stays [make,
        // model] with two entries.
        assertEquals(List.of(3, 31), post.getPostCarEntity().getCarproducer());

        post.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.general_show) != null);
        // Each detail group shows its own options.
        assertTrue(((CheckBox) row(post, "All-wheel drive").findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(post, "Tow hitch").findViewById(R.id.checkbox)).isChecked());

        post.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(FRAME, () -> fragmentView(post, "photoFragment") != null);
        GridView grid = fragmentView(post, "photoFragment").findViewById(R.id.sv);
        TestEnv.waitFor(FRAME, () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ec_dialog_btn_right).performClick();
        // 18 photos and a single add tile.
        assertEquals(19, post.getPhotoList().size());
        // Exactly one entry is the add tile, whatever the photo count.
        assertEquals(1, post.getPhotoList().stream().filter(PostCarPhotoEntity::isUploadPhoto).count());
    }

    @Test
    public void leavingStepTwoBeforeItsOptionsArriveKeepsTheAppRunning() throws Exception {
        logIn("jordan", "secret1");
        AtomicReference<PostRequiredModel> required = new AtomicReference<>();
        HttpClient.getInstance().getPostRequiredFeatrue("test", r -> required.set((PostRequiredModel) r), e -> { });
        TestEnv.waitFor(() -> required.get() != null);
        AppConfig.savePostRequiredFeature(required.get());
        // The cached options lack the advanced ones, so step 2 asks the server for them.
        AppConfig.getCarSearchOptions().setAdvanced_options(null);
        String ad = "{\"car_state\":\"Used\",\"car_body\":\"Pickup\",\"carproducer\":[3,31],\"car_price\":\"100\","
                + "\"car_year\":\"2020\",\"car_mileage\":\"1\",\"car_transmission\":\"Manual\",\"car_fuel_type\":\"Diesel\","
                + "\"car_carlocation\":[\"1\",\"2\",\"4\"]}";
        ActivityController<PostAdActivity> controller = Robolectric.buildActivity(PostAdActivity.class,
                new Intent(App.getInstance(), PostAdActivity.class).putExtra("post_ad", ad)).setup();
        PostAdActivity post = controller.get();
        TestEnv.waitFor(FRAME, () -> post.findViewById(R.id.priceField) != null);
        // Fetched from the real server before the app is redirected, so the slow server can return
        // the same body.
        byte[] options = get("/wp-json/caradvancedsearch/getoptions").toString().getBytes(StandardCharsets.UTF_8);
        // Released only after the editor is destroyed, which is when the slow server may answer.
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below for the server URL.
        try (ServerSocket slow = new ServerSocket(0)) {
            // A server that answers only once the user has left.
            Thread answer = new Thread(() -> {
                try (Socket socket = slow.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads the request headers up to the blank line that ends them; the body is
                    // not needed.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    left.await();
                    // Writes a minimal HTTP/1.1 reply with an exact Content-Length and a closed
                    // connection, so the client reads the body in full.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + options.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    socket.getOutputStream().write(options);
                } catch (IOException | InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            answer.start();
            // From here on the app's requests go to the slow server.
            System.setProperty("autoapp.server", "http://127.0.0.1:" + slow.getLocalPort());
            // Moving to step 2 starts the options request that the slow server holds.
            post.findViewById(R.id.saveBtn).performClick();
            TestEnv.waitFor(FRAME, () -> fragmentView(post, "detailInfoFragment") != null);
            post.findViewById(R.id.text_left).performClick();
            // The editor is gone before any reply arrives.
            controller.pause().stop().destroy();
            left.countDown();
            answer.join();
            // The test passes only if the late reply is still stored into AppConfig after the
            // screen was destroyed.
            TestEnv.waitFor(() -> AppConfig.getCarSearchOptions().getAdvanced_options() != null);
        }
    }

    /** Logs in through the app's login screen after loading the search options, as the launcher does. */
    private static void logIn(String name, String password) {
        AtomicReference<CarSearchOptions> options = new AtomicReference<>();
        // Search options are loaded and saved before login because other screens read them from
        // AppConfig.
        HttpClient.getInstance().reqAdvancedSearchOptions("test", null, r -> options.set((CarSearchOptions) r), e -> { });
        TestEnv.waitFor(() -> options.get() != null);
        AppConfig.saveCarSearchOptions(options.get());
        Intent intent = new Intent(App.getInstance(), LoginRegisterActivity.class).putExtra("isLogin", true);
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.emailField)).setText(name);
        ((EditText) login.findViewById(R.id.pwdField)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        // Login is complete once the app holds user info.
        TestEnv.waitFor(() -> App.getInstance().getUserInfo() != null);
    }

    /** Waits for the next started activity of this class (null: one outside the app), skipping others. */
    private static Intent started(Class<?> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        TestEnv.waitFor(() -> {
            // Each poll pops intents from the queue until one matches; skipped intents are dropped
            // and cannot be found by a later call.
            for (Intent i; found.get() == null && (i = shadowOf(App.getInstance()).getNextStartedActivity()) != null; ) {
                String name = i.getComponent() == null ? null : i.getComponent().getClassName();
                // A null type matches only intents with no component, such as the camera request.
                if (type == null ? name == null : type.getName().equals(name)) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void pick(View panel, int position) {
        // Finds the option grid inside the panel and taps the given position.
        TestEnv.find(panel, HSGroupGrid.class).performItemClick(null, position, position);
    }

    private static View fragmentView(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // null when the fragment is absent or has no view yet, so waitFor can keep polling.
        return fragment == null ? null : fragment.getView();
    }

    private static MyCarFragment myCars(List<Fragment> fragments) {
        // Searches depth-first, descending only into added fragments, and returns the first
        // MyCarFragment that has a view.
        for (Fragment f : fragments) {
            MyCarFragment found = f instanceof MyCarFragment ? (MyCarFragment) f
                    : f.isAdded() ? myCars(f.getChildFragmentManager().getFragments()) : null;
            if (found != null && found.getView() != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown row whose label reads text. */
    private static View row(Activity activity, String text) {
        // The label's parent is the whole row, which holds the checkbox.
        return (View) text(activity, text).getParent();
    }

    private static View text(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Only shown views match, so hidden pages with the same label are skipped; children are
        // searched depth-first in order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject get(String path) {
        return send(path, null);
    }

    /** A request straight to the backend stand-in: GET, or POST of a JSON body. */
    private static JsonObject send(String path, String body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(TestEnv.server().getBaseUrl() + path).openConnection();
            // setDoOutput turns the HttpURLConnection request into a POST; without a body it stays
            // a GET.
            if (body != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                // The whole reply is read and parsed as one JSON object.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String image(String name) {
        // Writes a 64 by 48 RGB PNG (black, as a new BufferedImage is) into the app's files
        // directory, replacing any file of that name.
        File file = new File(App.getInstance().getFilesDir(), name);
        try {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file.getPath();
    }

    /** The device's images as MediaStore lists them, for the MultiImageSelectorFragment stand-in. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so setUp can fill it before or after the provider is created.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds only the path, in the first column of the projection the caller asked
            // for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Writes are not kept: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
