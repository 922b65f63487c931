package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A magazine's contents as a list over the page.
 */
public class CatalogueView extends ListView {
    public CatalogueView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        bringToFront();
        requestFocus();
    }
}
