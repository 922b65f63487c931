/*
 * Keeps the listener lists of one request and passes each event to every listener of its kind.
 * Adding and clearing lock the object. Each dispatch copies its list under the lock and then calls
 * the listeners outside it, so a listener may add or clear during a dispatch without breaking the
 * loop. A slow listener also never holds the lock against add.
 */
package com.nd.net.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one request. HttpManager calls them in the order they were added.
 */
public class RequestCallbacks {

	private final List<OnRequestCompleteListener> completeListeners = new ArrayList<OnRequestCompleteListener>();
	private final List<OnRequestStatusListener> statusListeners = new ArrayList<OnRequestStatusListener>();
	private final List<OnRequestErrorListener> errorListeners = new ArrayList<OnRequestErrorListener>();

	public synchronized void add(OnRequestCompleteListener listener) {
		completeListeners.add(listener);
	}

	public synchronized void add(OnRequestStatusListener listener) {
		statusListeners.add(listener);
	}

	public synchronized void add(OnRequestErrorListener listener) {
		errorListeners.add(listener);
	}

	synchronized void clear() {
		completeListeners.clear();
		statusListeners.clear();
		errorListeners.clear();
	}

	void dispatchComplete(int requestID, int status) {
		for (OnRequestCompleteListener l : snapshot(completeListeners)) {
			l.onComplete(requestID, status);
		}
	}

	void dispatchStatus(int requestID, int status) {
		for (OnRequestStatusListener l : snapshot(statusListeners)) {
			l.onStatusChanged(requestID, status);
		}
	}

	void dispatchError(int requestID, int errorCode, Exception error) {
		for (OnRequestErrorListener l : snapshot(errorListeners)) {
			l.onError(requestID, errorCode, error);
		}
	}

	/**
	 * The copy is taken while holding the lock. Listeners added after the copy are not called for
	 * the event in progress, and clear() does not cut short a running dispatch.
	 */
	private synchronized <T> List<T> snapshot(List<T> list) {
		return new ArrayList<T>(list);
	}
}
