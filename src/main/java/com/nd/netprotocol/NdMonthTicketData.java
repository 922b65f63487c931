/*
 * Turns a server reply into one page of monthly-ticket entries. The constructor parses the bytes
 * and keeps the pagination block. It then builds one Entry per item child, in document order, and
 * appends it to entryList. Entry's equals compares all five fields, while its hash uses only three
 * of them.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of the monthly tickets the user gave. Reads data/pageInfo and data/item {resImg,
 * resName, ticketCount, addTime, actionUrl}.
 */
public class NdMonthTicketData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String resImg;
		public String resName;
		public int ticketCount;
		public String addTime;
		public String actionUrl;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			return Objects.equals(resName, e.resName) && Objects.equals(addTime, e.addTime)
					&& ticketCount == e.ticketCount && Objects.equals(resImg, e.resImg)
					&& Objects.equals(actionUrl, e.actionUrl);
		}

		@Override
		public int hashCode() {
			// Only resName, addTime and ticketCount are hashed. This stays consistent with equals,
			// because equal entries agree on every field; entries that differ only in resImg or
			// actionUrl share a hash but are unequal.
			return Objects.hash(resName, addTime, ticketCount);
		}
	}

	public NdMonthTicketData(byte[] reply) {
		Element data = parse(reply);
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.resImg = text(e, "resImg");
			entry.resName = text(e, "resName");
			entry.ticketCount = intOf(e, "ticketCount");
			entry.addTime = text(e, "addTime");
			entry.actionUrl = text(e, "actionUrl");
			entryList.add(entry);
		}
	}
}
