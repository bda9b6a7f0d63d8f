/*
 * Holds the saved login fields; only id, password and user name can be read back here, while
 * e-mail and display name have setters only.
 */
package com.lorritix.autoapp.dataModel;

/**
 * The user name and password kept for the next automatic login.
 */
public class LoginUserInfo {
    private int user_id;
    /**
     * Kept as plain text in memory so it can be sent again at the next login.
     */
    private String password;
    private String user_name;
    private String user_email;
    private String user_display_name;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_display_name(String user_display_name) {
        this.user_display_name = user_display_name;
    }
}
