package com.nd.android.pandareader.zone.thirdpart;

import android.os.AsyncTask;

/**
 * Deletes the keyword given as first argument from the search history (history event 2), or the
 * whole history when no keyword is given (history event 3). The result reaches the callback
 * unless it was detached first.
 */
public final class DeleteTask extends AsyncTask
{
    final SearchRepository repository;

    private ResultCallback callback;

    public DeleteTask(SearchRepository repository, ResultCallback callback)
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
        if (vals != null && vals.length > 0)
        {
            repository.deleteHistory(vals[0]);
            return new HistoryEvent(2, new String[] { vals[0] });
        }
        repository.clearHistory();
        return new HistoryEvent(3, null);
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
