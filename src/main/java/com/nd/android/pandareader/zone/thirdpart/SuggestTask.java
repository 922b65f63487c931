package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * Fetches suggestions for the typed text: the server's first, then matches from the local list. The result reaches the callback unless it was detached first.
 */
public final class SuggestTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public SuggestTask(SearchRepository repository, ResultCallback callback)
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
        String[] vals = (String[]) param;
        String word = (vals != null && vals.length > 0) ? vals[0] : null;
        return new SearchResult(6, repository.querySuggestions(word));
    }

    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        if (this.callback != null)
        {
            this.callback.onResult((SearchResult) result);
        }
    }
}
