/*
 * Holds the login reply: id and user name are read-only here, while e-mail and display name also
 * have setters, so they can be changed on the kept object; the six nested parts are reached
 * through getters only.
 */
package com.lorritix.autoapp.dataModel;

/**
 * The logged-in user as the login reply gives it.
 */
public class UserInfo {
    /**
     * 0 when the reply lacks it, as an int field cannot be null.
     */
    private int user_id;
    private String user_name;
    private String user_email;
    private String user_display_name;
    /**
     * Each nested part is null when never filled, so callers check before reading into it.
     */
    private UserInfoMetaEntity user_metas;
    private UserInfoCarNumberEntity user_cars_numbers;
    private UserInfoPublishCar user_published_cars;
    private UserInfoDraftCarEntity user_draft_cars;
    private UserInfoFileSpaceEntity user_file_space;
    private UserInfoRoleOptions user_role_options;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_display_name() {
        return user_display_name;
    }

    public void setUser_display_name(String user_display_name) {
        this.user_display_name = user_display_name;
    }

    public UserInfoMetaEntity getUser_metas() {
        return user_metas;
    }

    public UserInfoCarNumberEntity getUser_cars_numbers() {
        return user_cars_numbers;
    }

    public UserInfoPublishCar getUser_published_cars() {
        return user_published_cars;
    }

    public UserInfoDraftCarEntity getUser_draft_cars() {
        return user_draft_cars;
    }

    public UserInfoFileSpaceEntity getUser_file_space() {
        return user_file_space;
    }

    public UserInfoRoleOptions getUser_role_options() {
        return user_role_options;
    }
}
