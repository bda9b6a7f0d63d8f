/*
 * Holds one photo of a car listing: a name, a local path, a remote URL, a title, the photo set
 * hash and a boolean marking it as uploaded. Path, URL and the upload marker are independent
 * fields, so setting one never changes another. The boolean reads false until setUploadPhoto runs.
 */
package com.lorritix.autoapp.dataModel;

public class PostCarPhotoEntity {

    private String name;
    private String photoPath;
    private String photo_set_hash;
    private String photoUrl;
    private String title;
    private boolean isUploadPhoto;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhoto_set_hash() {
        return photo_set_hash;
    }

    public void setPhoto_set_hash(String photo_set_hash) {
        this.photo_set_hash = photo_set_hash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUploadPhoto() {
        return isUploadPhoto;
    }

    public void setUploadPhoto(boolean uploadPhoto) {
        isUploadPhoto = uploadPhoto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
