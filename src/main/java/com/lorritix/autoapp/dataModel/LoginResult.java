/*
 * Holds a login response made of a boolean status, a UserInfo and an error text, kept as separate
 * fields that nothing here checks against one another.
 */
package com.lorritix.autoapp.dataModel;

public class LoginResult {
    private boolean loginstatus;
    private UserInfo user_info;
    private String error_info;

    /**
     * Named get rather than is; the primitive field reads false until a setter runs.
     */
    public boolean getLoginstatus() {
        return loginstatus;
    }

    public void setLoginstatus(boolean loginstatus) {
        this.loginstatus = loginstatus;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }
}
