package com.velrero.salahnearby.models;

/**
 * A banner on the main screen: its image path (URL-encoded, relative to the image host) and the
 * page it opens.
 */
public class BannerModel {
    private final String imageUrl;
    private final String webUrl;

    public BannerModel(String imageUrl, String webUrl) {
        this.imageUrl = imageUrl;
        this.webUrl = webUrl;
    }

    public String getImageUrl() { return imageUrl; }
    public String getWebUrl() { return webUrl; }
}
