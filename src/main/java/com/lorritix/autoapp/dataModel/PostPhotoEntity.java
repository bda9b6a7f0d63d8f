package com.lorritix.autoapp.dataModel;

/**
 * One uploaded photo: its file name on the server and its URL.
 */
public class PostPhotoEntity {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
