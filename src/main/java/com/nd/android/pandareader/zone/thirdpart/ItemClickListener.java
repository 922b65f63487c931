/*
 * Starts a query for a tapped entry in the suggestion list, looking the keyword up in the panel's
 * keywords by list position. A null list or an empty string shows a toast instead. Otherwise the
 * soft keyboard is hidden, the input is cleared in service mode (searchMode 1) and unfocused, and
 * the listener gets onSearch. A fresh QueryTask then replaces any running one and reports through
 * the panel's resultCallback.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
    final SearchPanel owner;

    ItemClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        String keyword = "";

        if (this.owner.keywords != null)
        {
            keyword = (String) this.owner.keywords.get(position);
        }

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
                    // Clearing the input in service mode fires SearchTextWatcher with empty text,
                    // which starts a new keyword load and sets queryActive false.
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
