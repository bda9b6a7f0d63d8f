/*
 * Holds a role key, a role name and an enable_video value, with no logic of its own.
 */
package com.lorritix.autoapp.dataModel;

public class UserInfoRoleOptions {
    private String user_role_key;
    private String user_role_name;
    /**
     * A boxed Integer that is null when unset, so check it before unboxing.
     */
    private Integer enable_video;

    public Integer getEnable_video() {
        return enable_video;
    }

    public void setEnable_video(Integer enable_video) {
        this.enable_video = enable_video;
    }

    public String getUser_role_key() {
        return user_role_key;
    }

    public void setUser_role_key(String user_role_key) {
        this.user_role_key = user_role_key;
    }

    public String getUser_role_name() {
        return user_role_name;
    }

    public void setUser_role_name(String user_role_name) {
        this.user_role_name = user_role_name;
    }
}
