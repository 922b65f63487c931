package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the notes readers shared on a book. Reads data/pageInfo {pageNum, recordNum} and
 * data/item {nickName, addTime, content (the comment, then '\r' and the noted text), nickImgUrl,
 * vipImgSrc, heroImgSrc}.
 */
public class NdNoteData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public int pageNum;

	public int recordNum;

	private final ArrayList<NoteData> noteDatas = new ArrayList<NoteData>();

	public static class NoteData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickName;
		public String addTime;
		public String content;
		public String nickImgUrl;
		public String vipImgSrc;
		public String heroImgSrc;
	}

	public NdNoteData(byte[] reply) {
		Element data = parse(reply);
		Pagination page = pagination(data);
		if (page != null) {
			pageNum = page.pageNum;
			recordNum = page.recordNum;
		}
		for (Element e : children(data, "item")) {
			NoteData n = new NoteData();
			n.nickName = text(e, "nickName");
			n.addTime = text(e, "addTime");
			n.content = text(e, "content");
			n.nickImgUrl = text(e, "nickImgUrl");
			n.vipImgSrc = text(e, "vipImgSrc");
			n.heroImgSrc = text(e, "heroImgSrc");
			noteDatas.add(n);
		}
	}

	public ArrayList<NoteData> getNoteDatas() {
		return noteDatas;
	}
}
