/*
 * Parses one page of the generic template. The optional button title and link are read first, then
 * the pagination block. Then each item child becomes an Entry with six text rows, an image and an
 * action link, appended to entryList in document order.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A page of the generic "temp2" template. Reads data/btnTitle and data/btnUrl (an optional
 * button), data/pageInfo and data/item {ctt_1 ... ctt_6 (the text rows), imageUrl, actionUrl}.
 */
public class NdTempl2Data extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String btnTitle;

	public String btnUrl;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ctt_1;
		public String ctt_2;
		public String ctt_3;
		public String ctt_4;
		public String ctt_5;
		public String ctt_6;
		public String imageUrl;
		public String actionUrl;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			// Equality needs all eight fields to match, with Objects.equals letting null match
			// null.
			return Objects.equals(ctt_1, e.ctt_1) && Objects.equals(ctt_2, e.ctt_2)
					&& Objects.equals(ctt_3, e.ctt_3) && Objects.equals(ctt_4, e.ctt_4)
					&& Objects.equals(ctt_5, e.ctt_5) && Objects.equals(ctt_6, e.ctt_6)
					&& Objects.equals(imageUrl, e.imageUrl) && Objects.equals(actionUrl, e.actionUrl);
		}

		@Override
		public int hashCode() {
			// Hashing only ctt_1, ctt_2 and actionUrl stays consistent with equals, since equal
			// entries agree on every field. Entries that differ only in the other rows or imageUrl
			// share a hash but remain unequal.
			return Objects.hash(ctt_1, ctt_2, actionUrl);
		}
	}

	public NdTempl2Data(byte[] reply) {
		Element data = parse(reply);
		btnTitle = text(data, "btnTitle");
		btnUrl = text(data, "btnUrl");
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.ctt_1 = text(e, "ctt_1");
			entry.ctt_2 = text(e, "ctt_2");
			entry.ctt_3 = text(e, "ctt_3");
			entry.ctt_4 = text(e, "ctt_4");
			entry.ctt_5 = text(e, "ctt_5");
			entry.ctt_6 = text(e, "ctt_6");
			entry.imageUrl = text(e, "imageUrl");
			entry.actionUrl = text(e, "actionUrl");
			entryList.add(entry);
		}
	}
}
