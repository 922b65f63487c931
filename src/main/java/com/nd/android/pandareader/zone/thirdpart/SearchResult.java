package com.nd.android.pandareader.zone.thirdpart;

/**
 * Keywords fetched by a search task rather than read from the history.
 */
public final class SearchResult extends HistoryEvent
{
    public SearchResult(int type, String[] keywords)
    {
        super(type, keywords);
    }
}
