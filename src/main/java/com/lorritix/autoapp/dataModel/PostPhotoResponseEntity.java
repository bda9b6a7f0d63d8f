/*
 * Pairs a list of PostPhotoEntity file records with one PostPhotoSpaceEntity for the user's file
 * space; both are plain references and stay null until set.
 */
package com.lorritix.autoapp.dataModel;

import java.util.List;

public class PostPhotoResponseEntity {

    private PostPhotoSpaceEntity user_file_space;
    private List<PostPhotoEntity> files;


    public List<PostPhotoEntity> getFiles() {
        return files;
    }

    public void setFiles(List<PostPhotoEntity> files) {
        this.files = files;
    }

    public PostPhotoSpaceEntity getUser_file_space() {
        return user_file_space;
    }

    public void setUser_file_space(PostPhotoSpaceEntity user_file_space) {
        this.user_file_space = user_file_space;
    }
}
