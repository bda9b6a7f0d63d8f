/*
 * Extends the basic search filters with more car attributes and a sort order, and turns the active
 * filters into text labels. The constructor gives every field a default, and
 * getOptionsArrWithRemoveName treats a field at that default as inactive. That method resolves ids
 * to names through the same cached options from AppConfig and returns one label per active filter.
 * When a label equals the given name, that filter is reset to its default instead of being listed.
 * The object is changed in place, so later reads of the fields see the reset values.
 */
package com.lorritix.autoapp.dataModel;

import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestAdvancedSearchParam extends RequestEasySearchParam {
    /**
     * Model id, where 0 means no model. It is kept only while the selected make lists this id
     * among its models.
     */
    private int models;
    private String condition;
    private String transmission;
    private String fuel_type;
    private String exterior_color;
    private String interior_color;
    /**
     * 0 means no door filter. Any other value is labelled as "doors:N".
     */
    private int doors_count;
    /**
     * 1900 is the inactive lower bound. A range of exactly 1900 to the default maximum is
     * therefore not labelled.
     */
    private int year_low;
    private int year_high;
    /**
     * 0 is the inactive lower bound, checked the same way as year_low.
     */
    private int mileage_low;
    private int mileage_high;
    /**
     * Never labelled or reset by getOptionsArrWithRemoveName, so it keeps whatever was set.
     */
    private String sortby;

    public RequestAdvancedSearchParam() {
        // Upper bounds come from the cached search options when their max is nonzero, and
        // otherwise from fallbacks (for the year, the current year plus one).
        // getOptionsArrWithRemoveName uses the same checks to tell whether a range was changed,
        // so the two must be edited together.
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        CarRangePrice cr = carSearchOptions.getCarRangePrice();

        // These repeat the superclass field defaults. Only the price maximum can differ from the
        // superclass's 300000, and only when the cached options give a nonzero max.
        this.setCity("0");
        this.setCarType("all");
        this.setCarPriceLow(0);
        this.models = 0;
        this.setCarPriceHigh(cr != null && cr.getMax_value() != 0 ? cr.getMax_value() : 300000);
        this.setCarMake(0);
        this.setPageIndex(1);
        this.setPageSize(10);

        this.condition = "all";
        this.transmission = "all";
        this.fuel_type = "all";
        this.exterior_color = "all";
        this.interior_color = "all";
        CarYear cy = carSearchOptions.getCaryear();
        this.doors_count = 0;
        this.year_low = 1900;
        this.year_high = cy != null && cy.getMax_value() != 0 ? cy.getMax_value() : DateUtil.getYear(new Date()) + 1;
        this.mileage_low = 0;
        CarMileage cm = carSearchOptions.getCarmileage();
        this.mileage_high = cm != null && cm.getMax_value() != 0 ? cm.getMax_value() : 500000;
        this.sortby = "post_date_desc";
    }

    public int getModels() {
        return models;
    }

    /**
     * A model id survives getOptionsArrWithRemoveName only if a make is also set and that make's
     * model list contains the id. Otherwise it is reset to 0.
     */
    public void setModels(int models) {
        this.models = models;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getExterior_color() {
        return exterior_color;
    }

    public void setExterior_color(String exterior_color) {
        this.exterior_color = exterior_color;
    }

    public String getInterior_color() {
        return interior_color;
    }

    public void setInterior_color(String interior_color) {
        this.interior_color = interior_color;
    }

    public int getDoors_count() {
        return doors_count;
    }

    public void setDoors_count(int doors_count) {
        this.doors_count = doors_count;
    }

    public int getYear_low() {
        return year_low;
    }

    public void setYear_low(int year_low) {
        this.year_low = year_low;
    }

    public int getYear_high() {
        return year_high;
    }

    public void setYear_high(int year_high) {
        this.year_high = year_high;
    }

    public int getMileage_low() {
        return mileage_low;
    }

    public void setMileage_low(int mileage_low) {
        this.mileage_low = mileage_low;
    }

    public int getMileage_high() {
        return mileage_high;
    }

    public void setMileage_high(int mileage_high) {
        this.mileage_high = mileage_high;
    }

    public String getSortby() {
        return sortby;
    }

    public void setSortby(String sortby) {
        this.sortby = sortby;
    }

    /**
     * Labels come out in a fixed order: city, type, make, model, price, condition, transmission,
     * fuel, colours, doors, year, mileage. City, make and model ids that cannot be resolved
     * through the cached options are reset whatever removeName is. So a name that matches no label
     * still drops unresolved ids.
     */
    public List<String> getOptionsArrWithRemoveName(String removeName) {
        List<String> optionsList = new ArrayList<>();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        // These are the same sentinels the constructor and superclass use: "0" for no city and
        // "all" for any text choice.
        String searchDefaultStr = "0";
        String anyStr = "all";

        if (!this.getCity().equals(searchDefaultStr)) {
            City area = carSearchOptions.getCityWithId(this.getCity());
            // An unknown city id is cleared here rather than shown.
            if (area == null || area.getName().equals(removeName)) {
                this.setCity(searchDefaultStr);
            } else
                optionsList.add(area.getName());
        }

        if (!this.getCarType().equals(anyStr)) {
            String ct = carSearchOptions.getCarType(this.getCarType());
            // The comparison is against the looked-up display name, not the stored key, so callers
            // pass back a label they received.
            if (removeName.equals(ct))
                this.setCarType(anyStr);
            else
                optionsList.add(ct);
        }

        if (this.getCarMake() != 0) {
            CarMake carMake = carSearchOptions.getCarMakeWithId(this.getCarMake());
            if (carMake == null || carMake.getProducer_name().equals(removeName))
                this.setCarMake(0);
            else
                optionsList.add(carMake.getProducer_name());
        }

        // This runs after the make check. Removing the make label in the same call therefore also
        // clears the model: getCarMake() is then 0, no make is looked up, and carMakeModel stays
        // null.
        if (this.getModels() != 0) {
            CarMake carMake = null;
            if (this.getCarMake() != 0)
                carMake = carSearchOptions.getCarMakeWithId(this.getCarMake());
            CarMakeModel carMakeModel = null;
            // This is a linear search of the make's models by id. The loop condition also ends it
            // at once when no make was found.
            for (int i = 0; carMake != null && i < carMake.getModels().size(); i++) {
                if (carMake.getModels().get(i).getModel_id() == getModels()) {
                    carMakeModel = carMake.getModels().get(i);
                    break;
                }
            }
            if (carMakeModel == null)
                this.setModels(0);
            else {
                String modelsStr = carMakeModel.getModel_name();
                if (modelsStr.equals(removeName))
                    this.setModels(0);
                else
                    optionsList.add(modelsStr);
            }
        }

        CarRangePrice cr = carSearchOptions.getCarRangePrice();
        // The filter is active when either end differs from the constructor defaults. The 300000
        // fallback here must match the constructor's.
        if (this.getCarPriceLow() != 0 || this.getCarPriceHigh() != (cr != null && cr.getMax_value() != 0 ? cr.getMax_value() : 300000)) {
            // Low is floored and high is rounded up to thousands: 12500 to 250500 gives
            // "$12k-$251k". The reset below happens only when that exact string is passed back.
            String price = String.format("$%dk-$%dk", this.getCarPriceLow() / 1000, (int) Math.ceil(this.getCarPriceHigh() / 1000.0F));
            if (price.equals(removeName)) {
                this.setCarPriceLow(0);
                this.setCarPriceHigh(cr != null && cr.getMax_value() != 0 ? cr.getMax_value() : 300000);
            } else
                optionsList.add(price);
        }

        // Condition and transmission use their raw value as the label. If that value equals
        // another filter's label, one call resets both.
        if (!this.getCondition().equals(anyStr)) {
            if (this.getCondition().equals(removeName))
                this.setCondition(anyStr);
            else
                optionsList.add(this.getCondition());
        }

        if (!this.getTransmission().equals(anyStr)) {
            if (this.getTransmission().equals(removeName))
                this.setTransmission(anyStr);
            else
                optionsList.add(this.getTransmission());
        }

        if (!this.getFuel_type().equals(anyStr)) {
            // For example, "diesel" becomes the label "fuel_type:diesel", which is the form
            // removeName must take to clear it.
            String str = String.format("fuel_type:%s", this.getFuel_type());
            if (str.equals(removeName))
                this.setFuel_type(anyStr);
            else
                optionsList.add(str);
        }

        if (!this.exterior_color.equals(anyStr)) {
            String str = String.format("exterior_color:%s", this.exterior_color);
            if (str.equals(removeName))
                this.exterior_color = anyStr;
            else
                optionsList.add(str);
        }

        if (!this.getInterior_color().equals(anyStr)) {
            String str = String.format("interior_color:%s", this.interior_color);
            if (str.equals(removeName))
                this.interior_color = anyStr;
            else
                optionsList.add(str);
        }

        // doors_count 4 gives "doors:4".
        if (this.doors_count != 0) {
            String str = String.format("doors:%d", this.doors_count);
            if (str.equals(removeName))
                this.doors_count = 0;
            else
                optionsList.add(str);
        }

        CarYear cy = carSearchOptions.getCaryear();
        // This uses the same fallback as the constructor, so a year range left at its defaults is
        // not labelled.
        int year = DateUtil.getYear(new Date()) + 1;
        if (this.year_low != 1900 || this.year_high != (cy != null && cy.getMax_value() != 0 ? cy.getMax_value() : year)) {
            // For example, 1995 to 2010 gives "Year:1995-2010".
            String str = String.format("Year:%d-%d", this.year_low, this.year_high);
            if (str.equals(removeName)) {
                this.year_low = 1900;
                this.year_high = cy != null && cy.getMax_value() != 0 ? cy.getMax_value() : year;
            } else
                optionsList.add(str);
        }

        CarMileage cm = carSearchOptions.getCarmileage();
        if (this.mileage_low != 0 || this.mileage_high != (cm != null && cm.getMax_value() != 0 ? cm.getMax_value() : 500000)) {
            // There is no prefix here: 0 to 120000 gives "0-120000".
            String str = String.format("%d-%d", this.mileage_low, this.mileage_high);
            if (str.equals(removeName)) {
                this.mileage_low = 0;
                this.mileage_high = cm != null && cm.getMax_value() != 0 ? cm.getMax_value() : 500000;
            } else
                optionsList.add(str);
        }

        // A new list is built on each call. It is empty when every filter sits at its default.
        return optionsList;

    }
}
