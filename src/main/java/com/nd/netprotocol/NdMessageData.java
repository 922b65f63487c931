package com.nd.netprotocol;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of messages between users. Reads data/pageInfo and data/item {autoId, sendId, recId,
 * sendNickName, recNickName, sendHeadImg, recHeadImg, content, sendTime (ms since 1970),
 * shortSendTime (the time as the list shows it), noReadCount, isSysMessage}.
 */
public class NdMessageData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public Pagination pageInfo;

	public ArrayList<Entry> entryList = new ArrayList<Entry>();

	/**
	 * One message. flag and isShowSendTime are the client's: flag is the send state the screens
	 * set (1 failed, resend offered; 2 removed; 4 read), isShowSendTime whether the list shows the
	 * time above it.
	 */
	public static class Entry implements Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		public String autoId;
		public String sendId;
		public String recId;
		public String sendNickName;
		public String recNickName;
		public String sendHeadImg;
		public String recHeadImg;
		public String content;
		public long sendTime;
		public String shortSendTime;
		public int noReadCount;
		public boolean isSysMessage;
		public int flag;
		public boolean isShowSendTime;

		/** Whether other is the same sent message: same sender, recipient, text and time. */
		public boolean equalSendMessage(Entry other) {
			return other != null && Objects.equals(sendId, other.sendId) && Objects.equals(recId, other.recId)
					&& Objects.equals(content, other.content) && sendTime == other.sendTime;
		}

		/** The same message: same id and the same sent message. */
		@Override
		public boolean equals(Object o) {
			return o instanceof Entry && Objects.equals(autoId, ((Entry) o).autoId) && equalSendMessage((Entry) o);
		}

		@Override
		public int hashCode() {
			return Objects.hash(autoId, sendId, recId, sendTime);
		}

		@Override
		public Entry clone() {
			try {
				return (Entry) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public NdMessageData(byte[] reply) {
		Element data = parse(reply);
		pageInfo = pagination(data);
		for (Element e : children(data, "item")) {
			Entry entry = new Entry();
			entry.autoId = text(e, "autoId");
			entry.sendId = text(e, "sendId");
			entry.recId = text(e, "recId");
			entry.sendNickName = text(e, "sendNickName");
			entry.recNickName = text(e, "recNickName");
			entry.sendHeadImg = text(e, "sendHeadImg");
			entry.recHeadImg = text(e, "recHeadImg");
			entry.content = text(e, "content");
			entry.sendTime = longOf(e, "sendTime");
			entry.shortSendTime = text(e, "shortSendTime");
			entry.noReadCount = intOf(e, "noReadCount");
			entry.isSysMessage = boolOf(e, "isSysMessage");
			entryList.add(entry);
		}
	}
}
