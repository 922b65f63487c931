/*
 * Holds a set of purchased chapter ids for each book id in a static map tied to one login. Each
 * method first compares the stored LoginParam with SessionManager's current user and clears the
 * map when they differ. The stored user is first taken when the class loads.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

import java.util.HashMap;
import java.util.Set;

public final class PurchasedChapterCache {
    private static LoginParam cachedSession = SessionManager.getCurrentUser();
    private static HashMap chapterIdCache = new HashMap(0);
    
    public static Set getChapterIds(String bookId) {
        // The comparison is by reference, so an equal but distinct LoginParam object also clears
        // the cache. When both are null, nothing is cleared.
        if (cachedSession == null && SessionManager.getCurrentUser() != null
        		|| cachedSession != null && cachedSession != SessionManager.getCurrentUser()) {
        	chapterIdCache.clear();
        	cachedSession = SessionManager.getCurrentUser();
        }
    	
    	return (Set) chapterIdCache.get(bookId);
    }
    
    public static void putChapterIds(String bookId, Set chapterIds, boolean fromWeb) {
        // By operator precedence, !fromWeb guards only the null-to-user clause, so a changed
        // non-null user clears the map whatever fromWeb is.
        if (!fromWeb && cachedSession == null && SessionManager.getCurrentUser() != null
        		|| cachedSession != null && cachedSession != SessionManager.getCurrentUser()) {
        	chapterIdCache.clear();
        	cachedSession = SessionManager.getCurrentUser();
        }
    	
    	// The set is stored by reference, so later changes the caller makes to it show up in the
    	// cache.
    	chapterIdCache.put(bookId, chapterIds);
    }
    
    public static boolean hasChapterIds(String bookId) {
        if (cachedSession == null && SessionManager.getCurrentUser() != null
        		|| cachedSession != null && cachedSession != SessionManager.getCurrentUser()) {
        	chapterIdCache.clear();
        	cachedSession = SessionManager.getCurrentUser();
        }
    	
    	// A book id stored with a null set and a book id never stored both give false.
    	return chapterIdCache.get(bookId) != null;
    }
}
