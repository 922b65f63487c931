package com.nd.android.pandareader.bookshelf;

/**
 * The signed-in user's account summary kept by SessionManager: whose account it is and how many
 * unread messages wait there.
 */
public class Bookshelf {
    public String ownerId;
    public int messageCount;
}
