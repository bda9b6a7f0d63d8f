package com.lorritix.autoapp.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.PostAdResult;
import com.lorritix.autoapp.dataModel.PostPhotoEntity;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpClient through App's request queue against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarSiteApiTest {

    private static final String TAG = "test";
    private static int users;

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void registerLoginWrongPasswordAndTakenName() {
        String name = "buyer" + (++users) + System.nanoTime() % 100000;
        JsonObject reg = TestEnv.send((ok, err) -> client().register(TAG, name + "@mail.example", name, "pw123456", 1, 0, ok, err));
        assertTrue(reg.toString(), reg.has("succeed"));

        LoginResult login = TestEnv.send((ok, err) -> client().login(TAG, name, "pw123456", ok, err));
        assertTrue(login.getLoginstatus());
        assertEquals(name, login.getUser_info().getUser_name());
        assertEquals(name + "@mail.example", login.getUser_info().getUser_email());

        LoginResult wrong = TestEnv.send((ok, err) -> client().login(TAG, name, "nope", ok, err));
        assertFalse(wrong.getLoginstatus());
        assertFalse(wrong.getError_info().isEmpty());

        JsonObject taken = TestEnv.send((ok, err) -> client().validateUserName(TAG, name.toUpperCase(), ok, err));
        assertFalse(errorMessage(taken).isEmpty());
        JsonObject again = TestEnv.send((ok, err) -> client().register(TAG, "other@mail.example", name, "pw123456", 1, 0, ok, err));
        assertFalse(errorMessage(again).isEmpty());
    }

    @Test
    public void postedCarShowsInRecentAndInSearchByMakeAndPrice() {
        UserInfo user = newUser();
        CarSearchOptions options = TestEnv.send((ok, err) -> client().reqAdvancedSearchOptions(TAG, null, ok, err));
        AppConfig.setCarSearchOptions(options);
        int id = postCar(user, "", "", "23456");

        RequestPageParam page = new RequestPageParam();
        page.setPageSize(5);
        page.setPageIndex(1);
        JsonObject recent = TestEnv.send((ok, err) -> client().reqRecentCars(TAG, page, ok, err));
        assertTrue(ids(recent.get("cars_list")).contains(id));

        RequestAdvancedSearchParam search = new RequestAdvancedSearchParam();
        search.setCarMake(3);
        search.setCondition("Used");
        search.setCarPriceLow(20001);
        search.setCarPriceHigh(30000);
        JsonObject found = TestEnv.send((ok, err) -> client().reqAdvancedCarList(TAG, search, ok, err));
        assertTrue(ids(found.get("advancedlist")).contains(id));

        search.setCarPriceHigh(23455);
        JsonObject cheaper = TestEnv.send((ok, err) -> client().reqAdvancedCarList(TAG, search, ok, err));
        assertFalse(ids(cheaper.get("advancedlist")).contains(id));
    }

    @Test
    public void featuredThenSoldChangeWhatLoginReports() {
        UserInfo user = newUser();
        int id = postCar(user, "", "", "9999");

        JsonObject featured = TestEnv.send((ok, err) -> client().setCarFeature(TAG, user.getUser_id(), id, 1, ok, err));
        assertEquals(131, featured.getAsJsonObject("succeed").get("code").getAsInt());
        UserInfo after = relogin(user);
        assertEquals(1, (int) after.getUser_cars_numbers().getFeatured_cars_number());
        assertEquals(1, (int) after.getUser_published_cars().getUsercars_featured_number());

        JsonObject sold = TestEnv.send((ok, err) -> client().setCarSold(TAG, user.getUser_id(), id, 1, ok, err));
        assertEquals(133, sold.getAsJsonObject("succeed").get("code").getAsInt());
        after = relogin(user);
        assertEquals(1, (int) after.getUser_published_cars().getUsercars_sold_number());
        assertEquals(0, (int) after.getUser_cars_numbers().getFeatured_cars_number());
        assertEquals("1", after.getUser_published_cars().getUsercars_list().get(0)
                .getAsJsonObject("data").get("car_is_sold").getAsString());
    }

    @Test
    public void uploadedPhotoIsServedAndBelongsToThePostedCar() throws Exception {
        UserInfo user = newUser();
        String hash = TestEnv.<JsonObject>send((ok, err) -> client().getPhoto_set_hash(TAG, ok, err))
                .get("photo_set_hash").getAsString();
        byte[] bytes = "not really a jpeg".getBytes();
        File file = File.createTempFile("front", ".jpg");
        Files.write(file.toPath(), bytes);
        Map<String, String> params = new HashMap<>();
        params.put("photo_set_hash", hash);
        params.put("is_new_car", "1");
        params.put("filename", "front.jpg");

        PostAdResult up = TestEnv.send((ok, err) -> client().upLoadPhoto(TAG, user.getUser_id(), params, file, ok, err));
        assertEquals(144, (int) up.getSucceed().getCode());
        List<PostPhotoEntity> files = up.getSucceed().getResponse().getFiles();
        PostPhotoEntity photo = files.get(files.size() - 1);
        assertTrue(photo.getUrl().startsWith(TestEnv.server().getBaseUrl()));
        try (InputStream in = new URL(photo.getUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        int id = postCar(user, up.getSucceed().getPhoto_set_hash(), photo.getName(), "15000");
        JsonObject info = TestEnv.send((ok, err) -> client().getPostCarInfo(TAG, user.getUser_id(), id, ok, err));
        JsonObject car = info.getAsJsonArray("user_post_car_info").get(0).getAsJsonObject();
        assertEquals(photo.getUrl(), car.getAsJsonArray("photos_main").get(0).getAsString());
    }

    private static HttpClient client() {
        return HttpClient.getInstance();
    }


    private static String errorMessage(JsonObject reply) {
        return reply.getAsJsonObject("errors").get("message").getAsString();
    }

    private static List<Integer> ids(JsonElement list) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement car : list.getAsJsonArray()) {
            ids.add(car.getAsJsonObject().get("ID").getAsInt());
        }
        return ids;
    }

    private UserInfo newUser() {
        String name = "seller" + (++users) + System.nanoTime() % 100000;
        TestEnv.send((ok, err) -> client().register(TAG, name + "@mail.example", name, "pw123456", 1, 1, ok, err));
        return TestEnv.<LoginResult>send((ok, err) -> client().login(TAG, name, "pw123456", ok, err)).getUser_info();
    }

    private UserInfo relogin(UserInfo user) {
        return TestEnv.<LoginResult>send((ok, err) -> client().login(TAG, user.getUser_name(), "pw123456", ok, err))
                .getUser_info();
    }

    /** Posts a used 2018 Ford Mustang the way PostAdActivity builds the body; returns its id. */
    private int postCar(UserInfo user, String hash, String cover, String price) {
        Map<String, Object> car = new HashMap<>();
        car.put("post_title", "");
        car.put("car_description", Collections.singletonMap("desc", "Test car"));
        car.put("car_cover_image", cover);
        car.put("car_carlocation", Arrays.asList("1", "2", "3"));
        car.put("cars_videos", new ArrayList<>());
        car.put("photo_set_hash", hash);
        car.put("car_state", "Used");
        car.put("car_taxonomies", Collections.singletonMap("carproducer", Arrays.asList(3, 33)));
        car.put("car_price", price);
        car.put("car_year", "2018");
        car.put("car_mileage", "40000");
        car.put("car_transmission", "Manual");
        car.put("car_fuel_type", "Gasoline");
        car.put("car_body", "Coupe");
        car.put("car_doors_count", 2);
        car.put("car_owner_number", 0);
        car.put("tmm_advanced", new HashMap<>());
        JsonObject reply = TestEnv.send((ok, err) -> client().postUserCar(TAG, user.getUser_id(), car, ok, err));
        return reply.getAsJsonObject("succeed").get("post_id").getAsInt();
    }
}
