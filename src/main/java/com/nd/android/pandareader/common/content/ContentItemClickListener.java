/*
 * Passes each tap on a list entry, unchanged, to the activity's onListItemClick hook, so
 * subclasses handle entry clicks without registering a listener of their own.
 */
package com.nd.android.pandareader.common.content;

import android.view.View;
import android.widget.AdapterView;

final class ContentItemClickListener implements AdapterView.OnItemClickListener {
    final ContentActivity activity;

    ContentItemClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onListItemClick(parent, view, position, id);
    }
}
