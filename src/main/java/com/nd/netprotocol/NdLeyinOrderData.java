/*
 * Reads one page of orders. pageInfo comes from pagination, and each item element directly under
 * data becomes an Entry, in reply order. Element names are matched exactly and case-sensitively,
 * so OrderCoin and ActionUrl are found only under those capitalised names.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of audio-book orders. Reads data/pageInfo and data/item {resName, orderStatus,
 * orderNumber, orderCount, OrderCoin, ActionUrl (the order page), ndAction (the pay action)}.
 */
public class NdLeyinOrderData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String resName;
		public String orderStatus;
		public String orderNumber;
		public int orderCount;
		public int OrderCoin;
		public String ActionUrl;
		public String ndAction;

		/**
		 * Two orders are equal when all seven fields match, with null strings equal to each other.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			Entry e = (Entry) o;
			return Objects.equals(orderNumber, e.orderNumber) && Objects.equals(resName, e.resName)
					&& Objects.equals(orderStatus, e.orderStatus) && orderCount == e.orderCount
					&& OrderCoin == e.OrderCoin && Objects.equals(ActionUrl, e.ActionUrl)
					&& Objects.equals(ndAction, e.ndAction);
		}

		/**
		 * Hashes only orderNumber and resName, which are both part of equals, so equal entries
		 * hash alike.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(orderNumber, resName);
		}
	}

	public NdLeyinOrderData(byte[] reply) {
		Element data = parse(reply);
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.resName = text(e, "resName");
			entry.orderStatus = text(e, "orderStatus");
			entry.orderNumber = text(e, "orderNumber");
			// intOf gives 0 for missing or non-integer text. Integer.parseInt rejects decimals, so
			// "12.5" gives 0, while "12" gives 12.
			entry.orderCount = intOf(e, "orderCount");
			entry.OrderCoin = intOf(e, "OrderCoin");
			entry.ActionUrl = text(e, "ActionUrl");
			entry.ndAction = text(e, "ndAction");
			entryList.add(entry);
		}
	}
}
