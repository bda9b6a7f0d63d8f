/*
 * String-only profile record: most fields have both getter and setter, but address, map_latitude,
 * map_longitude and map_zoom can only be read, so a profile edit cannot change them through this
 * class.
 */
package com.lorritix.autoapp.dataModel;

/**
 * Profile fields of a user, all strings. The two e-mail flags are "1" or "0".
 */
public class UserInfoMetaEntity {
    /**
     * Name parts are separate fields; nothing here joins them into the display name.
     */
    private String first_name;
    private String last_name;
    /**
     * Phone, mobile and fax are free text with no format check here.
     */
    private String phone;
    private String mobile;
    private String fax;
    private String user_url;
    private String companyname;
    /**
     * location_address and address are two separate fields; only location_address can be written
     * here.
     */
    private String location_address;
    private String address;
    private String description;
    /**
     * Held as text and settable, unlike the map fields below.
     */
    private String company_logo;
    /**
     * Kept as "1" or "0" text, so a check such as "1".equals(value) is false for both "0" and
     * null.
     */
    private String user_posts_emails;
    private String account_emails;
    /**
     * Coordinates and zoom come as text, e.g. "31.2", "121.5", "14"; callers parse them, and a
     * null or empty value fails a number parse.
     */
    private String map_latitude;
    private String map_longitude;
    private String map_zoom;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getUser_url() {
        return user_url;
    }

    public void setUser_url(String user_url) {
        this.user_url = user_url;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public String getUser_posts_emails() {
        return user_posts_emails;
    }

    public void setUser_posts_emails(String user_posts_emails) {
        this.user_posts_emails = user_posts_emails;
    }

    public String getAccount_emails() {
        return account_emails;
    }

    public void setAccount_emails(String account_emails) {
        this.account_emails = account_emails;
    }

    public String getMap_latitude() {
        return map_latitude;
    }

    public String getMap_longitude() {
        return map_longitude;
    }

    public String getMap_zoom() {
        return map_zoom;
    }
}
