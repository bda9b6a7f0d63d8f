/*
 * Seller profile holder: most fields have only getters, while company name, address and the three
 * map values can also be overwritten through setters.
 */
package com.lorritix.autoapp.dataModel;

/**
 * Public profile of a seller. The map values are strings parsed by the callers.
 */
public class DealerInfo {
    private String company_logo;
    private String companyname;
    /**
     * Counts stay 0 when never filled, so a zero does not tell an empty listing from a missing
     * value.
     */
    private int user_owned_cars_number;
    private int user_featured_cars_number;
    /**
     * Free-text address kept apart from the map coordinates; a caller can set it without touching
     * them.
     */
    private String location_address;
    private String phone;
    private String mobile;
    private String fax;
    private String wechat;
    private String user_url;
    /**
     * Contact fields are all optional strings; each is null when not filled.
     */
    private String user_email;
    private String description;
    /**
     * Coordinates and zoom are kept as text, e.g. "31.2" and "14"; callers must parse them and
     * handle null or empty text, which a number parse would reject.
     */
    private String map_latitude;
    private String map_longitude;
    private String map_zoom;

    public String getCompany_logo() {
        return company_logo;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getUser_owned_cars_number() {
        return user_owned_cars_number;
    }

    public int getUser_featured_cars_number() {
        return user_featured_cars_number;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getWechat() {
        return wechat;
    }

    public String getUser_url() {
        return user_url;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getDescription() {
        return description;
    }

    public String getMap_latitude() {
        return map_latitude;
    }

    public void setMap_latitude(String map_latitude) {
        this.map_latitude = map_latitude;
    }

    public String getMap_longitude() {
        return map_longitude;
    }

    public void setMap_longitude(String map_longitude) {
        this.map_longitude = map_longitude;
    }

    public String getMap_zoom() {
        return map_zoom;
    }

    public void setMap_zoom(String map_zoom) {
        this.map_zoom = map_zoom;
    }
}
