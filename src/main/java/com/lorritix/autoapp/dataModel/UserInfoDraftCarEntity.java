/*
 * Holds three counts and a list of cars, with each car left as an untyped Gson JsonObject read by
 * key. It has the same field layout as UserInfoPublishCar but is a separate type.
 */
package com.lorritix.autoapp.dataModel;

import com.google.gson.JsonObject;

import java.util.List;

public class UserInfoDraftCarEntity {
    /**
     * The counts are boxed Integers that read as null when unset. They are stored as given and are
     * not derived from usercars_list.
     */
    private Integer usercars_total_number;
    private Integer usercars_sold_number;
    private Integer usercars_featured_number;
    private List<JsonObject> usercars_list;

    public Integer getUsercars_total_number() {
        return usercars_total_number;
    }

    public void setUsercars_total_number(Integer usercars_total_number) {
        this.usercars_total_number = usercars_total_number;
    }

    public Integer getUsercars_sold_number() {
        return usercars_sold_number;
    }

    public void setUsercars_sold_number(Integer usercars_sold_number) {
        this.usercars_sold_number = usercars_sold_number;
    }

    public Integer getUsercars_featured_number() {
        return usercars_featured_number;
    }

    public void setUsercars_featured_number(Integer usercars_featured_number) {
        this.usercars_featured_number = usercars_featured_number;
    }

    public List<JsonObject> getUsercars_list() {
        return usercars_list;
    }

    public void setUsercars_list(List<JsonObject> usercars_list) {
        this.usercars_list = usercars_list;
    }
}
