package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import com.nd.android.pandareader.misc.AppUtils;

/**
 * A tap on the panel outside its controls closes the soft keyboard.
 */
final class PanelClickListener implements View.OnClickListener
{
    final SearchPanel owner;

    PanelClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onClick(View view)
    {
        if (this.owner.searchInput != null)
        {
            AppUtils.hideSoftInput(this.owner.searchInput);
            this.owner.searchInput.clearFocus();
        }
    }
}
