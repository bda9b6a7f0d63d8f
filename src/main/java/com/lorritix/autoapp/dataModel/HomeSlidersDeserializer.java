/*
 * Turns a JSON object into a HomeSliders whose list holds one HomeBanner per element of its
 * sliders_properties array, in array order. Gson calls deserialize once per value of that type,
 * and the method builds a fresh list. It fills each banner field by field, with a default for any
 * absent or null key, and always hands the list to the result. A null input, or an object without
 * the array, yields a HomeSliders with an empty list rather than a null one.
 */
package com.lorritix.autoapp.dataModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and keeps no state, so one instance can be registered and reused for every
 * HomeSliders value Gson reads.
 */
public class HomeSlidersDeserializer implements JsonDeserializer<HomeSliders> {

    @Override
    public HomeSliders deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        HomeSliders homeSliders= new HomeSliders();
        List<HomeBanner> list=new ArrayList<>();

        if(json!=null){

            // A root that is not a JSON object makes getAsJsonObject throw, so an array or bare
            // string at the top fails here instead of giving an empty result.
            JsonObject jsonObject=json.getAsJsonObject();

            if(jsonObject.has("sliders_properties")){

                JsonArray sliders=jsonObject.getAsJsonArray("sliders_properties");

                if(sliders!=null){

                    for(int i=0;i<sliders.size();i++){
                        // Each array element must itself be an object; a string or number entry
                        // throws here and aborts the whole parse.
                        JsonObject object=sliders.get(i).getAsJsonObject();
                        HomeBanner banner=new HomeBanner();

                        // A key may be left out of an entry: object.get returns null for it, and a
                        // missing key falls back to the default as an explicit JSON null does.
                        JsonElement element=object.get("background");
                        // getAsString also accepts numbers and booleans, so a value of 3000
                        // becomes "3000", while a nested object throws instead.
                        banner.setBackground(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("backgroundId");
                        // This is the only numeric field, so its default is 0. getAsInt truncates
                        // a number such as 12.7 to 12 and parses a numeric string such as "12",
                        // while a non-numeric string throws NumberFormatException.
                        banner.setBackgroundId(element==null||element.isJsonNull()?0:element.getAsInt());

                        element=object.get("post_offset");
                        banner.setPost_offset(element==null||element.isJsonNull()?"":element.getAsString());

                        // Keys that begin with a digit cannot be Java field names, so they are
                        // copied by hand onto the transitions_3d and transitions_2d setters.
                        element=object.get("3d_transitions");
                        banner.setTransitions_3d(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("2d_transitions");
                        banner.setTransitions_2d(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("custom_3d_transitions");
                        banner.setCustom_3d_transitions(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("custom_2d_transitions");
                        banner.setCustom_2d_transitions(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("thumbnailId");
                        banner.setThumbnailId(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("thumbnail");
                        banner.setThumbnail(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("slidedelay");
                        banner.setSlidedelay(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("timeshift");
                        banner.setTimeshift(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("layer_link");
                        banner.setLayer_link(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("layer_link_target");
                        banner.setLayer_link_target(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("id");
                        banner.setId(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("deeplink");
                        banner.setDeeplink(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("skip");
                        banner.setSkip(element==null||element.isJsonNull()?"":element.getAsString());

                        element=object.get("backgroundThumb");
                        banner.setBackgroundThumb(element==null||element.isJsonNull()?"":element.getAsString());

                        list.add(banner);

                    }
                }
            }
        }

        // Set even when nothing was read, so callers get an empty list from this path, never null.
        homeSliders.setSliders_properties(list);

        return homeSliders;

    }
}
