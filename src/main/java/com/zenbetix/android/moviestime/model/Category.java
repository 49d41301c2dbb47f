/*
 * A serializable value, with final fields, that travels to MainActivity inside the "categories"
 * extra. The two constructors differ only in whether a movie list is attached. A null list is what
 * tells MainActivity to read the movies from disk instead. The list must be serializable too, like
 * the Arrays.asList and ArrayList the tests use.
 */
package com.zenbetix.android.moviestime.model;

import java.io.Serializable;
import java.util.List;

/**
 * A category of movies. A server category has no movies of its own: they are in the file that
 * SplashActivity downloaded under its title.
 */
public class Category implements Serializable {

    private final String id;
    private final String title;
    private final String thumbnail;
    private final List<Movie> movies;

    public Category(String id, String title, String thumbnail) {
        this(id, title, thumbnail, null);
    }

    public Category(String id, String title, String thumbnail, List<Movie> movies) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.movies = movies;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    /**
     * Null for a server category.
     */
    public List<Movie> getMovies() {
        return movies;
    }
}
