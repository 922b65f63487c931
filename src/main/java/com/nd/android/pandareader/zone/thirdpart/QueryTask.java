package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * Records a searched keyword in the history (a keyword already there only gets a new date) and
 * reports it as history event 1, which moves it to the top of the list. The result reaches the
 * callback unless it was detached first.
 */
public final class QueryTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public QueryTask(SearchRepository repository, ResultCallback callback)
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
        if (word == null)
        {
            return null;
        }
        repository.saveHistory(word);
        return new HistoryEvent(1, new String[] { word });
    }

    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        if (this.callback != null && result != null)
        {
            this.callback.onHistoryChanged((HistoryEvent) result);
        }
    }
}
