package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;

/**
 * The user's ticket page. Reads data/head {title, url}, data/content and data/footer (both HTML
 * shown in web views).
 */
public class NdMyTicketData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Head head;

	public String content;

	public String footer;

	public static class Head implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String url;
	}

	public NdMyTicketData(byte[] reply) {
		Element data = parse(reply);
		Element h = child(data, "head");
		if (h != null) {
			head = new Head();
			head.title = text(h, "title");
			head.url = text(h, "url");
		}
		content = text(data, "content");
		footer = text(data, "footer");
	}
}
