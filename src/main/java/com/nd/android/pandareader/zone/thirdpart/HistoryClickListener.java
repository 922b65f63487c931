/*
 * Switches the panel to history mode, the searchMode value 0, and stores that in
 * SearchPanel.defaultMode for later resets. With an empty input it reloads history at once;
 * otherwise it clears the input, and the watcher, now seeing mode 0, reloads history. The buttons
 * are then swapped so history looks selected and can't be clicked again, and the listener gets the
 * mode label.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

final class HistoryClickListener implements View.OnClickListener
{
    final SearchPanel owner;

    HistoryClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onClick(View paramView)
    {
        this.owner.searchMode = 0;

        SearchPanel.defaultMode = 0;

        if (TextUtils.isEmpty(this.owner.searchInput.getEditableText().toString()))
        {
            // A running history task is detached and cancelled before its replacement starts.
            if (this.owner.historyTask != null)
            {
                this.owner.historyTask.detachCallback();
                this.owner.historyTask.cancel(true);
                this.owner.historyTask = null;
            }

            this.owner.showLoading();
            this.owner.historyTask = this.owner.repository.createHistoryTask(this.owner.resultCallback);
            this.owner.historyTask.execute(new String[0]);
        }
        else
        {
            this.owner.searchInput.setText("");
        }
        this.owner.historyButton.setClickable(false);
        this.owner.historyButton.setSelected(true);
        this.owner.serviceButton.setClickable(true);
        this.owner.serviceButton.setSelected(false);
        if (this.owner.callback != null)
        {
            SearchListener searchListener = this.owner.callback;
            View view = this.owner.panelView;
            int mode = this.owner.searchMode;
            searchListener.onModeChanged(ApplicationInit.appContext.getString(R.string.button_search_history));
        }
    }
}
