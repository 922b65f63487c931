/*
 * Callback that receives an event code and an optional parameter from an EventDispatcher.
 */
package com.nd.sdk;

public interface EventListener {
	
	public void onEvent(int eventCode, Object param);
	
}
