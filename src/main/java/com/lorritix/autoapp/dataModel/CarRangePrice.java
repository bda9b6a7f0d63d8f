/*
 * A writable pair of ints, both 0 until set; nothing here keeps min_value at or below max_value,
 * so callers set them in order.
 */
package com.lorritix.autoapp.dataModel;

/**
 * Lowest and highest price of the search slider.
 */
public class CarRangePrice {
    private int min_value;
    private int max_value;

    public int getMin_value() {
        return min_value;
    }

    public void setMin_value(int min_value) {
        this.min_value = min_value;
    }

    public int getMax_value() {
        return max_value;
    }

    public void setMax_value(int max_value) {
        this.max_value = max_value;
    }
}
