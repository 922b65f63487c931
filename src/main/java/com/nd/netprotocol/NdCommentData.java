/*
 * Reads one comment page. From pageInfo it keeps only the page count and the total count; each
 * item directly under data becomes a CommentData, in reply order.
 */
package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a book's comments. Reads data/pageInfo {pageNum, recordNum} and data/item
 * {nickName, addTime, content, nickImgSrc, vipImgSrc, heroImgSrc}.
 */
public class NdCommentData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public int pageNum;

	public int recordNum;

	private final ArrayList<CommentData> commentData = new ArrayList<CommentData>();

	public static class CommentData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickName;
		public String addTime;
		public String content;
		public String nickImgSrc;
		public String vipImgSrc;
		public String heroImgSrc;
	}

	public NdCommentData(byte[] reply) {
		Element data = parse(reply);
		// pageIndex and isLast from the pagination are dropped. With no pageInfo element, pageNum
		// and recordNum both stay 0.
		Pagination page = pagination(data);
		if (page != null) {
			pageNum = page.pageNum;
			recordNum = page.recordNum;
		}
		for (Element e : children(data, "item")) {
			CommentData c = new CommentData();
			c.nickName = text(e, "nickName");
			c.addTime = text(e, "addTime");
			c.content = text(e, "content");
			c.nickImgSrc = text(e, "nickImgSrc");
			c.vipImgSrc = text(e, "vipImgSrc");
			c.heroImgSrc = text(e, "heroImgSrc");
			commentData.add(c);
		}
	}

	/**
	 * Returns the internal list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<CommentData> getCommentData() {
		return commentData;
	}
}
