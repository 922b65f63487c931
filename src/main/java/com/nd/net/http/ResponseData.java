package com.nd.net.http;

/**
 * Holds the bytes of one reply. HttpManager fills it before it tells the listeners, so a reader
 * that waits for the listener finds the data set.
 */
public class ResponseData {

	private volatile byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
