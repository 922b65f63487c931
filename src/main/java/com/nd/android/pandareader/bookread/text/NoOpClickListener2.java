/*
 * Click listener whose onClick ignores the tap; it keeps the owning controller but does nothing
 * with the view or the owner.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

final class NoOpClickListener2 implements View.OnClickListener {
    final ReadPanelController owner;

    NoOpClickListener2(ReadPanelController readPanelController) {
        owner = readPanelController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }
}
