package com.nd.android.pandareader.browser.compare;

import java.util.Comparator;

/**
 * A file order that may remember values per file while a list is sorted; clearCache forgets
 * them before the next sort.
 */
public interface CacheComparator extends Comparator {
    void clearCache();
}
