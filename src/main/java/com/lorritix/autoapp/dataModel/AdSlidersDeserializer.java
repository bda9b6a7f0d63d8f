package com.lorritix.autoapp.dataModel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns a splash-ad payload into AdSliders. The entries of "ad_images_properties" have the shape
 * of home slides, so they are read by HomeSlidersDeserializer; the list is always set.
 */
public class AdSlidersDeserializer implements JsonDeserializer<AdSliders> {

    @Override
    public AdSliders deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject slides = new JsonObject();
        JsonElement ads = json != null && json.isJsonObject() ? json.getAsJsonObject().get("ad_images_properties") : null;
        if (ads != null && ads.isJsonArray()) {
            slides.add("sliders_properties", ads);
        }

        AdSliders adSliders = new AdSliders();
        adSliders.setAd_images_properties(new HomeSlidersDeserializer()
                .deserialize(slides, HomeSliders.class, context).getSliders_properties());
        return adSliders;
    }
}
