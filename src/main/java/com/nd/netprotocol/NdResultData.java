package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The answer to an operation (send, delete, rename, exchange). Reads data/result ("true" or "1")
 * and data/resultMessage, the text to show.
 */
public class NdResultData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public boolean result;

	public String resultMessage;

	public NdResultData(byte[] reply) {
		Element data = parse(reply);
		result = boolOf(data, "result");
		resultMessage = text(data, "resultMessage");
	}
}
