package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * The user's reward card in the reader. Reads data/{userName, imgUrl (the avatar), coin (the
 * balance as shown)}.
 */
public class NdRewardInfoData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String userName;

	public String imgUrl;

	public String coin;

	public NdRewardInfoData(byte[] reply) {
		Element data = parse(reply);
		userName = text(data, "userName");
		imgUrl = text(data, "imgUrl");
		coin = text(data, "coin");
	}
}
