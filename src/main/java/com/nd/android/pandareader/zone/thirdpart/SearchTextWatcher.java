/*
 * Reacts to every edit of the search box along one of three paths. Text ending in '.' cancels
 * pending keyword, history and suggestion tasks, fills keywords from the postfix_url array,
 * updates the grid in place and sets appendMode so taps append. Otherwise, service mode
 * (searchMode 1) starts a SuggestTask for non-empty text or reloads keywords for empty text and
 * sets queryActive to match. History mode reloads history on any change, and both of these
 * branches clear appendMode.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

final class SearchTextWatcher implements TextWatcher
{
    final SearchPanel owner;

    SearchTextWatcher(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final void afterTextChanged(Editable arg0)
    {
    }

    public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Only the last character decides: "abc." takes this path and "abc.d" does not.
        if ((s.length() > 0) && (".".equals(s.subSequence(s.length() - 1, s.length()).toString())))
        {
            // Pending suggestion, keyword and history tasks are cancelled before the list is
            // cleared and refilled.
            if (this.owner.suggestTask != null)
            {
                this.owner.suggestTask.detachCallback();
                this.owner.suggestTask.cancel(true);
                this.owner.suggestTask = null;
            }

            if (this.owner.searchTask != null)
            {
                this.owner.searchTask.cancel(true);
                this.owner.searchTask = null;
            }

            if (this.owner.historyTask != null)
            {
                this.owner.historyTask.detachCallback();
                this.owner.historyTask.cancel(true);
                this.owner.historyTask = null;
            }

            this.owner.keywords.clear();

            this.owner.showLoading();

            HotKeywordHelper.addAllSafely(this.owner.keywords, ApplicationInit.appContext.getResources()
                    .getStringArray(R.array.postfix_url));

            this.owner.localKeyWorksPanel.setVisibility(View.GONE);

            if ((this.owner.keywords != null) && (this.owner.keywords.size() > 0))
            {
                // count2 is the number of rows already in the grid, so existing cell views can be
                // reused instead of rebuilt.
                int count2 = this.owner.keyWordTable.getChildCount();

                int total = this.owner.keywords.size();

                // The row count rounds up, so 7 keywords give (7+1)>>1 = 4 rows.
                int totalRowCount = total + 1 >> 1;

                if (count2 > 0)
                {
                    // The first minCount rows are updated in place; rows beyond that are added or
                    // removed below.
                    int minCount = totalRowCount > count2 ? count2 : totalRowCount;

                    for (int rowIndex = 0; rowIndex < minCount; rowIndex++)
                    {
                        ViewGroup rowView = (ViewGroup) this.owner.keyWordTable.getChildAt(rowIndex);

                        // A missing or empty outer row is filled by addRow, which appends its new
                        // row to the end of the table rather than at rowIndex.
                        if ((rowView == null) || (rowView.getChildCount() <= 0))
                        {
                            this.owner.addRow(rowIndex, total);
                            continue;
                        }

                        // Child 0 of the outer row is the two-cell row; child 1 is the divider.
                        ViewGroup row = (ViewGroup) rowView.getChildAt(0);

                        if (row == null)
                        {
                            continue;
                        }

                        int childCount = row.getChildCount();

                        if (childCount > 0)
                        {
                            // The cells of row r hold positions 2r and 2r+1, so row 3 maps to
                            // positions 6 and 7.
                            int startIndex = rowIndex << 1;

                            for (int index = 0; index < childCount; index++)
                            {
                                int keywordIndex = startIndex + index;

                                View cell = row.getChildAt(index);

                                if ((cell == null) || (!(cell instanceof TextView)))
                                {
                                    continue;
                                }
                                TextView keywordView = (TextView) cell;
                                // Cells past the last keyword turn invisible but keep their space.
                                if (keywordIndex < total)
                                {
                                    keywordView.setText((CharSequence) this.owner.keywords.get(keywordIndex));
                                    // The tag is updated as well, because long presses read the
                                    // position from it.
                                    keywordView.setTag(keywordIndex);
                                    keywordView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    keywordView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        else
                        {
                            // An empty inner row gets both cells rebuilt, and createKeywordView
                            // makes the blank ones invisible.
                            int index = rowIndex << 1;
                            int index2 = rowIndex << 1;
                            ++index2;

                            TextView keywordView = this.owner
                                    .createKeywordView(index, index < total ? (String) this.owner.keywords.get(index)
                                            : "");
                            row.addView(keywordView, this.owner.cellParams);

                            keywordView = this.owner.createKeywordView(index2, index2 < total ? (String) this.owner.keywords
                                    .get(index2) : "");
                            row.addView(keywordView, this.owner.cellParams);
                        }
                    }
                    // Example: with 3 rows present and 5 needed, rows 3 and 4 are added; with 5
                    // present and 3 needed, rows 4 and then 3 are removed.
                    if (totalRowCount - count2 > 0)
                    {
                        for (int index = minCount; index < totalRowCount; index++)
                        {
                            this.owner.addRow(index, total);
                        }
                    }
                    else
                    {
                        // Removal runs backwards so each index stays valid as the later views
                        // shift down.
                        for (int index = count2 - 1; index >= minCount; index--)
                        {
                            this.owner.keyWordTable.removeViewAt(index);
                        }
                    }
                }
                else
                {
                    // An empty table is built from scratch.
                    for (int index = 0; index < totalRowCount; index++)
                    {
                        this.owner.addRow(index, total);
                    }
                }
            }
            else
            {
                // With no keywords the grid is left empty.
                this.owner.keyWordTable.removeAllViews();
            }

            if (this.owner.callback != null)
            {
                SearchListener searchListener = this.owner.callback;
            }

            // Loading is hidden here directly because this path starts no task.
            if (this.owner.loadingView != null)
            {
                this.owner.loadingView.setVisibility(View.GONE);
            }

            // From here on, taps on cells append to the input; the next edit that does not end in
            // '.' clears this.
            this.owner.appendMode = true;
        }
        else
        {
            if (this.owner.searchMode == 1)
            {
                if (s.length() > 0)
                {
                    // A non-empty edit replaces any running SuggestTask with one for the whole
                    // text. queryActive then hides the grid in updateHeaderBar and enables
                    // refreshAdapter.
                    String word = s.toString();

                    if (this.owner.suggestTask != null)
                    {
                        this.owner.suggestTask.detachCallback();
                        this.owner.suggestTask.cancel(true);
                        this.owner.suggestTask = null;
                    }

                    this.owner.suggestTask = new SuggestTask(this.owner.repository, this.owner.resultCallback);

                    this.owner.suggestTask.execute(new String[] { word });
                    this.owner.queryActive = true;
                }
                else
                {
                    // Empty text goes back to the keyword grid: suggestions and any keyword load
                    // are cancelled, a fresh load starts, and queryActive becomes false.
                    if (this.owner.suggestTask != null)
                    {
                        this.owner.suggestTask.detachCallback();
                        this.owner.suggestTask.cancel(true);
                        this.owner.suggestTask = null;
                    }

                    if (this.owner.searchTask != null)
                    {
                        this.owner.searchTask.cancel(true);
                        this.owner.searchTask = null;
                    }

                    this.owner.showLoading();
                    this.owner.searchTask = this.owner.repository.createLoadKeywordsTask(this.owner.resultCallback);
                    this.owner.searchTask.execute(new String[0]);
                    this.owner.queryActive = false;
                }
                this.owner.appendMode = false;
            }
            else
            {
                // In history mode each edit reloads the full history, whatever the text.
                if (this.owner.historyTask != null)
                {
                    this.owner.historyTask.detachCallback();
                    this.owner.historyTask.cancel(true);
                    this.owner.historyTask = null;
                }

                this.owner.showLoading();
                this.owner.historyTask = this.owner.repository.createHistoryTask(this.owner.resultCallback);
                this.owner.historyTask.execute(new String[0]);

                this.owner.appendMode = false;
            }
        }
    }
}
