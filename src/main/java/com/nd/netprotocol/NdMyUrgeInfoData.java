/*
 * Builds the urge exchange page from a server reply in one pass. head and span are filled only
 * when their element is present, so either can stay null. entryList gets one Entry per item under
 * the entryList container, and footer is read last.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The urge (hasten) exchange page. Reads data/head {title, coins, urgeInfo}, data/span {title,
 * url}, data/entryList/item {reveal (coins to pay), urge (urges got)} and data/footer.
 */
public class NdMyUrgeInfoData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Head head;

	public Span span;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public String footer;

	public static class Head implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public float coins;
		public String urgeInfo;
	}

	public static class Span implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String url;
	}

	/** One exchange offer. */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public int reveal;
		public int urge;
	}

	public NdMyUrgeInfoData(byte[] reply) {
		Element data = parse(reply);
		// With no head element in the reply, head stays null and coins is never read, so callers
		// must check head before using it.
		Element h = child(data, "head");
		if (h != null) {
			head = new Head();
			head.title = text(h, "title");
			head.coins = floatOf(h, "coins");
			head.urgeInfo = text(h, "urgeInfo");
		}
		Element s = child(data, "span");
		if (s != null) {
			span = new Span();
			span.title = text(s, "title");
			span.url = text(s, "url");
		}
		// The offers come from the entryList container; when it has none, entryList stays empty
		// rather than null, since it is created at declaration.
		for (Element e : items(data, "entryList")) {
			Entry entry = new Entry();
			entry.reveal = intOf(e, "reveal");
			entry.urge = intOf(e, "urge");
			entryList.add(entry);
		}
		footer = text(data, "footer");
	}
}
