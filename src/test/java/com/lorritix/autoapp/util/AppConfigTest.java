package com.lorritix.autoapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorritix.autoapp.dataModel.CarSearchOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void favouritesAndComparesStopAtTheirLimits() {
        check(6, AppConfig::addCarFavorites, AppConfig::removeCarFavorite, AppConfig::getCarFavorites);
        check(4, AppConfig::addCarCompare, AppConfig::removeCompare, AppConfig::getCarComparess);
    }

    private static void check(int limit, ToIntFunction<JsonObject> add, Consumer<JsonObject> remove,
                              Supplier<List<JsonObject>> list) {
        for (int id = 1; id <= limit; id++) {
            assertEquals(1, add.applyAsInt(car(id)));
        }
        assertEquals(0, add.applyAsInt(car(limit + 1)));
        assertEquals(limit, list.get().size());
        remove.accept(car(2));
        List<JsonObject> left = list.get();
        assertEquals(limit - 1, left.size());
        for (JsonObject car : left) {
            assertFalse(car.get("ID").getAsInt() == 2);
        }
        assertEquals(1, add.applyAsInt(car(limit + 1)));
    }

    private static JsonObject car(int id) {
        JsonObject car = new JsonObject();
        car.addProperty("ID", id);
        return car;
    }

    @Test
    public void currentCityIsTheFirstCityUntilOneIsChosenAndSurvivesARestart() {
        AppConfig.saveCarSearchOptions(new Gson().fromJson("{cities:["
                + "{id:'1',name:'Land',parent_id:'0'},{id:'2',name:'North',parent_id:'1'},"
                + "{id:'3',name:'Port',parent_id:'2'},{id:'4',name:'Bay',parent_id:'2'}]}", CarSearchOptions.class));
        AppConfig.setCarSearchOptions(null);
        assertEquals(Arrays.asList("1", "2", "3"), AppConfig.getCarSearchOptions().getCurrentCitiesIDArr());

        AppConfig.saveCurrentCity(AppConfig.getCarSearchOptions().getCityWithId("4"));
        AppConfig.setCarSearchOptions(null);
        assertEquals(Arrays.asList("1", "2", "4"), AppConfig.getCarSearchOptions().getCurrentCitiesIDArr());
    }
}
