package com.nd.android.pandareader.bookread.ndb.entity;

import java.io.Serializable;

/**
 * An online magazine as the shop hands it to a reader ("magazine" extra): its id and name.
 */
public class MagazineInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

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
}
