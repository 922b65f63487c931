/*
 * Focus listener that marks textDraw input as focused when its view gains focus; losing focus
 * changes nothing, and a null textDraw is skipped.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class EditFocusChangeListener implements View.OnFocusChangeListener {
    final TextViewerActivity activity;
    EditFocusChangeListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean has) {
        if (has && this.activity.textDraw != null) {
            this.activity.textDraw.setInputFocused(true);
        }
    }
}
