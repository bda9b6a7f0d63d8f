package com.lorritix.autoapp.dataModel;

/**
 * A language the app can switch to; flag is the locale code.
 */
public class Language {
    private int id;
    private String name;
    private String flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
