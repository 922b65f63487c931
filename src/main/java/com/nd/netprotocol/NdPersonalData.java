package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in user's account summary. Reads data/{userId, nickName, account, userHeadImgUrl,
 * userVipLevelUrl, vipHintUrl, userTotalCoin, signIn ("true" when signed in today)} and
 * data/entryList/item {meta, title, iconResURL, noCount, templet}, the pages of the user centre.
 * errMsg is resultState/description.
 */
public class NdPersonalData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String userId;

	public String nickName;

	public String account;

	public String userHeadImgUrl;

	public String userVipLevelUrl;

	public String vipHintUrl;

	public float userTotalCoin;

	public boolean signIn;

	public String errMsg;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	/**
	 * One page of the user centre. meta names the page (a MetaDetail.Meta name: accound, message,
	 * favorite, book_top, payment, ticket, leyin, templ2), templet how it is laid out, noCount the
	 * unread count on its badge. The icon is the bundled iconResId, or iconResURL when that is -1.
	 * parent is the summary the entry came with (null for a page opened without one).
	 */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;

		public enum Templet {
			auto, temp1, temp2
		}

		public String meta;
		public String title;
		public int iconResId = -1;
		public String iconResURL;
		public int noCount;
		public Templet templet = Templet.auto;
		public NdPersonalData parent;
	}

	public NdPersonalData(byte[] reply) {
		Element data = parse(reply);
		errMsg = description;
		userId = text(data, "userId");
		nickName = text(data, "nickName");
		account = text(data, "account");
		userHeadImgUrl = text(data, "userHeadImgUrl");
		userVipLevelUrl = text(data, "userVipLevelUrl");
		vipHintUrl = text(data, "vipHintUrl");
		userTotalCoin = floatOf(data, "userTotalCoin");
		signIn = boolOf(data, "signIn");
		for (Element e : items(data, "entryList")) {
			Entry entry = new Entry();
			entry.meta = text(e, "meta");
			entry.title = text(e, "title");
			entry.iconResURL = text(e, "iconResURL");
			entry.noCount = intOf(e, "noCount");
			String templet = text(e, "templet");
			for (Entry.Templet t : Entry.Templet.values()) {
				if (t.name().equalsIgnoreCase(templet)) {
					entry.templet = t;
				}
			}
			entry.parent = this;
			entryList.add(entry);
		}
	}
}
