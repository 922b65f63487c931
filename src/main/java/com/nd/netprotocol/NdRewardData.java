/*
 * Parses one page of book rewards. The page number and record count are copied out of the
 * pagination block, then each item child becomes a RewardData in a private list. getRewardData
 * returns that same list, so a caller that changes it changes this object.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a book's rewards. Reads data/pageInfo {pageNum, recordNum} and data/item
 * {nickName, addTime, content, coin (the amount as shown), nickImgSrc, vipImgSrc, heroImgSrc}.
 */
public class NdRewardData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public int pageNum;

	public int recordNum;

	private final ArrayList<RewardData> rewardData = new ArrayList<RewardData>();

	public static class RewardData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickName;
		public String addTime;
		public String content;
		public String coin;
		public String nickImgSrc;
		public String vipImgSrc;
		public String heroImgSrc;
	}

	public NdRewardData(byte[] reply) {
		Element data = parse(reply);
		Pagination page = pagination(data);
		// When pagination returns null, pageNum and recordNum keep their default of 0.
		if (page != null) {
			pageNum = page.pageNum;
			recordNum = page.recordNum;
		}
		for (Element e : children(data, "item")) {
			RewardData r = new RewardData();
			r.nickName = text(e, "nickName");
			r.addTime = text(e, "addTime");
			r.content = text(e, "content");
			r.coin = text(e, "coin");
			r.nickImgSrc = text(e, "nickImgSrc");
			r.vipImgSrc = text(e, "vipImgSrc");
			r.heroImgSrc = text(e, "heroImgSrc");
			rewardData.add(r);
		}
	}

	public ArrayList<RewardData> getRewardData() {
		return rewardData;
	}
}
