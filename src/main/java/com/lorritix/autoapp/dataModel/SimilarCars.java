/*
 * Holds a list of similar cars, each left as an untyped Gson JsonObject read by key, together with
 * a separate show number.
 */
package com.lorritix.autoapp.dataModel;

import com.google.gson.JsonObject;

import java.util.List;

public class SimilarCars {
    private List<JsonObject> similar_cars_list;
    /**
     * Stored as given. Nothing here checks it against the list size.
     */
    private int similar_cars_show_number;

    public List<JsonObject> getSimilar_cars_list() {
        return similar_cars_list;
    }

    public void setSimilar_cars_list(List<JsonObject> similar_cars_list) {
        this.similar_cars_list = similar_cars_list;
    }

    public int getSimilar_cars_show_number() {
        return similar_cars_show_number;
    }

    public void setSimilar_cars_show_number(int similar_cars_show_number) {
        this.similar_cars_show_number = similar_cars_show_number;
    }
}
