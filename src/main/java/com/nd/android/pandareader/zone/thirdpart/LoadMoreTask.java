/*
 * Fetches a further page of local suggestions off the main thread and reports it through a
 * detachable callback as a SearchResult with code 5. Its parameters are the typed text and a page
 * index given as a decimal string. onPreExecute and onPostExecute touch the repository's
 * hotKeywordHelper cache around the background query.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

public final class LoadMoreTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public LoadMoreTask(SearchRepository repository, ResultCallback callback)
    {
        this.repository = repository;
        this.callback = callback;
    }

    public final void detachCallback()
    {
        this.callback = null;
    }

    protected final Object doInBackground(Object[] param)
    {
        int pageIndex = 0;
        String content = null;
        String[] vals = (String[]) param;

        if (vals != null)
        {
            if (vals.length > 0)
            {
                content = vals[0];
            }
            if (vals.length > 1)
            {
                // Integer.valueOf throws NumberFormatException for a non-numeric page.
                // ScrollListener sends totalItemCount / 10, for example "2" for 20 items.
                pageIndex = Integer.valueOf(vals[1]);
            }
        }

        return repository.queryLocalSuggestions(content, pageIndex);
    }

    protected final void onPostExecute(Object result)
    {
        String[] keywords = (String[]) result;
        super.onPostExecute(keywords);

        repository.hotKeywordHelper.getPopWords();

        // A detached task still runs its query but delivers nothing.
        if (this.callback != null)
        {
            this.callback.onResult(new SearchResult(5, keywords));
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        repository.hotKeywordHelper.clearCache();
    }
}
