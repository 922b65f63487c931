package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The answer to the daily sign-in: resultState 10000 signed now, 10001 already signed today.
 * Reads data/toastText, the text to show.
 */
public class NdSignData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	private final String toastText;

	public NdSignData(byte[] reply) {
		Element data = parse(reply);
		toastText = text(data, "toastText");
	}

	public int getResultState() {
		return resultState;
	}

	public String getToastText() {
		return toastText;
	}
}
