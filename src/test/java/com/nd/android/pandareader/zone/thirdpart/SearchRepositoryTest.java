/*
 * Exercises SearchRepository's keyword history: saving, newest-first listing with an optional
 * substring filter, single deletes and clearing. The last test runs the history task the search
 * panel uses and gets its result through ResultCallback as a HistoryEvent of type 0 that carries
 * the stored keywords.
 */
package com.nd.android.pandareader.zone.thirdpart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search history in SQLite, as the search panel's tasks use it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRepositoryTest {

    @Test
    public void historyKeepsEachKeywordOnceNewestFirst() throws Exception {
        SearchRepository repository = new SearchRepository();
        repository.saveHistory("dragon");
        // The short pauses keep the saves in separate milliseconds, so their newest-first order is
        // fixed.
        Thread.sleep(2);
        repository.saveHistory("ocean");
        Thread.sleep(2);
        // Searching again refreshes the entry instead of adding a second one.
        repository.saveHistory("dragon");

        // A null filter lists everything; dragon comes first because its second save made it the
        // newest.
        assertArrayEquals(new String[] { "dragon", "ocean" }, repository.queryHistory(null));
        // With text, only entries containing it are listed.
        assertArrayEquals(new String[] { "ocean" }, repository.queryHistory("cea"));
    }

    @Test
    public void deleteRemovesOneKeywordClearRemovesAll() {
        SearchRepository repository = new SearchRepository();
        repository.saveHistory("a");
        repository.saveHistory("b");
        // deleteHistory and clearHistory return how many rows they removed, so clearing after one
        // delete counts only b.
        assertEquals(1, repository.deleteHistory("a"));
        assertArrayEquals(new String[] { "b" }, repository.queryHistory(null));
        assertEquals(1, repository.clearHistory());
        assertEquals(0, repository.queryHistory(null).length);
    }

    @Test
    public void historyTaskHandsTheHistoryToThePanelAsEventZero() throws Exception {
        SearchRepository repository = new SearchRepository();
        repository.saveHistory("tea");
        final HistoryEvent[] got = new HistoryEvent[1];
        HistoryTask task = repository.createHistoryTask(new ResultCallback() {
            public void onHistoryChanged(HistoryEvent event) {
                got[0] = event;
            }
        });
        task.execute(new String[0]);
        // get() blocks until the background work ends; idling the main looper then runs what the
        // task queued there, which is where the callback fires and got[0] gets set.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, got[0].getType());
        assertArrayEquals(new String[] { "tea" }, got[0].getKeywords());
    }
}
