package com.lorritix.autoapp.dataModel;

import java.util.List;

/**
 * Holds the list of splash ads; AdSlidersDeserializer always sets it.
 */
public class AdSliders {
    private List<HomeBanner> ad_images_properties;

    public List<HomeBanner> getAd_images_properties() {
        return ad_images_properties;
    }

    public void setAd_images_properties(List<HomeBanner> ad_images_properties) {
        this.ad_images_properties = ad_images_properties;
    }
}
