/*
 * Acts on a tap of a keyword cell in the grid. In appendMode, which SearchTextWatcher sets after a
 * typed '.', the cell text minus its first character is appended to the input and the cursor moves
 * to the end. Otherwise the cell text is searched at once: the keyboard is hidden, the input is
 * cleared in service mode, the listener is told, and a new QueryTask replaces any running one.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;

final class KeywordClickListener implements View.OnClickListener
{
    final SearchPanel owner;

    KeywordClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void onClick(View paramView)
    {

        CharSequence keyword = ((TextView) paramView).getText();

        if (!TextUtils.isEmpty(keyword))
        {
            String word = (String) keyword;

            if (this.owner.appendMode)
            {
                // Example: with input "abc." and a cell reading ".xy", substring(1) gives "xy" and
                // the input becomes "abc.xy". That append fires SearchTextWatcher again, which
                // clears appendMode unless the text still ends in '.'.
                this.owner.searchInput.getText().append(word.substring(1));

                this.owner.searchInput.setSelection(this.owner.searchInput.getText().length());
            }
            else
            {
                int mode = this.owner.searchMode;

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
                    this.owner.callback.onSearch(word);
                }

                if (this.owner.queryTask != null)
                {
                    this.owner.queryTask.detachCallback();
                    this.owner.queryTask.cancel(true);
                    this.owner.queryTask = null;
                }

                this.owner.showLoading();

                this.owner.queryTask = new QueryTask(this.owner.repository, this.owner.resultCallback);

                this.owner.queryTask.execute(new String[] { word });
            }
        }
    }
}
