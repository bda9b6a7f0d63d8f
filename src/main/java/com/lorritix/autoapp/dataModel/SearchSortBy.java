package com.lorritix.autoapp.dataModel;

/**
 * A sort order: key is sent to the search, value is the server label and sortLocalString the
 * localized one.
 */
public class SearchSortBy {
    private int id;
    private String key;
    private String value;
    private String sortLocalString;

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSortLocalString() {
        return sortLocalString;
    }

    public void setSortLocalString(String sortLocalString) {
        this.sortLocalString = sortLocalString;
    }
}
