package com.nd.android.pandareader.home.holder;

/**
 * Base of the view holders kept in a view's tag.
 */
public abstract class BaseHolder {
}
