/*
 * Reads one page of the ranking. pageInfo comes from pagination, and each item element directly
 * under data becomes an Entry, in reply order. Entry equality compares all six fields, but the
 * hash uses only four of them. Those four are part of the equality test, so equal entries always
 * hash alike.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The reader-hero ranking, paged. Reads data/pageInfo and data/item {resImgUrl, readerHeroUrl,
 * scoreLeave, resName, readerHeroCount, actionUrl}.
 */
public class NdBookTopData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String resImgUrl;
		public String readerHeroUrl;
		public int scoreLeave;
		public String resName;
		public int readerHeroCount;
		public String actionUrl;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			return Objects.equals(resName, e.resName) && Objects.equals(actionUrl, e.actionUrl)
					&& Objects.equals(resImgUrl, e.resImgUrl) && Objects.equals(readerHeroUrl, e.readerHeroUrl)
					&& scoreLeave == e.scoreLeave && readerHeroCount == e.readerHeroCount;
		}

		@Override
		public int hashCode() {
			return Objects.hash(resName, actionUrl, scoreLeave, readerHeroCount);
		}
	}

	public NdBookTopData(byte[] reply) {
		Element data = parse(reply);
		// pageInfo is null when the reply has no pageInfo element. isLast is pageIndex >= pageNum:
		// 3 and 3 give true, and if both are missing, 0 >= 0 also gives true.
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.resImgUrl = text(e, "resImgUrl");
			entry.readerHeroUrl = text(e, "readerHeroUrl");
			// scoreLeave and readerHeroCount are 0 when missing or not an integer.
			entry.scoreLeave = intOf(e, "scoreLeave");
			entry.resName = text(e, "resName");
			entry.readerHeroCount = intOf(e, "readerHeroCount");
			entry.actionUrl = text(e, "actionUrl");
			entryList.add(entry);
		}
	}
}
