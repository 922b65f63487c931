package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of payment records. Reads data/pageInfo and data/item {subName, payTime, orderPrice,
 * bookName, actionUrl, yesterPrice (coins spent yesterday; the page shows the first item's)}.
 */
public class NdPaymentData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String subName;
		public String payTime;
		public float orderPrice;
		public String bookName;
		public String actionUrl;
		public float yesterPrice;
	}

	public NdPaymentData(byte[] reply) {
		Element data = parse(reply);
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.subName = text(e, "subName");
			entry.payTime = text(e, "payTime");
			entry.orderPrice = floatOf(e, "orderPrice");
			entry.bookName = text(e, "bookName");
			entry.actionUrl = text(e, "actionUrl");
			entry.yesterPrice = floatOf(e, "yesterPrice");
			entryList.add(entry);
		}
	}
}
