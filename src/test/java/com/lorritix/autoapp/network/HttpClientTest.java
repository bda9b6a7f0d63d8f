/*
 * Runs HttpClient against a local server from TestEnv.answering that gives one fixed reply. Each
 * test points the autoapp.server property at that server and clears it in finally. The first test
 * saves search options that map option keys to display names. It then checks that an advanced
 * search built from display names puts the keys into the request path. The second test checks that
 * a slider reply without a deeplink still parses, with the missing field read as an empty string.
 */
package com.lorritix.autoapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.lorritix.autoapp.TestEnv;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.HomeSliders;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void advancedSearchSendsOptionKeysToTheServerTheSettingNames() throws Exception {
        AtomicReference<String> path = new AtomicReference<>();
        HttpServer server = TestEnv.answering("{\"found\":0}", path);
        System.setProperty("autoapp.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Gson reads the unquoted names and single quotes here. Each map goes from key to
            // display name, for example wht to White.
            AppConfig.saveCarSearchOptions(new Gson().fromJson("{car_condition_types:{used:'Used'},"
                    + "car_transmission_types:{auto:'Automatic'},car_fuel_types:{petrol:'Petrol'},"
                    + "car_exterior_color_types:{wht:'White'},car_interior_color_types:{blk:'Black'}}",
                    CarSearchOptions.class));
            // Dropping the in-memory copy makes the next getCarSearchOptions call reload the
            // options just saved through Reservoir.
            AppConfig.setCarSearchOptions(null);
            RequestAdvancedSearchParam param = new RequestAdvancedSearchParam();
            param.setCondition("Used");
            param.setTransmission("Automatic");
            param.setFuel_type("Petrol");
            param.setExterior_color("White");
            // all is not a display name in the saved options, and it appears unchanged in the
            // path.
            param.setInterior_color("all");
            AtomicReference<Object> reply = new AtomicReference<>();
            HttpClient.getInstance().reqAdvancedCarList("test", param, reply::set, error -> reply.set(error));
            // Waits up to 250 rounds of 20 ms, about 5 s, idling the main looper where the reply
            // is delivered.
            for (int i = 0; i < 250 && reply.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(path.get());
            assertEquals("{\"found\":0}", String.valueOf(reply.get()));
            // Only the part before /doors_count is compared. The unset city, body and producer
            // show as 0, all and 0, and Used, Automatic, Petrol and White become used, auto,
            // petrol and wht.
            assertEquals("/wp-json/caradvancedsearch/city/0/body/all/carproducer/0/condition/used"
                    + "/transmission/auto/fuel_type/petrol/exterior_color/wht/interior_color/all",
                    path.get().substring(0, path.get().indexOf("/doors_count")));
        } finally {
            System.clearProperty("autoapp.server");
            server.stop(0);
        }
    }

    @Test
    public void homeSlidesMayLeaveOutTheKeysTheyDoNotUse() throws Exception {
        HttpServer server = TestEnv.answering(
                "{sliders_properties:[{id:'1',background:'a.png',backgroundId:1,slidedelay:'5000'}]}", null);
        System.setProperty("autoapp.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // send pumps the main looper until one listener fires, and fails on a Volley error.
            HomeSliders slides = TestEnv.send((ok, err) -> HttpClient.getInstance().reqHomeBanner("test", null, ok, err));
            assertEquals("a.png", slides.getSliders_properties().get(0).getBackground());
            // The reply has no deeplink key, yet the getter returns an empty string rather than
            // null.
            assertEquals("", slides.getSliders_properties().get(0).getDeeplink());
        } finally {
            System.clearProperty("autoapp.server");
            server.stop(0);
        }
    }
}
