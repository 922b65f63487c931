package com.nd.android.pandareaderlib.parser.ndb;

import java.util.HashMap;

/**
 * A result callback that can carry named values from whoever sets it up to the code that runs
 * when the result comes in. onFailure is told when no result will come; by default it does
 * nothing.
 */
public abstract class PageListener extends NdbCallback {
    private final HashMap<String, Object> extras = new HashMap<String, Object>();

    /** Stores a value under name and returns this listener, so set-up can be chained. */
    public PageListener addExtra(String name, Object value) {
        extras.put(name, value);
        return this;
    }

    public Object getExtra(String name) {
        return extras.get(name);
    }

    public void onFailure() {
    }
}
