/*
 * Passes an event code and parameter to the one listener that is set; setting a new one replaces
 * the old, and null stops delivery.
 */
package com.nd.sdk;

public final class EventDispatcher {
	
	private EventListener listener;
	
	public final void dispatch(int eventCode, Object param) {
		if (this.listener != null) {
			this.listener.onEvent(eventCode, param);
		}
	}
	
	public final void setListener(EventListener l) {
		this.listener = l;
	}
	
}
