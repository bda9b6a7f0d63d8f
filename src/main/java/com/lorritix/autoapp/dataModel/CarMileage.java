package com.lorritix.autoapp.dataModel;

/**
 * Lowest and highest mileage of the search slider.
 */
public class CarMileage {
    private int min_value;
    private int max_value;

    public int getMin_value() {
        return min_value;
    }

    public int getMax_value() {
        return max_value;
    }
}
