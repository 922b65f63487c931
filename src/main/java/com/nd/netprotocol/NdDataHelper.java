package com.nd.netprotocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.AppraisedInfo;
import com.nd.android.pandareader.bookread.text.BookDatabase;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Requests of the reader's services that answer in the Nd*Data envelope. Each is a GET of
 * {@code ServerUrls.baseUrl + "Service/<name>.ashx?mt=4&..."} with the client's common parameters
 * (CommonUtils.buildUrl, which adds the session); a failed request gives null.
 * <pre>
 * BookDetail.ashx        resid, restype                 NdDetailData
 * BookComments.ashx      resid, restype, pi, ps=20      NdCommentData
 * BookRewards.ashx       resid, restype, pi, ps=20      NdRewardData
 * BookNotes.ashx         resid, restype, pi, ps=20      NdNoteData
 * AppraiseBook.ashx      author, source, extra          NdBookInfoData
 * AppraiseRecommend.ashx type (1 comments, 2 rewards, 3 notes, 4 detail)  NdAppraiseRecommendData
 * Sign.ashx              action=sign | action=detail    NdSignData | NdSignDetailData
 * PushMessage.ashx       id (the last one shown)        NdPushData
 * PurchaseData.ashx      key                            NdPurchaseData
 * PlugIns.ashx                                          NdPlugInData
 * </pre>
 */
public final class NdDataHelper {

	private static final String SERVICE = ServerUrls.baseUrl + "Service/";

	private static final int PAGE_SIZE = 20;

	private static final String PREFERENCES = "setting";

	private static final String KEY_LAST_SIGN_TIME = "last_sign_time";

	private NdDataHelper() {
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The reply bytes of a service request, or null when it failed. */
	private static byte[] request(String path) {
		InputStream in = DownloadManager.getInstance(DownloadType.get)
				.getInputStream(CommonUtils.buildUrl(SERVICE + path));
		if (in == null) {
			return null;
		}
		try {
			return readBytes(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static String book(String resId, int resType) {
		return "mt=4&resid=" + encode(resId) + "&restype=" + resType;
	}

	private static String page(String resId, int resType, int pageIndex) {
		return book(resId, resType) + "&pi=" + pageIndex + "&ps=" + PAGE_SIZE;
	}

	public static NdDetailData getBookDetail(String resId, int resType) {
		byte[] reply = request("BookDetail.ashx?" + book(resId, resType));
		return reply == null ? null : new NdDetailData(reply);
	}

	public static NdCommentData getBookComments(String resId, int resType, int pageIndex) {
		byte[] reply = request("BookComments.ashx?" + page(resId, resType, pageIndex));
		return reply == null ? null : new NdCommentData(reply);
	}

	public static NdRewardData getBookRewards(String resId, int resType, int pageIndex) {
		byte[] reply = request("BookRewards.ashx?" + page(resId, resType, pageIndex));
		return reply == null ? null : new NdRewardData(reply);
	}

	public static NdNoteData getBookNotes(String resId, int resType, int pageIndex) {
		byte[] reply = request("BookNotes.ashx?" + page(resId, resType, pageIndex));
		return reply == null ? null : new NdNoteData(reply);
	}

	/** The shop's book for a local one, found from its author, source and extra text. */
	public static NdBookInfoData appraiseBookInfo(String author, String source, String extra) {
		byte[] reply = request("AppraiseBook.ashx?mt=4&author=" + encode(author) + "&source=" + encode(source)
				+ "&extra=" + encode(extra));
		return reply == null ? null : new NdBookInfoData(reply);
	}

	/** type: 1 beside the comments, 2 the rewards, 3 the notes, 4 the detail. */
	public static NdAppraiseRecommendData getAppraiseRecommendDatas(int type) {
		byte[] reply = request("AppraiseRecommend.ashx?mt=4&type=" + type);
		return reply == null ? null : new NdAppraiseRecommendData(reply);
	}

	/** Signs the user in for today. */
	public static NdSignData getSignData() {
		byte[] reply = request("Sign.ashx?mt=4&action=sign");
		return reply == null ? null : new NdSignData(reply);
	}

	public static NdSignDetailData getSignDetailData() {
		byte[] reply = request("Sign.ashx?mt=4&action=detail");
		return reply == null ? null : new NdSignDetailData(reply);
	}

	/** The push message after lastId (-1 when none was shown yet). */
	public static NdPushData getPushData(int lastId) {
		byte[] reply = request("PushMessage.ashx?mt=4&id=" + lastId);
		return reply == null ? null : new NdPushData(reply);
	}

	public static NdPurchaseData getPurchaseData(String purchaseKey) {
		byte[] reply = request("PurchaseData.ashx?mt=4&key=" + encode(purchaseKey));
		return reply == null ? null : new NdPurchaseData(reply);
	}

	public static NdPlugInData getPlugInData() {
		byte[] reply = request("PlugIns.ashx?mt=4");
		return reply == null ? null : new NdPlugInData(reply);
	}

	/** The stored match of a local file (see AppraisedInfo), or null. */
	public static AppraisedInfo getAppraisedInfo(String filePath) {
		if (filePath == null) {
			return null;
		}
		BookDatabase helper = new BookDatabase(ApplicationInit.appContext);
		Cursor cursor = null;
		try {
			helper.open();
			if (helper.database == null) {
				return null;
			}
			cursor = helper.database.rawQuery(
					"SELECT bookId, bookName, resType FROM AppraisedInfo WHERE filePath = ?", new String[] {filePath});
			if (!cursor.moveToFirst()) {
				return null;
			}
			AppraisedInfo info = new AppraisedInfo();
			info.bookId = cursor.getString(0);
			info.bookName = cursor.getString(1);
			info.resType = cursor.getInt(2);
			return info;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/** When the user last signed in (ms since 1970), 0 if never. */
	public static long getLastSignTime() {
		return preferences().getLong(KEY_LAST_SIGN_TIME, 0L);
	}

	public static void setLastSignTime(long time) {
		preferences().edit().putLong(KEY_LAST_SIGN_TIME, time).commit();
	}

	private static SharedPreferences preferences() {
		return ApplicationInit.appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** All bytes of the stream; the stream is closed. */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Deletes the downloaded plug-in app waiting to be installed. */
	public static void clearPlugInTmp() {
		new File(NdPlugInData.PlugInInfo.PLUGIN_LISTEN_PATH).delete();
	}
}
