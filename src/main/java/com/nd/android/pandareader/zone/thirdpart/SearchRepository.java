package com.nd.android.pandareader.zone.thirdpart;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the search panel's keywords come from: the search history and the local keyword list
 * (SQLite), the hot words and the server's suggestions. Each database is opened for one call
 * and closed after it.
 */
public final class SearchRepository
{
    final HotKeywordHelper hotKeywordHelper = new HotKeywordHelper();

    public final HistoryTask createHistoryTask(ResultCallback callback)
    {
        return new HistoryTask(this, callback);
    }

    public final LoadKeywordsTask createLoadKeywordsTask(ResultCallback callback)
    {
        return new LoadKeywordsTask(this, callback);
    }

    /**
     * An empty keyword gives the whole history, newest first.
     */
    public final String[] queryHistory(String keyword)
    {
        SearchHistoryDb db = new SearchHistoryDb();
        db.openDatabase();
        try
        {
            return db.querySearchHistory(keyword);
        }
        finally
        {
            db.close();
        }
    }

    /**
     * Stores the keyword, or refreshes its date when it is already there.
     */
    public final int saveHistory(String keyword)
    {
        SearchHistoryDb db = new SearchHistoryDb();
        db.openDatabase();
        try
        {
            return db.saveHistory(keyword);
        }
        finally
        {
            db.close();
        }
    }

    public final int deleteHistory(String keyword)
    {
        SearchHistoryDb db = new SearchHistoryDb();
        db.openDatabase();
        try
        {
            return db.deleteByContent(keyword);
        }
        finally
        {
            db.close();
        }
    }

    public final int clearHistory()
    {
        SearchHistoryDb db = new SearchHistoryDb();
        db.openDatabase();
        try
        {
            return db.clearAll();
        }
        finally
        {
            db.close();
        }
    }

    /**
     * One page of ten entries of the local keyword list that contain the keyword.
     */
    public final String[] queryLocalSuggestions(String keyword, int pageIndex)
    {
        LocalSearchDb db = new LocalSearchDb();
        db.openDatabase();
        try
        {
            return db.queryLocalSuggestions(keyword, pageIndex);
        }
        finally
        {
            db.close();
        }
    }

    public final String[] getPopWords()
    {
        return HotKeywordHelper.getPopWords();
    }

    /**
     * The server's suggestions followed by the first page of local matches, without repeats.
     */
    public final String[] querySuggestions(String keyword)
    {
        List words = new ArrayList();
        HotKeywordHelper.addAllSafely(words, HotKeywordHelper.fetchSuggestions(keyword));
        String[] local = queryLocalSuggestions(keyword, 0);
        if (local != null)
        {
            for (int i = 0; i < local.length; i++)
            {
                if (local[i] != null && !words.contains(local[i]))
                {
                    words.add(local[i]);
                }
            }
        }
        return (String[]) words.toArray(new String[words.size()]);
    }
}
