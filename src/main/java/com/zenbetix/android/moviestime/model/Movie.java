/*
 * A serializable value of five strings, built from one JSON object of a category file, and passed
 * whole in the "movie" extra to PlayerActivity and ReportActivity. Any field may be null or empty.
 * BaseVideoPlayer treats a null or empty HD address as absent.
 */
package com.zenbetix.android.moviestime.model;

import java.io.Serializable;

public class Movie implements Serializable {

    private final String title;
    private final String image;
    private final String sd;
    private final String hd;
    private final String category;

    public Movie(String title, String image, String sd, String hd, String category) {
        this.title = title;
        this.image = image;
        this.sd = sd;
        this.hd = hd;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return image;
    }

    public String getSdUrl() {
        return sd;
    }

    public String getHdUrl() {
        return hd;
    }

    /**
     * The movie's own "category" field, shown under its title.
     */
    public String getSubCategories() {
        return category;
    }
}
