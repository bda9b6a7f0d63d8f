package com.lorritix.autoapp.dataModel;

/**
 * One model of a car maker. Model ids share one id space with the maker ids.
 */
public class CarMakeModel {
    private int model_id;
    private String model_name;

    public int getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }
}
