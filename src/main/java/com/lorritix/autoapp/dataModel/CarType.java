package com.lorritix.autoapp.dataModel;

/**
 * A body type built from car_body_types: ids start at 1, key is the server key, type its label.
 */
public class CarType {
    private int id;
    private String key;
    private String type;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
