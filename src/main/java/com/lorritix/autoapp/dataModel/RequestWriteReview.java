/*
 * Carries a review to submit as four strings, and can be flattened into an Android Parcel and
 * rebuilt from one. writeToParcel and CREATOR must handle the strings in the same order.
 */
package com.lorritix.autoapp.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestWriteReview implements Parcelable {
    private String user_id;
    private String comment_post_ID;
    private String comment_content;
    private String comment_parent;

    /**
     * Rebuilds an instance by reading the strings in the order writeToParcel wrote them: user id,
     * post id, content, parent. Reordering one side without the other puts values into the wrong
     * fields.
     */
    public static final Creator<RequestWriteReview> CREATOR = new Creator<RequestWriteReview>() {

        @Override
        public RequestWriteReview createFromParcel(Parcel source) {
            RequestWriteReview contentInfo  = new RequestWriteReview();
            contentInfo.setUser_id(source.readString());
            contentInfo.setComment_post_ID(source.readString());
            contentInfo.setComment_content(source.readString());
            contentInfo.setComment_parent(source.readString());
            return contentInfo;
        }

        @Override
        public RequestWriteReview[] newArray(int size) {
            return new RequestWriteReview[size];
        }
    };

    public String getComment_post_ID() {
        return comment_post_ID;
    }

    public void setComment_post_ID(String comment_post_ID) {
        this.comment_post_ID = comment_post_ID;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getComment_parent() {
        return comment_parent;
    }

    public void setComment_parent(String comment_parent) {
        this.comment_parent = comment_parent;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields round-trip, because Parcel.writeString accepts null and readString returns
        // it.
        dest.writeString(user_id);
        dest.writeString(comment_post_ID);
        dest.writeString(comment_content);
        dest.writeString(comment_parent);
    }
}
