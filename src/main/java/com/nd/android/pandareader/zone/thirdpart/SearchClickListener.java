/*
 * Runs a query for the text typed in the search box when the search button is pressed. Empty text
 * shows a toast. Otherwise the keyboard is hidden, the input is cleared in service mode and
 * unfocused, the listener gets onSearch, and a new QueryTask replaces any running one after the
 * loading view is shown.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class SearchClickListener implements View.OnClickListener
{
    final SearchPanel owner;

    SearchClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onClick(View paramView)
    {
        // The text is read first because clearing the input below in service mode would otherwise
        // lose it.
        String keyword = this.owner.searchInput.getText().toString();

        if (TextUtils.isEmpty(keyword))
        {
            ToastUtil.show(R.string.hite_search_empty);
        }
        else
        {
            if (this.owner.searchInput != null)
            {
                AppUtils.hideSoftInput(this.owner.searchInput);

                if (this.owner.searchMode == 1)
                {
                    this.owner.searchInput.setText("");
                }
                this.owner.searchInput.clearFocus();
            }

            if (this.owner.callback != null)
            {
                this.owner.callback.onSearch(keyword);
            }

            if (this.owner.queryTask != null)
            {
                this.owner.queryTask.detachCallback();
                this.owner.queryTask.cancel(true);
                this.owner.queryTask = null;
            }

            this.owner.showLoading();

            this.owner.queryTask = new QueryTask(this.owner.repository, this.owner.resultCallback);

            this.owner.queryTask.execute(new String[] { keyword });
        }
    }
}
