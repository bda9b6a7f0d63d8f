/*
 * Builds and queues every network call the app makes to its WordPress-style JSON API through one
 * shared `HttpClient` singleton. Each method formats an endpoint URL, optionally passes a
 * parameter map to `ApiParams.genAuthKey`, and serializes any request body to JSON with Gson. It
 * then wraps the URL in a GET, POST, PUT or multipart request along with a Gson instance and the
 * target response type, and hands it to `App.addRequest` under the caller's tag. Responses come
 * back asynchronously through the supplied Volley `Listener`/`ErrorListener`, so no method returns
 * data. Besides the singleton reference, the methods share no state.
 */
package com.lorritix.autoapp.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.dataModel.AdSliders;
import com.lorritix.autoapp.dataModel.AdSlidersDeserializer;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.HomeSliders;
import com.lorritix.autoapp.dataModel.HomeSlidersDeserializer;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.PostAdResult;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.dataModel.RequestSendMail;
import com.lorritix.autoapp.dataModel.RequestSocial;
import com.lorritix.autoapp.dataModel.RequestWriteReview;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The class is generic only so callers can fix the listener type; `getInstance` returns a raw
 * `HttpClient`, so `T` is unchecked and each caller's `Listener<T>` must accept whatever object
 * the chosen request type delivers (e.g. `JsonObject`, `LoginResult`, `HomeSliders`).
 */
public class HttpClient<T> {

    /**
     * Lazily created, process-wide instance; it holds no per-call data, so one instance serves
     * every caller.
     */
    private static HttpClient httpClient;

    private HttpClient() {}

    /**
     * `synchronized` makes the null check and assignment atomic, so two threads calling
     * concurrently still get the same instance rather than each creating one.
     */
    public synchronized static HttpClient getInstance() {
        if(httpClient == null) {
            httpClient = new HttpClient();
        }
        return httpClient;
    }

    public void reqAdvancedSearchOptions(String sTag, Map<String, String> params,
                                         Listener<T> listener, ErrorListener errorListener) {
        // The signing step runs only for a non-null, non-empty map; a null or empty map skips it,
        // and the request is built and queued either way.
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey("https://www.carsite.example/wp-json/caradvancedsearch/getoptions", params);
        }
        // The anonymous `TypeToken` subclass captures the full target type at runtime, which is
        // how the request knows to parse the body into `CarSearchOptions`.
        Type type = new TypeToken<CarSearchOptions>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<CarSearchOptions, T> request = new GsonGetRequest(
                "https://www.carsite.example/wp-json/caradvancedsearch/getoptions", type, gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqHomeBanner(String sTag, Map<String, String> params,
                              Listener<T> listener, ErrorListener errorListener) {
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey("https://www.carsite.example/wp-json/sliders/gethomesliders", params);
        }
        // A plain `Gson` cannot build `HomeSliders` from this endpoint's JSON on its own, so
        // `HomeSlidersDeserializer` is registered here and this `Gson` is passed into the request,
        // which parses the response with it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(HomeSliders.class, new HomeSlidersDeserializer()).create();
        Type type = new TypeToken<HomeSliders>(){}.getType();
        GsonGetRequest<HomeSliders, T> request = new GsonGetRequest(
                "https://www.carsite.example/wp-json/sliders/gethomesliders", type, gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqAd(String sTag, Map<String, String> params,
                      Listener<T> listener, ErrorListener errorListener) {
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey("https://www.carsite.example/wp-json/sliders/getadimages", params);
        }
        // Same pattern as the home banner: the custom `AdSlidersDeserializer` is registered on a
        // dedicated `Gson` that the request uses to turn the response into `AdSliders`.
        Gson gson = new GsonBuilder().registerTypeAdapter(AdSliders.class, new AdSlidersDeserializer()).create();
        Type type = new TypeToken<AdSliders>(){}.getType();
        GsonGetRequest<AdSliders, T> request = new GsonGetRequest(
                "https://www.carsite.example/wp-json/sliders/getadimages",
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }
    
    public void reqRecentFeaturedCars(String sTag, RequestPageParam pageParam, Listener<T> listener,
                                      ErrorListener errorListener) {
        // Paging is encoded in the path rather than the query string; with a page size of 10 and
        // page index 2 the URL ends in `/posts_per_page/10/paged/2`. `pageParam` must be non-null.
        String url = String.format("%s/wp-json/cars/getfeaturedrecent/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", pageParam.getPageSize(), pageParam.getPageIndex());
        // The response is left as a raw `JsonObject`, so picking out the list of cars is the
        // listener's job.
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqRecentCars(String sTag, RequestPageParam pageParam, Listener<T> listener,
                              ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/getrecent/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", pageParam.getPageSize(), pageParam.getPageIndex());
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqRecentVideos(String sTag, RequestPageParam pageParam, Listener<T> listener,
                                ErrorListener errorListener) {
        // Same paging scheme as `reqRecentNews`, but restricted by the `video-channel` category
        // segment in the path.
        String url = String.format("%s/wp-json/news/getrecent/category/video-channel/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", pageParam.getPageSize(), pageParam.getPageIndex());
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqRecentNews(String sTag, RequestPageParam pageParam, Listener<T> listener,
                              ErrorListener errorListener) {
        String url = String.format("%s/wp-json/news/getrecent/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", pageParam.getPageSize(), pageParam.getPageIndex());
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqRecentDeals(String sTag, RequestPageParam pageParam, Listener<T> listener,
                               ErrorListener errorListener) {
        // Same as `reqRecentNews` with the `deals` category segment; the listener receives the raw
        // `JsonObject`.
        String url = String.format("%s/wp-json/news/getrecent/category/deals/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", pageParam.getPageSize(), pageParam.getPageIndex());
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Translates the UI's search selections into one long path-style URL. Unset body type and city
     * fall back to `all` and `0`. A chosen model overrides the make. Display labels for condition,
     * colors, transmission and fuel are swapped for the keys held in
     * `AppConfig.getCarSearchOptions()`.
     */
    public void reqAdvancedCarList(String sTag, RequestAdvancedSearchParam pageParam,
                                   Listener<T> listener, ErrorListener errorListener) {
        // Default body segment when no car type is chosen, so the path never has an empty segment
        // between `/body/` and `/carproducer/`.
        String body = "all";
        if(!Strings.isNullOrEmpty(pageParam.getCarType())) {
            body = pageParam.getCarType();
        }
        String city = "0";
        if(!Strings.isNullOrEmpty(pageParam.getCity())) {
            city = pageParam.getCity();
        }
        // Make and model share the single `carproducer` slot: with make 5 and model 12 the URL
        // carries `carproducer/12`, and with model 0 it stays `carproducer/5`.
        int reqcarproducer = pageParam.getCarMake();
        if(pageParam.getModels() != 0) {
            reqcarproducer = pageParam.getModels();
        }
        // The five label lookups below depend on the cached search options; a null return here
        // would throw as soon as any filter is set to something other than `all`.
        CarSearchOptions searchOptions = AppConfig.getCarSearchOptions();
        
        // Each of the five filter getters must return non-null, since `.equals` is called on the
        // value; the literal `all` passes through untouched and any other value is mapped to its
        // key.
        String reqcondition = pageParam.getCondition();
        if(!reqcondition.equals("all")) {
            reqcondition = searchOptions.getconditionKey(reqcondition);
        }
        String reqinterior_color = pageParam.getInterior_color();
        if(!reqinterior_color.equals("all")) {
            reqinterior_color = searchOptions.getInteriorColorKey(reqinterior_color);
        }
        String reqexterior_color = pageParam.getExterior_color();
        if(!reqexterior_color.equals("all")) {
            reqexterior_color = searchOptions.getExteriorColorKey(reqexterior_color);
        }
        String reqtransmission = pageParam.getTransmission();
        if(!reqtransmission.equals("all")) {
            reqtransmission = searchOptions.getTransmissionKey(reqtransmission);
        }
        String reqfuel_type = pageParam.getFuel_type();
        if(!reqfuel_type.equals("all")) {
            reqfuel_type = searchOptions.getFuelTypeKey(reqfuel_type);
        }
        // The number and order of format arguments must match the placeholders exactly. The `%d`
        // slots take the numeric getters (doors, price, year, mileage, paging) and `%s` takes the
        // strings, so a misplaced argument throws `IllegalFormatConversionException` at runtime.
        String url = String.format("%s/wp-json/caradvancedsearch/city/%s/body/%s/carproducer/%d" +
                "/condition/%s/transmission/%s/fuel_type/%s/exterior_color/%s/interior_color/%s/doors_count/%d" +
                "/price_low/%d/price_high/%d/year_low/%d/year_high/%d/mileage_low/%d/mileage_high/%d"+
                "/sortby/%s/posts_per_page/%d/paged/%d",
                "https://www.carsite.example", city, body, reqcarproducer, reqcondition, reqtransmission,
                reqfuel_type, reqexterior_color, reqinterior_color, pageParam.getDoors_count(),
                pageParam.getCarPriceLow(), pageParam.getCarPriceHigh(),
                pageParam.getYear_low(), pageParam.getYear_high(),
                pageParam.getMileage_low(), pageParam.getMileage_high(),
                pageParam.getSortby(),
                pageParam.getPageSize(), pageParam.getPageIndex());

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void validateUserEmali(String sTag, String userEmail, Listener<T> listener,
                                  ErrorListener errorListener) {
        // Every POST method here follows the same sequence: build a small map, serialize it to a
        // JSON string, then send that string as the body of a `GsonPostRequest`.
        String url = String.format("%s/wp-json/user/register/validateuseremail", "https://www.carsite.example");

        // A `HashMap` gives no key order, so the JSON keys may come out in any order; the endpoint
        // has to read them by name.
        Map<String, String> map = new HashMap<>();
        map.put("useremail", userEmail);

        // Starts as an empty string so that, if serialization throws, the request is still queued,
        // just with an empty body.
        String body = "";
        try {
            Gson g = new Gson();
            // `getRawType()` yields `Map.class`, so Gson serializes the map by its runtime
            // contents; with one entry the body is `{"useremail":"..."}`.
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Identical flow to `validateUserEmali`, but the single key is `username`.
     */
    public void validateUserName(String sTag, String userName, Listener<T> listener,
                                 ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/register/validateusername", "https://www.carsite.example");

        Map<String, String> map = new HashMap<>();
        map.put("username", userName);

        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * The map holds both strings and ints, so it is typed `Map<String, Object>`. The two checkbox
     * flags serialize as JSON numbers, e.g. `"checkbox_purchase":1`, not as strings.
     */
    public void register(String sTag, String email, String userName, String pwd, int purchase,
                         int newsletters, Listener<T> listener,
                         ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/register", "https://www.carsite.example");

        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("useremail", email);
        map.put("password", pwd);
        map.put("checkbox_purchase", purchase);
        map.put("checkbox_newsletters", newsletters);

        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, Object>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * The response is parsed straight into `LoginResult` rather than a raw `JsonObject`, so the
     * listener gets a typed object. Note that the URL, unlike the others, ends with a trailing
     * slash.
     */
    public void login(String sTag, String userName, String pwd, Listener<T> listener,
                      ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/login/", "https://www.carsite.example");

        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("password", pwd);

        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The response type is `LoginResult`, the same type `socialRegister` uses, so both login
        // paths can share one response handler.
        Type type = new TypeToken<LoginResult>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<LoginResult, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * The key is `userlogin` rather than `username`; the value passed in is sent as-is under that
     * key.
     */
    public void retrievePassword(String sTag, String userName, Listener<T> listener,
                                 ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/retrieve", "https://www.carsite.example");

        Map<String, String> map = new HashMap<>();
        map.put("userlogin", userName);

        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqSendEmail(String sTag, RequestSendMail params, Listener<T> listener,
                             ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/sendrequestemail", "https://www.carsite.example");
        String body = "";
        // Both IDs are optional. They are added to the body only when non-null and non-empty, so
        // an anonymous sender produces a body with just `name`, `email` and `messagebody`.
        String user_id = params.getUser_id();
        String post_id = params.getPost_id();


        Map<String, String> map = new HashMap<>();
        map.put("name", params.getName());
        map.put("email", params.getEmail());
        map.put("messagebody", params.getMessagebody());
        if(!Strings.isNullOrEmpty(user_id)) {
            map.put("user_id", user_id);
        }
        if(!Strings.isNullOrEmpty(post_id)) {
            map.put("post_id", post_id);
        }

        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }


        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(
                url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqDealerInfo(String sTag, String userId, Listener<T> listener,
                              ErrorListener errorListener) {
        // The dealer ID goes into the path through `%s`, so any string is inserted verbatim, with
        // no encoding.
        String url = String.format("%s/wp-json/getdealerinfo/dealer_id/%s", "https://www.carsite.example", userId);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqSimilarCars(String sTag, int carId, Listener<T> listener,
                              ErrorListener errorListener) {
        // The car ID is an int placed in the path, e.g. 345 gives `/getsimilar/id/345`.
        String url = String.format("%s/wp-json/cars/getsimilar/id/%d", "https://www.carsite.example", carId);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void reqCommentInfo(String sTag, RequestWriteReview params, Listener<T> listener,
                              ErrorListener errorListener) {
        // All four fields are always put in the map, even when null. Gson's default settings leave
        // null map values out of the output, so a null getter means that key is missing from the
        // body.
        String url = String.format("%s/wp-json/user/createcomment", "https://www.carsite.example");
        String body = "";
        Map<String, String> map = new HashMap<>();
        map.put("comment_post_ID", params.getComment_post_ID());
        map.put("comment_content", params.getComment_content());
        map.put("comment_parent", params.getComment_parent());
        map.put("user_id", params.getUser_id());
        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(url,
                body,
                type,
                gson, listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Updates the profile with an HTTP PUT. Signing runs before serialization, so any entries
     * `genAuthKey` places in `params` end up in the JSON body.
     */
    public void saveUserProfile(String sTag, long userId, Map<String, String> params,
                                Listener<T> listener, ErrorListener errorListener) {
        // `%d` accepts the `long` user ID directly, e.g. 42 gives `/saveuserprofile/user_id/42`.
        String url = String.format("%s/wp-json/saveuserprofile/user_id/%d", "https://www.carsite.example", userId);
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey(url, params);
        }
        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(params, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPutRequest<JsonObject, T> request = new GsonPutRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Sends one file as a multipart upload under the part name `files`, together with the
     * (possibly signed) `params` map. The reply is parsed as `PostAdResult`.
     */
    public void upLoadCompanyPhoto(String sTag, long userId, Map<String, String> params, File file,
                                   Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/uploaduserlogophoto/user_id/%d",
                "https://www.carsite.example", userId);
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey(url, params);
        }
        Type type = new TypeToken<PostAdResult>(){}.getType();
        Gson gson = new Gson();
        MultipartRequest<PostAdResult, T> request = new MultipartRequest<>(url, listener,
                errorListener, "files", file, params, type, gson);
        App.addRequest(request, sTag);
    }

    /**
     * Same as `upLoadCompanyPhoto` but targets the car-photo endpoint; the file and `params`
     * travel in one multipart request.
     */
    public void upLoadPhoto(String sTag, long userId, Map<String, String> params, File file,
                            Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/uploadusercarphoto/user_id/%d",
                "https://www.carsite.example", userId);
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey(url, params);
        }
        Type type = new TypeToken<PostAdResult>(){}.getType();
        Gson gson = new Gson();
        MultipartRequest<PostAdResult, T> request = new MultipartRequest<>(url, listener,
                errorListener, "files", file, params, type, gson);
        App.addRequest(request, sTag);
    }

    /**
     * The deletion is requested with a GET, and all identifying data lives in the path, e.g. user
     * 42 and post 7 give `/deleteusercar/user_id/42/post_id/7`.
     */
    public void deleteUserCar(String sTag, long userId, int postId, Listener<T> listener,
                              ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/deleteusercar/user_id/%d/post_id/%d",
                "https://www.carsite.example", userId, postId);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest<JsonObject, T>(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * `flag` is written as the final `value` path segment. The same user/post/value layout is
     * shared by `setCarFeature` and `setCarDraft`, which differ only in the action segment.
     */
    public void setCarSold(String sTag, long userId, int postId, int flag, Listener<T> listener,
                          ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/setsold/user_id/%d/post_id/%d/value/%d",
                "https://www.carsite.example", userId, postId, flag);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest<JsonObject, T>(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void setCarFeature(String sTag, long userId, int postId, int flag, Listener<T> listener,
                          ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/setfeatured/user_id/%d/post_id/%d/value/%d",
                "https://www.carsite.example", userId, postId, flag);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest<JsonObject, T>(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void setCarDraft(String sTag, long userId, int postId, int flag, Listener<T> listener,
                           ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/setdraft/user_id/%d/post_id/%d/value/%d",
                "https://www.carsite.example", userId, postId, flag);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest<JsonObject, T>(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void getPostCarInfo(String sTag, long userId, int postId, Listener<T> listener,
                               ErrorListener errorListener) {
        String url = String.format("%s/wp-json/getpostcarinfo/user_id/%d/post_id/%d",
                "https://www.carsite.example", userId, postId);
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest<JsonObject, T>(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Fetches the required-field description for posting a car, parsed into `PostRequiredModel`.
     * It takes no user or auth parameters.
     */
    public void getPostRequiredFeatrue(String sTag, Listener<T> listener,
                                              ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/postusercar/required", "https://www.carsite.example");

        Type type = new TypeToken<PostRequiredModel>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<PostRequiredModel, T> request = new GsonGetRequest(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void getPhoto_set_hash(String sTag, Listener<T> listener,
                                       ErrorListener errorListener) {
        // A parameterless GET; the listener receives the raw `JsonObject` and reads the photo-set
        // hash from it itself.
        String url = String.format("%s/wp-json/cars/getphotosethash", "https://www.carsite.example");

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Sends `params` (signed first when non-empty) as a JSON POST body to the same path
     * `upLoadPhoto` uses, so the server tells the two calls apart by request method and body
     * content.
     */
    public void deletePhoto(String sTag, long userId, Map<String, String> params,
                            Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/uploadusercarphoto/user_id/%d", "https://www.carsite.example",
                userId);
        if(params != null && !params.isEmpty()) {
            ApiParams.getInstance().genAuthKey(url, params);
        }
        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(params, new TypeToken<Map<String, String>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Saves edits to an existing car with a PUT whose body is the caller's whole `params` map. No
     * signing step runs here, unlike `saveUserProfile`.
     */
    public void saveUserCar(String sTag, long userId, int postId, Map<String, Object> params,
                            Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/saveusercar/user_id/%d/post_id/%d",
                "https://www.carsite.example", userId, postId);

        String body = "";
        try {
            Gson g = new Gson();
            // Values in the map may be of any type that Gson can serialize (numbers, strings,
            // lists); each is written according to its runtime class.
            body = g.toJson(params, new TypeToken<Map<String, Object>>(){}.getRawType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPutRequest<JsonObject, T> request = new GsonPutRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Creates a new car listing via POST, with no post ID in the path. The serialized body is
     * written to the debug log before sending.
     */
    public void postUserCar(String sTag, long userId, Map<String, Object> params,
                            Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/cars/postusercar/user_id/%d",
                "https://www.carsite.example", userId);

        String body = "";
        try {
            Gson g = new Gson();
            body = g.toJson(params, new TypeToken<Map<String, Object>>(){}.getRawType());
            // Sits inside the try block, so this log line is skipped if serialization throws,
            // while the request is still queued with the empty body.
            LogUtil.d("caf_info", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    public void socialRegister(String sTag, RequestSocial social, int purchase, int newsletters,
                               Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("%s/wp-json/user/socialregister", "https://www.carsite.example");

        String body = "";
        Map<String, Object> map = new HashMap<>();
        // The social account's ID goes in under the key `id`, and `opentype` is sent as given.
        // `link` and `picture` are always sent as empty strings.
        map.put("id", social.getUser_id());
        map.put("username", social.getUsername());
        map.put("displayname", social.getDisplayname());
        // `email` is left out entirely when empty, since some social logins supply none; all other
        // keys are always present.
        if(!Strings.isNullOrEmpty(social.getEmail())) {
            map.put("email", social.getEmail());
        }
        map.put("opentype", social.getOpentype());
        map.put("link", "");
        map.put("picture", "");
        map.put("checkbox_purchase", purchase);
        map.put("checkbox_newsletters", newsletters);

        try {
            Gson g = new Gson();
            body = g.toJson(map, new TypeToken<Map<String, Object>>(){}.getRawType());
            LogUtil.d("socialRegister", body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<LoginResult>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<LoginResult, T> request = new GsonPostRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Calls a public geocoding service instead of the app's own API. `address` is placed into the
     * query string exactly as given, and the whole JSON reply is passed on as a `JsonObject`.
     */
    public void getLocationInfo(String sTag, String address,
                                Listener<T> listener, ErrorListener errorListener) {
        String url = String.format("http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false", address);

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonGetRequest<JsonObject, T> request = new GsonGetRequest(url, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }

    /**
     * Posts an empty body to a fixed test endpoint on a separate host, so the listener receives
     * whatever JSON that endpoint returns.
     */
    public void testAuth(String sTag,
                         Listener<T> listener, ErrorListener errorListener) {
        String url = "http://staging.example/wp-json/test/testoauth";
        String body = "";

        Type type = new TypeToken<JsonObject>(){}.getType();
        Gson gson = new Gson();
        GsonPostRequest<JsonObject, T> request = new GsonPostRequest(url, body, type, gson,
                listener, errorListener);
        App.addRequest(request, sTag);
    }
}
