/*
 * Holds three boxed integers describing a user's file space: a maximum, a current value and what
 * is left. The class computes nothing, so size_left is stored as given rather than derived from
 * the other two, and any of them may be null.
 */
package com.lorritix.autoapp.dataModel;

public class PostPhotoSpaceEntity {

    private Integer user_file_max_space;
    private Integer user_file_space;
    private Integer size_left;

    public Integer getSize_left() {
        return size_left;
    }

    public void setSize_left(Integer size_left) {
        this.size_left = size_left;
    }

    public Integer getUser_file_max_space() {
        return user_file_max_space;
    }

    public void setUser_file_max_space(Integer user_file_max_space) {
        this.user_file_max_space = user_file_max_space;
    }

    public Integer getUser_file_space() {
        return user_file_space;
    }

    public void setUser_file_space(Integer user_file_space) {
        this.user_file_space = user_file_space;
    }
}
