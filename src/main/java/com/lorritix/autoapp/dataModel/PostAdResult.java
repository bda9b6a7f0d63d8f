/*
 * Wraps one PostPhotoResult under the field succeed, which is null until set.
 */
package com.lorritix.autoapp.dataModel;

public class PostAdResult {
    private PostPhotoResult succeed;

    public PostPhotoResult getSucceed() {
        return succeed;
    }

    public void setSucceed(PostPhotoResult succeed) {
        this.succeed = succeed;
    }
}
