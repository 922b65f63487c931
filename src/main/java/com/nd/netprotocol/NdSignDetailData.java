package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.util.List;

/**
 * The sign-in calendar. Reads data/coinList/item (the coins of each day, day 1 first),
 * data/index (the last day signed, 1-based; 0 for none) and data/enable (1 while today can
 * still be signed, 0 once it is).
 */
public class NdSignDetailData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	private final String[] coinList;

	private final int index;

	private final int enable;

	public NdSignDetailData(byte[] reply) {
		Element data = parse(reply);
		List<Element> days = items(data, "coinList");
		coinList = new String[days.size()];
		for (int i = 0; i < coinList.length; i++) {
			coinList[i] = days.get(i).getTextContent().trim();
		}
		index = intOf(data, "index");
		enable = intOf(data, "enable");
	}

	public int getResultState() {
		return resultState;
	}

	public String[] getCoinList() {
		return coinList;
	}

	public int getIndex() {
		return index;
	}

	public int getEnable() {
		return enable;
	}
}
