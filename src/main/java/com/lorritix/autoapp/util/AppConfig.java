/*
 * Keeps some values in static fields for the life of the process and reads or writes the rest on
 * every call. Preference values go through the private load and store pair. store turns a value
 * into Gson JSON under a key, or removes the key when the value is null. load turns the JSON back
 * into the given type and gives null for an absent key. Search options are read once from
 * Reservoir and then served from memory until replaced. Each favourite and compare method opens
 * the shared database, works on the current user's rows and closes it in finally.
 */
package com.lorritix.autoapp.util;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.anupcowkur.reservoir.Reservoir;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.Language;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.dataModel.RequestEasySearchParam;
import com.lorritix.autoapp.dataModel.RequestSocial;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.sqlite.CarCollectionManager;
import com.lorritix.autoapp.sqlite.CarCompareManager;
import com.lorritix.autoapp.sqlite.DataBaseManager;
import com.lorritix.autoapp.sqlite.MySQLiteOpenHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and caches. Settings are saved as JSON in App's preferences, the search
 * options in Reservoir, favourites and compares in SQLite under the logged-in user's id (0 when
 * logged out).
 */
public class AppConfig {
    /**
     * Reservoir key for the search options; getCarSearchOptions reads it and saveCarSearchOptions
     * writes it.
     */
    private static final String K_CAR_SEARCH_OPTIONS = "k_car_search_options";
    /**
     * Checked before each favourite insert: with 6 rows for the current user, addCarFavorites
     * returns 0 and writes nothing.
     */
    private static final int MAX_FAVORITES = 6;
    /**
     * The same kind of limit for compares: while 4 rows exist, the next add returns 0.
     */
    private static final int MAX_COMPARES = 4;
    /**
     * Fixed language choices. Each getLanguages call parses them again, so every caller gets a new
     * list.
     */
    private static final String LANGUAGES = "[{\"id\":1,\"name\":\"English\",\"flag\":\"en\"},"
            + "{\"id\":2,\"name\":\"中文\",\"flag\":\"zh\"}]";
    /**
     * Element type for the read-flag lists. Without it Gson would read the numbers as Double, and
     * contains(Long) in addReadFlag would never match.
     */
    private static final Type LONG_LIST = new TypeToken<List<Long>>(){}.getType();
    private static final Gson GSON = new Gson();

    /**
     * The tapped car image and where it was, handed from a list row to MainTabActivity's
     * "fly to favourites" animation.
     */
    public static Drawable drawable;
    public static Rect rect;
    public static boolean isCoverflow;

    /**
     * Null means not loaded yet, so setCarSearchOptions(null) makes the next get reload from
     * Reservoir.
     */
    private static CarSearchOptions carSearchOptions;
    private static RequestEasySearchParam easySearchParam;
    private static RequestAdvancedSearchParam advancedSearchParam;

    /**
     * The options in memory; when none are set, the saved ones, else empty options.
     */
    public static CarSearchOptions getCarSearchOptions() {
        if (carSearchOptions == null) {
            try {
                // Any exception from the cache is printed, and the method falls through to empty
                // options instead of failing.
                if (Reservoir.contains(K_CAR_SEARCH_OPTIONS)) {
                    carSearchOptions = Reservoir.get(K_CAR_SEARCH_OPTIONS, CarSearchOptions.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (carSearchOptions == null) {
                // The empty fallback is kept in memory but not saved, so later calls return this
                // same instance.
                carSearchOptions = new CarSearchOptions();
            }
        }
        return carSearchOptions;
    }

    public static void setCarSearchOptions(CarSearchOptions options) {
        carSearchOptions = options;
    }

    /**
     * Sets the options in memory and saves them for the next start.
     */
    public static void saveCarSearchOptions(CarSearchOptions options) {
        // Memory is updated before the write, so this process sees the new options even when
        // saving throws.
        carSearchOptions = options;
        try {
            Reservoir.put(K_CAR_SEARCH_OPTIONS, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared instance that the search panels fill in.
     */
    public static RequestEasySearchParam getEasySearchParam() {
        if (easySearchParam == null) {
            easySearchParam = new RequestEasySearchParam();
        }
        return easySearchParam;
    }

    public static RequestAdvancedSearchParam getAdvancedSearchParam() {
        // Created on first use and never reset in this class, so values set by earlier searches
        // stay in place.
        if (advancedSearchParam == null) {
            advancedSearchParam = new RequestAdvancedSearchParam();
        }
        return advancedSearchParam;
    }

    /**
     * The chosen city; until one is chosen, the first city of the search options (null when they
     * have none).
     */
    public static City getCurrentCity() {
        // A saved choice wins. The fallback below is not stored, so it follows whichever city the
        // options list first.
        City city = load("k_current_city", City.class);
        if (city == null) {
            List<City> cities = getCarSearchOptions().getAllCity();
            if (!cities.isEmpty()) {
                city = cities.get(0);
            }
        }
        return city;
    }

    public static void saveCurrentCity(City city) {
        store("k_current_city", city);
    }

    public static List<Language> getLanguages() {
        return GSON.fromJson(LANGUAGES, new TypeToken<List<Language>>(){}.getType());
    }

    /**
     * @return the chosen language, null until one is chosen
     */
    public static Language getCurrentLanguage() {
        return load("k_current_language", Language.class);
    }

    public static void saveCurrentLanguage(Language language) {
        store("k_current_language", language);
    }

    /**
     * @return the saved account login (user name and password), null when none
     */
    public static LoginUserInfo getLoginUserInfo() {
        return load("k_login_user_info", LoginUserInfo.class);
    }

    public static void saveLoginUserInfo(LoginUserInfo info) {
        store("k_login_user_info", info);
    }

    public static void removeLoginUserInfo() {
        // store with null removes the key, so getLoginUserInfo then returns null.
        store("k_login_user_info", null);
    }

    /**
     * @return the saved Facebook/Google login, null when none
     */
    public static RequestSocial getThirdLoginUserInfo() {
        return load("k_third_login_user_info", RequestSocial.class);
    }

    public static void saveThirdLoginUserInfo(RequestSocial social) {
        store("k_third_login_user_info", social);
    }

    public static void removeThirdLoginUserInfo() {
        store("k_third_login_user_info", null);
    }

    /**
     * @return the cached post-ad requirements, null until fetched
     */
    public static PostRequiredModel getPostRequiredFeature() {
        return load("k_post_required", PostRequiredModel.class);
    }

    public static void savePostRequiredFeature(PostRequiredModel model) {
        store("k_post_required", model);
    }

    /**
     * The read flags hold the IDs of the posts already opened, null when none.
     */
    public static List<Long> getNewsReadFlag() {
        return load("k_news_read", LONG_LIST);
    }

    public static void saveNewsReadFlag(long id) {
        addReadFlag("k_news_read", id);
    }

    public static List<Long> getVideoReadFlag() {
        return load("k_video_read", LONG_LIST);
    }

    public static void saveVideoReadFlag(long id) {
        addReadFlag("k_video_read", id);
    }

    public static List<Long> getDealsReadFlag() {
        return load("k_deals_read", LONG_LIST);
    }

    public static void saveDealsReadFlag(long id) {
        addReadFlag("k_deals_read", id);
    }

    /**
     * Drops what belongs to the previous user: the post-ad requirements and the read flags.
     */
    public static void resetCache() {
        // Login data, city and language are kept; only these four keys are removed, in one apply.
        prefs().edit().remove("k_post_required").remove("k_news_read").remove("k_video_read")
                .remove("k_deals_read").apply();
    }

    public static List<JsonObject> getCarFavorites() {
        DataBaseManager manager = dataBase();
        try {
            return CarCollectionManager.getCarFavorites(manager.openDatabase(), userId());
        } finally {
            // Closing in finally keeps each open paired with a close, even when the query throws.
            manager.closeDatabase();
        }
    }

    /**
     * @return 1 added, 0 the list already holds MAX_FAVORITES cars, -1 failed
     */
    public static int addCarFavorites(JsonObject car) {
        DataBaseManager manager = dataBase();
        try {
            SQLiteDatabase db = manager.openDatabase();
            // The limit is checked on the same open database right before the insert: 5 rows lets
            // the insert run, 6 returns 0.
            if (CarCollectionManager.countFavorites(db, userId()) >= MAX_FAVORITES) {
                return 0;
            }
            // A false insert result maps to -1, so callers can tell a failure from the limit case.
            return CarCollectionManager.addCarFavorites(db, car) ? 1 : -1;
        } finally {
            manager.closeDatabase();
        }
    }

    public static void removeCarFavorite(JsonObject car) {
        DataBaseManager manager = dataBase();
        try {
            CarCollectionManager.removeCarFavorite(manager.openDatabase(), car, userId());
        } finally {
            manager.closeDatabase();
        }
    }

    public static List<JsonObject> getCarComparess() {
        DataBaseManager manager = dataBase();
        try {
            return CarCompareManager.getCarCompares(manager.openDatabase(), userId());
        } finally {
            manager.closeDatabase();
        }
    }

    /**
     * @return 1 added, 0 the list already holds MAX_COMPARES cars, -1 failed
     */
    public static int addCarCompare(JsonObject car) {
        DataBaseManager manager = dataBase();
        try {
            SQLiteDatabase db = manager.openDatabase();
            if (CarCompareManager.countCompares(db, userId()) >= MAX_COMPARES) {
                return 0;
            }
            return CarCompareManager.addCarCompares(db, car) ? 1 : -1;
        } finally {
            manager.closeDatabase();
        }
    }

    public static void removeCompare(JsonObject car) {
        DataBaseManager manager = dataBase();
        try {
            CarCompareManager.removeCarCompare(manager.openDatabase(), car, userId());
        } finally {
            manager.closeDatabase();
        }
    }

    private static DataBaseManager dataBase() {
        // Helper and manager both come from getInstance, so every call works on the same shared
        // instances.
        return DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(App.getInstance().getApplicationContext(), 1));
    }

    private static int userId() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        // 0 stands for logged out, so rows handled while logged out belong to user 0.
        return userInfo == null ? 0 : userInfo.getUser_id();
    }

    private static void addReadFlag(String key, long id) {
        List<Long> ids = load(key, LONG_LIST);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Only a new id triggers a write: [5, 9] plus 9 stays as it is, while [5, 9] plus 12
        // becomes [5, 9, 12].
        if (!ids.contains(id)) {
            ids.add(id);
            store(key, ids);
        }
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharePreference();
    }

    private static <T> T load(String key, Type type) {
        // An absent key yields null without calling Gson. JSON that cannot be parsed is not caught
        // here, so Gson's exception reaches the caller.
        String json = prefs().getString(key, null);
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    private static void store(String key, Object value) {
        if (value == null) {
            // Removing the key rather than storing JSON null means load reports the value as
            // absent.
            prefs().edit().remove(key).apply();
        } else {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a following load already sees the value.
            prefs().edit().putString(key, GSON.toJson(value)).apply();
        }
    }
}
