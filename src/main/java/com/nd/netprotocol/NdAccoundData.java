/*
 * Builds the account page from one reply. parse sets resultState and returns the data element; the
 * head and both item lists are then read from that element. An empty or non-XML reply gives a null
 * data element, so child returns null and items returns empty lists. head then stays null and both
 * lists stay empty. The lists are created as the fields are set up, so they are non-null after
 * construction.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account page. Reads data/head {title, totalCoin}, data/accoundEntryList/item {title, coin,
 * url} (the coin accounts) and data/integralEntryList/item {title, grade, url} (the points).
 */
public class NdAccoundData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Head head;

	public ArrayList<AccoundEntryList> accoundEntryList = new ArrayList<AccoundEntryList>();

	public ArrayList<IntegralEntry> integralEntryList = new ArrayList<IntegralEntry>();

	public static class Head implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public float totalCoin;
	}

	/** One coin account row. */
	public static class AccoundEntryList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public float coin;
		public String url;
	}

	/** One points row. */
	public static class IntegralEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String grade;
		public String url;
	}

	public NdAccoundData(byte[] reply) {
		Element data = parse(reply);
		// head is created only when a head element exists; otherwise it stays null, so callers
		// must check it.
		Element h = child(data, "head");
		if (h != null) {
			head = new Head();
			head.title = text(h, "title");
			head.totalCoin = floatOf(h, "totalCoin");
		}
		for (Element e : items(data, "accoundEntryList")) {
			AccoundEntryList entry = new AccoundEntryList();
			entry.title = text(e, "title");
			// floatOf gives 0 for missing or unparsable text: "12.5" gives 12.5f, while "abc"
			// gives 0f.
			entry.coin = floatOf(e, "coin");
			entry.url = text(e, "url");
			accoundEntryList.add(entry);
		}
		for (Element e : items(data, "integralEntryList")) {
			IntegralEntry entry = new IntegralEntry();
			entry.title = text(e, "title");
			// grade is kept as raw text, not as a number.
			entry.grade = text(e, "grade");
			entry.url = text(e, "url");
			integralEntryList.add(entry);
		}
	}
}
