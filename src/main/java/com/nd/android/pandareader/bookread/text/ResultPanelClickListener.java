/*
 * Click handler that closes the drawer of the activity on any click of the view it is set on.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class ResultPanelClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    ResultPanelClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawer.close();
    }
}
