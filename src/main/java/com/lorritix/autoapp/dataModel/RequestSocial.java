/*
 * Holder of the fields of a social sign-in; every field is a string except the mail flag, and all
 * have getters and setters.
 */
package com.lorritix.autoapp.dataModel;

/**
 * A sign-in through Facebook or Google, sent to socialregister. mail tells whether the
 * provider gave an e-mail address.
 */
public class RequestSocial {
    private String user_id;
    private String username;
    private String displayname;
    private String email;
    /**
     * Names the provider that signed the user in; nothing here limits the values it may take.
     */
    private String opentype;
    /**
     * False unless set, so a request built without calling setMail reports no e-mail even when
     * email holds one.
     */
    private boolean mail;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpentype() {
        return opentype;
    }

    public void setOpentype(String opentype) {
        this.opentype = opentype;
    }

    public boolean isMail() {
        return mail;
    }

    public void setMail(boolean mail) {
        this.mail = mail;
    }
}
