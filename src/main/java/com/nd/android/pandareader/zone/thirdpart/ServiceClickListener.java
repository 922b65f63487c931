/*
 * Switches the panel to service mode (searchMode 1) and stores it as the default for later resets.
 * An empty input reloads keywords directly. Otherwise localKeyWorksPanel is hidden and the input
 * is cleared, and the watcher callback, now in service mode, starts the keyword load instead. The
 * buttons are then set so service looks selected.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

final class ServiceClickListener implements View.OnClickListener
{
    final SearchPanel owner;

    ServiceClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onClick(View paramView)
    {
        this.owner.searchMode = 1;

        SearchPanel.defaultMode = 1;

        if (TextUtils.isEmpty(this.owner.searchInput.getEditableText().toString()))
        {
            // The search task is cancelled before it is replaced, so only one keyword load is
            // tracked at a time.
            if (this.owner.searchTask != null)
            {
                this.owner.searchTask.cancel(true);
                this.owner.searchTask = null;
            }
            this.owner.showLoading();
            this.owner.searchTask = this.owner.repository.createLoadKeywordsTask(this.owner.resultCallback);
            this.owner.searchTask.execute(new String[0]);
        }
        else
        {
            this.owner.localKeyWorksPanel.setVisibility(View.GONE);
            this.owner.searchInput.setText("");
            if (this.owner.callback != null)
            {
                SearchListener searchListener = this.owner.callback;
            }
        }
        this.owner.showServiceMode();
    }
}
