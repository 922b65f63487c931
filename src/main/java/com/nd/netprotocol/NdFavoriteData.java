/*
 * Reads one favourites page. pageInfo comes from pagination, and each item element directly under
 * data becomes an Entry, in reply order. All fields are read as trimmed text, and a missing
 * element leaves its field null.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of the user's favourites of one resType. Reads data/pageInfo and data/item {bookID,
 * imageUrl, cname (the category), bookName, authorName, actionUrl (the detail page)}.
 */
public class NdFavoriteData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String bookID;
		public String imageUrl;
		public String cname;
		public String bookName;
		public String authorName;
		public String actionUrl;

		/**
		 * Two entries are equal only when all six strings match, with null equal to null. Entries
		 * that differ only in imageUrl are therefore unequal.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			return Objects.equals(bookID, e.bookID) && Objects.equals(bookName, e.bookName)
					&& Objects.equals(authorName, e.authorName) && Objects.equals(cname, e.cname)
					&& Objects.equals(imageUrl, e.imageUrl) && Objects.equals(actionUrl, e.actionUrl);
		}

		/**
		 * Hashes only bookID and bookName, which are both part of equals, so equal entries hash
		 * alike. Entries for the same book with a different category or URL share a hash but do
		 * not match.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(bookID, bookName);
		}
	}

	public NdFavoriteData(byte[] reply) {
		Element data = parse(reply);
		// pageInfo is null when the reply has no pageInfo element; callers must check it before
		// reading isLast.
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.bookID = text(e, "bookID");
			entry.imageUrl = text(e, "imageUrl");
			entry.cname = text(e, "cname");
			entry.bookName = text(e, "bookName");
			entry.authorName = text(e, "authorName");
			entry.actionUrl = text(e, "actionUrl");
			entryList.add(entry);
		}
	}
}
