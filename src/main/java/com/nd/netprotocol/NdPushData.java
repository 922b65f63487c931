package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The newest push message after the last one shown. Reads data/{id (a number), title, content,
 * url (opened instead of the app when set), timeInterval (hours to the next check, a number)}.
 */
public class NdPushData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String id;

	public String title;

	public String content;

	public String url;

	public String timeInterval;

	public NdPushData(byte[] reply) {
		Element data = parse(reply);
		id = text(data, "id");
		title = text(data, "title");
		content = text(data, "content");
		url = text(data, "url");
		timeInterval = text(data, "timeInterval");
	}
}
