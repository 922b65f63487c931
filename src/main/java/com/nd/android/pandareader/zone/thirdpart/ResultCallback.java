package com.nd.android.pandareader.zone.thirdpart;

/**
 * Gets the results of the search tasks on the main thread.
 */
public interface ResultCallback
{
    void onHistoryChanged(HistoryEvent event);

    /**
     * A fetched result changes the list the same way a history event does.
     */
    default void onResult(SearchResult result)
    {
        onHistoryChanged(result);
    }
}
