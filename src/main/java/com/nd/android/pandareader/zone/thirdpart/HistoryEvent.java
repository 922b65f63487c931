package com.nd.android.pandareader.zone.thirdpart;

/**
 * A change of the panel's keyword list. Types: 0 history loaded, 1 keyword searched (moves to the
 * front), 2 keywords deleted, 3 history cleared, 4 hot words loaded, 5 a further page loaded, 6
 * suggestions for the typed text.
 */
public class HistoryEvent
{
    private final int type;

    private final String[] keywords;

    public HistoryEvent(int type, String[] keywords)
    {
        this.type = type;
        this.keywords = keywords;
    }

    public final int getType()
    {
        return type;
    }

    public final String[] getKeywords()
    {
        return keywords;
    }
}
