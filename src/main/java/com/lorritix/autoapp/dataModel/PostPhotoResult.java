package com.lorritix.autoapp.dataModel;

/**
 * The "succeed" part of an upload reply. code is boxed: it is null when the reply has none.
 */
public class PostPhotoResult {
    private Integer code;
    private String message;
    private String photo_set_hash;
    private PostPhotoResponseEntity response;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoto_set_hash() {
        return photo_set_hash;
    }

    public PostPhotoResponseEntity getResponse() {
        return response;
    }
}
