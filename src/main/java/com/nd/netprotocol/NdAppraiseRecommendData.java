package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Books recommended beside the reader's comment, reward, note and detail panels. Reads
 * data/pandaLocalIdentifyTitle (the heading) and data/item {resName, resImg, resUrl (the
 * download), readOnlineHref (the online reading link, preferred when set), id and category (the
 * shop's book id and its category, which picks the detail page the reader's end screen opens)}.
 */
public class NdAppraiseRecommendData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String pandaLocalIdentifyTitle;

	private final ArrayList<RecommendData> recommendDatas = new ArrayList<RecommendData>();

	public static class RecommendData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String resName;
		public String resImg;
		public String resUrl;
		public String readOnlineHref;
		public String id;
		public String category;
	}

	public NdAppraiseRecommendData(byte[] reply) {
		Element data = parse(reply);
		pandaLocalIdentifyTitle = text(data, "pandaLocalIdentifyTitle");
		for (Element e : children(data, "item")) {
			RecommendData r = new RecommendData();
			r.resName = text(e, "resName");
			r.resImg = text(e, "resImg");
			r.resUrl = text(e, "resUrl");
			r.readOnlineHref = text(e, "readOnlineHref");
			r.id = text(e, "id");
			r.category = text(e, "category");
			recommendDatas.add(r);
		}
	}

	public ArrayList<RecommendData> getNoteDatas() {
		return recommendDatas;
	}
}
