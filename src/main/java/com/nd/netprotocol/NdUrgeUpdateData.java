/*
 * Parses one page of urged books and their updates. The pagination block is kept as it is, and
 * each item child becomes an Entry appended to entryList in document order.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of urged books and their updates. Reads data/pageInfo and data/item {resImg, resName,
 * content, addTime, actionUrl}.
 */
public class NdUrgeUpdateData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String resImg;
		public String resName;
		public String content;
		public String addTime;
		public String actionUrl;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			// Two entries are equal only when all five fields match, and a null field matches only
			// null.
			return Objects.equals(resName, e.resName) && Objects.equals(addTime, e.addTime)
					&& Objects.equals(content, e.content) && Objects.equals(resImg, e.resImg)
					&& Objects.equals(actionUrl, e.actionUrl);
		}

		@Override
		public int hashCode() {
			// The hash covers resName, addTime and content, a subset of what equals compares, so
			// equal entries always hash alike.
			return Objects.hash(resName, addTime, content);
		}
	}

	public NdUrgeUpdateData(byte[] reply) {
		Element data = parse(reply);
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.resImg = text(e, "resImg");
			entry.resName = text(e, "resName");
			entry.content = text(e, "content");
			entry.addTime = text(e, "addTime");
			entry.actionUrl = text(e, "actionUrl");
			entryList.add(entry);
		}
	}
}
