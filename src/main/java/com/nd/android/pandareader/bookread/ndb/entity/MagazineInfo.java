package com.nd.android.pandareader.bookread.ndb.entity;

import java.io.Serializable;

/**
 * An online magazine as the shop hands it to a reader ("magazine" extra): its id and name, and
 * where known its author, cover picture and the address it was opened from.
 */
public class MagazineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String author;
    private String imageUrl;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
