package com.nd.android.pandareaderlib.parser.ndb;

/**
 * Result callback of a background load: onSuccess gets the loaded object (may be null).
 */
public abstract class NdbCallback {
	public abstract void onSuccess(Object obj);
}
