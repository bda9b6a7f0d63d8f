/*
 * Checks under Robolectric that AppConfig's current city path defaults to the first city at each
 * level of the saved city tree, then follows a city chosen with saveCurrentCity, and that each
 * state is still there once the held search options are cleared.
 */
package com.lorritix.autoapp.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lorritix.autoapp.dataModel.CarSearchOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void currentCityIsTheFirstCityUntilOneIsChosenAndSurvivesARestart() {
        // The four cities form a tree by parent_id: Land (1) is under root 0, North (2) is under
        // Land, and Port (3) and Bay (4) are both under North, so the default path is 1, 2, 3.
        AppConfig.saveCarSearchOptions(new Gson().fromJson("{cities:["
                + "{id:'1',name:'Land',parent_id:'0'},{id:'2',name:'North',parent_id:'1'},"
                + "{id:'3',name:'Port',parent_id:'2'},{id:'4',name:'Bay',parent_id:'2'}]}", CarSearchOptions.class));
        // The test uses clearing the held options to mimic a restart, so the next get cannot reuse
        // the object built above.
        AppConfig.setCarSearchOptions(null);
        assertEquals(Arrays.asList("1", "2", "3"), AppConfig.getCarSearchOptions().getCurrentCitiesIDArr());

        // Choosing Bay replaces the default last step, so the expected path becomes 1, 2, 4.
        AppConfig.saveCurrentCity(AppConfig.getCarSearchOptions().getCityWithId("4"));
        AppConfig.setCarSearchOptions(null);
        assertEquals(Arrays.asList("1", "2", "4"), AppConfig.getCarSearchOptions().getCurrentCitiesIDArr());
    }
}
