package com.lorritix.autoapp.dataModel;

import java.util.List;

/**
 * One car maker of the search options, with its models. producer_icon is not sent by the
 * server: CarSearchOptions sets it from the name.
 */
public class CarMake {
    private int producer_id;
    private String producer_name;
    private String producer_icon;
    private List<CarMakeModel> models;

    public int getProducer_id() {
        return producer_id;
    }

    public String getProducer_name() {
        return producer_name;
    }

    public String getProducer_icon() {
        return producer_icon;
    }

    public void setProducer_icon(String producer_icon) {
        this.producer_icon = producer_icon;
    }

    public List<CarMakeModel> getModels() {
        return models;
    }
}
