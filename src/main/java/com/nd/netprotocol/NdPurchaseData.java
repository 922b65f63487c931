package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The server's purchase record of a bought item. Reads data/downloadUrl, where the bought file is
 * fetched.
 */
public class NdPurchaseData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	private final String downloadUrl;

	public NdPurchaseData(byte[] reply) {
		Element data = parse(reply);
		downloadUrl = text(data, "downloadUrl");
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
