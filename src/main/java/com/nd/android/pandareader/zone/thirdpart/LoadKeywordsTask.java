package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * Loads the hot words, from the cached file or the server. The result reaches the callback unless it was detached first.
 */
public final class LoadKeywordsTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public LoadKeywordsTask(SearchRepository repository, ResultCallback callback)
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
        return new SearchResult(4, repository.getPopWords());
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
