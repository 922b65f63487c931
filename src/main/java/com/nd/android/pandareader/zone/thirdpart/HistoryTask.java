package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * Reads the saved search history, newest first, or the entries containing the first argument. The result reaches the callback unless it was detached first.
 */
public final class HistoryTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public HistoryTask(SearchRepository repository, ResultCallback callback)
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
        return new HistoryEvent(0, repository.queryHistory(word));
    }

    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        if (this.callback != null)
        {
            this.callback.onHistoryChanged((HistoryEvent) result);
        }
    }
}
