/*
 * Holds total, used and free space as three strings. Nothing here parses them or checks that used
 * plus free equals total.
 */
package com.lorritix.autoapp.dataModel;

public class UserInfoFileSpaceEntity {
    /**
     * Kept as text, so any unit or number format in the value passes through unchanged.
     */
    private String user_total_space;
    private String user_used_space;
    private String user_free_space;

    public String getUser_free_space() {
        return user_free_space;
    }

    public void setUser_free_space(String user_free_space) {
        this.user_free_space = user_free_space;
    }

    public String getUser_total_space() {
        return user_total_space;
    }

    public void setUser_total_space(String user_total_space) {
        this.user_total_space = user_total_space;
    }

    public String getUser_used_space() {
        return user_used_space;
    }

    public void setUser_used_space(String user_used_space) {
        this.user_used_space = user_used_space;
    }
}
