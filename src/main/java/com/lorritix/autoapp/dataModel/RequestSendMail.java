/*
 * Mail request holder of five strings that Android can flatten into a Parcel; CREATOR reads the
 * fields back in exactly the order writeToParcel writes them, name, email, messagebody, user_id,
 * post_id, so adding or reordering a field means changing both methods.
 */
package com.lorritix.autoapp.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message to a seller (post_id set) or to the site. user_id and post_id may be empty; all
 * fields are strings. Parcelable, as it travels back in an activity result.
 */
public class RequestSendMail implements Parcelable {
    private String name;
    private String email;
    private String messagebody;
    private String user_id;
    private String post_id;

    /**
     * Android finds this static field by name when it rebuilds the object from an activity result.
     */
    public static final Creator<RequestSendMail> CREATOR = new Creator<RequestSendMail>() {

        @Override
        public RequestSendMail createFromParcel(Parcel source) {
            // Starts from an empty object and fills each field through its setter; a field written
            // as null reads back as null.
            RequestSendMail mail = new RequestSendMail();
            mail.setName(source.readString());
            mail.setEmail(source.readString());
            mail.setMessagebody(source.readString());
            mail.setUser_id(source.readString());
            mail.setPost_id(source.readString());
            return mail;
        }

        @Override
        public RequestSendMail[] newArray(int size) {
            // Used by Android to make typed arrays; the slots start null.
            return new RequestSendMail[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessagebody() {
        return messagebody;
    }

    public void setMessagebody(String messagebody) {
        this.messagebody = messagebody;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null; writeString records that, so it round-trips.
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(messagebody);
        dest.writeString(user_id);
        dest.writeString(post_id);
    }
}
