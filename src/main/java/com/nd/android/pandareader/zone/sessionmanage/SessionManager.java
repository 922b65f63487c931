/*
 * Keeps the process-wide session in static fields: the current user's LoginParam and name, a
 * session token with the time it was set, the bookshelf, and one shelf listener. setUser records
 * the user, saves remembered accounts through UserAccountStore and notifies the listener.
 * setSessionToken stamps the login time that isSessionValid measures against, and clearSession
 * resets the token and that time.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;

import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.bookshelf.Bookshelf;
import com.nd.android.pandareader.bookshelf.ShelfSessionListener;

/**
 * 会话管理类
 */
public final class SessionManager {
    private static String userName;
    private static LoginParam currentUser;
    private static String sessionToken;
    private static long loginTime;
    private static Bookshelf bookshelf = null;
    private static ShelfSessionListener shelfListener;
    
    public static LoginParam getCurrentUser(){
    	return currentUser;
    }

    public static void setBookshelf(Bookshelf bookshelf){
    	SessionManager.bookshelf = bookshelf;
    }
    
    public static void setSessionToken(String sessionToken) {
        SessionManager.sessionToken = sessionToken;
        loginTime = System.currentTimeMillis();
    }

    /** The shelf told when the signed-in user changes; null for none. */
    public static void setShelfListener(ShelfSessionListener listener) {
        shelfListener = listener;
    }

    /**
     * When AccountManager reports a login with a non-empty name, that name wins over the argument,
     * so setUser(null, null) may still leave a user name set.
     */
    public static void setUser(String userName, LoginParam currentUser) {
    	if(!AccountManager.getInstance().isLogin() || TextUtils.isEmpty(AccountManager.getInstance().getUserName())){
    		SessionManager.userName = userName;
    	}else {
    		SessionManager.userName = AccountManager.getInstance().getUserName();
    	}
    	SessionManager.currentUser = currentUser;
    	// A signed-in account the user asked to remember is offered on the login screen later.
    	if (currentUser != null && currentUser.getRememberFlag() == 1) {
    		UserAccountStore.saveAccount(ApplicationInit.appContext, currentUser);
    	}
    	// The listener is called on every setUser, including one that clears the user with null.
    	if (shelfListener != null) {
    		shelfListener.onUserChanged();
    	}
    }

    public static boolean hasUser() {
        return currentUser != null;
    }

    /**
     * getUserName, getSavedUserName and getCachedUserName all return the same field.
     */
    public static String getUserName() {
    	return userName;
    }

    public static String getSavedUserName() {
        return userName;
    }

    /**
     * 返回内存中缓存用户名
     */
    public static String getCachedUserName() {
        return userName;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Clears only the token and its time; the current user and name stay.
     */
    public static void clearSession(){
    	sessionToken = null;
    	loginTime = 0L;
    }
    
    /**
     * Valid means a non-empty token set at most one hour (3,600,000 ms) ago. A token set 59
     * minutes back passes; one set 61 minutes back fails.
     */
    public static boolean isSessionValid() {
        if (TextUtils.isEmpty(sessionToken)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long next = now - loginTime;
        if (next <= 60 * 60 * 1000) {
            return true;
        }

        return false;
    }
    
    
    public static Bookshelf getBookshelf() {
        return bookshelf;
    }
}
