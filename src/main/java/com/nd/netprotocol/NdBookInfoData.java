package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The shop's book for a local book (looked up by author, source and extra text). Reads
 * data/{bookId, bookName, resType}.
 */
public class NdBookInfoData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String bookId;

	public String bookName;

	public int resType;

	public NdBookInfoData(byte[] reply) {
		Element data = parse(reply);
		bookId = text(data, "bookId");
		bookName = text(data, "bookName");
		resType = intOf(data, "resType");
	}
}
