/*
 * Supports the three share tasks: it creates the API object for an activity, starts a task, and
 * later sends the prepared payload and maps the outcome to a result code. Its static helpers check
 * an address's size, trim text to a UTF-8 byte budget with an ellipsis, and fetch book details as
 * XML. Downloads go through a file cache under a per-book temp directory, where files that are
 * three or more days old or empty are fetched again. The activity and api fields are
 * package-visible, so the tasks can show or hide waiting and close the screen.
 */
package com.nd.android.pandareader.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.tencent.mm.sdk.openapi.a_2;
import com.tencent.mm.sdk.openapi.b_2;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.o;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WeixinShareHelper {	
	f api;
	Activity activity;	
	private WeixinShareHelper(Activity activity) {
		this.activity = activity;
		try {
			this.api = o.a(this.activity, "YOUR_WEIXIN_APP_ID");
		}
		catch (Exception e) {
		    Logger.error(e);
		}
	}	
	public static WeixinShareHelper create(Activity activity) {
		return new WeixinShareHelper(activity);
	}	
	/**
	 * @param resType 文件路径
	 * @param bundle 微信发来的请求数据
	 */
	public final void handleWeixinRequest(String resType, Bundle bundle) {
		// resType here is the book file path and bundle is the incoming request data.
		new ShareBookFileTask(this, resType, bundle).execute();
	}	
	public final void shareWebpageToSession(String resType, String resId, String url) {
		new ShareWebpageSessionTask(this, resType, resId, url).execute();
	}	
	public final void shareWebpageToTimeline(String resType, String resId, String url) {
		new ShareWebpageTimelineTask(this, resType, resId, url).execute();
	}	
	/**
	 * 将已就绪的请求发送给微信，并以发送结果更新结果码
	 */
	ShareResult verifyCommandResult(ShareResult result) {
		if (result != null) {
			// Only a RESULT_OK result with an a_2 payload is sent, and other codes pass through
			// unchanged. A null result becomes a new RESULT_ERROR_UNKNOWN result, so callers never
			// get null.
			if (result.getCode() == ShareResult.RESULT_OK) {
				Object payload = result.getPayload();
				if (payload != null && payload instanceof a_2) {
					// A null api or a false api.a(app id) gives RESULT_ERROR_SETUP without
					// sending. Otherwise the send outcome chooses RESULT_SENT or
					// RESULT_ERROR_SETUP.
					if (api != null && api.a("YOUR_WEIXIN_APP_ID")) {
						result.setCode(api.a((a_2) payload) ? ShareResult.RESULT_SENT : ShareResult.RESULT_ERROR_SETUP);
					}
					else {
						result.setCode(ShareResult.RESULT_ERROR_SETUP);
					}
				}
			}
		}
		else {
			result = new ShareResult();
		}
		return result;
	}	
	/**
	 * 将已就绪的响应发送给微信，并以发送结果更新结果码
	 */
	ShareResult verifyResponseResult(ShareResult result) {
		if (result != null) {
			// Matches verifyCommandResult except that it accepts a b_2 payload, the kind
			// ShareBookFileTask builds.
			if (result.getCode() == ShareResult.RESULT_OK) {
				Object payload = result.getPayload();
				if (payload != null && payload instanceof b_2) {
					if (api != null && api.a("YOUR_WEIXIN_APP_ID")) {
						result.setCode(api.a((b_2) payload) ? ShareResult.RESULT_SENT : ShareResult.RESULT_ERROR_SETUP);
					}
					else {
						result.setCode(ShareResult.RESULT_ERROR_SETUP);
					}
				}
			}
		}
		else {
			result = new ShareResult();
		}
		return result;
	}	
	static String getTempDir(String resId) {
		// For resId "123" this returns "/temp/weixin/123". Callers append Cover.jpg or
		// BookInfo.xml and pass the result through resolvePath.
		String tempDir = "/temp/weixin";
		return tempDir + "/" + resId;
	}	
	static boolean isWithinByteLimit(String url) {
		try {
			// The limit is 10*1024 = 10240 bytes. A null or empty address, or an encoding failure,
			// returns false.
			if (!TextUtils.isEmpty(url) && url.getBytes("UTF-8").length <= 10*1024)
				return true;
		}
		catch (Exception e) {
		    Logger.error(e);
		}
		return false;
	}
	
	static String truncateUtf8(String text, int maxBytes) {
		try {
			// Finds the shortest prefix whose bytes plus the 3-byte ellipsis exceed maxBytes, then
			// keeps one character fewer plus the ellipsis. With maxBytes 10 and the 12-byte
			// "abcdefghijkl", i = 8 gives 8 + 3 = 11 > 10, so the result is "abcdefg…", exactly 10
			// bytes. A null text throws inside the try, is logged and comes back as null.
			if (text.getBytes("UTF-8").length > maxBytes) {
				for (int i = 1; i < text.length(); ++i) {
					byte[] truncated = text.substring(0, i).getBytes("UTF-8");
					byte[] ellipsis = "\u2026".getBytes("UTF-8");
					if (truncated.length + ellipsis.length > maxBytes) {
						text = text.substring(0, i - 1) + "\u2026";
						break;
					}
				}
			}
		}
		catch (Exception e) {
		    Logger.error(e);
		}
		return text;
	}

	static BookInfo loadBookInfo(String resType, String resId, String url) {
		try {
			// The details request is built from AppConfig.URL_BOOK_INFO with resType and resId
			// appended. It is cached as BookInfo.xml in the book's temp directory under the same
			// three-day rule as covers.
			File result = getCoverFile(CommonUtils.buildUrl(AppConfig.URL_BOOK_INFO) +
									"&resType=" + resType + "&resId=" + resId,
										BookFileUtils.resolvePath(getTempDir(resId) + "/BookInfo.xml", 20971520L));
			if (result != null) {
				Document document;
				try {
					document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result);
				}
				catch (Exception e) {
					// An unparsable file is deleted so that the next call downloads it again. The
					// rethrown exception reaches the outer catch, so the method returns null.
					result.delete();
					throw e;
				}
				if (document != null) {
					Element rootElement = document.getDocumentElement();
					String code = XmlUtils.getText(rootElement, "resultState/code");
					// Only result code "0" with a data element produces a BookInfo, and any other
					// outcome deletes the cached file. The id, type and url come from the
					// arguments, not from the XML.
					if (!TextUtils.isEmpty(code) && "0".equals(code)) {
						Element bookElement = XmlUtils.getElement(rootElement, "data");
						if (bookElement != null) {
							BookInfo data = new BookInfo();		
							data.setName(XmlUtils.getText(bookElement, "bookname"));
							data.setAuthor(XmlUtils.getText(bookElement, "author"));
							data.setId(resId);
							data.setType(resType);
							String ext = XmlUtils.getText(bookElement, "imgurl");
							data.setImgUrl(ext);
							data.setUrl(url);
							data.setIntroduction(XmlUtils.getText(bookElement, "introduction"));
							return data;
						}
						else {
							result.delete();
						}			
					}
					else {
						result.delete();
					}
				}
			}
		}
		catch (Exception e) {
		    Logger.error(e);
		}
		return null;
	}

	/**
	 * 下载到本地缓存文件；缓存超过三天或为空时重新下载，失败重试一次
	 */
	static File getCoverFile(String url, String path) {
		File result = null;
		if (!TextUtils.isEmpty(path)) {
			result = new File(path);
			if (result.exists() && result.isFile()) {				
				long lastModified = result.lastModified();
				// 259200000 ms = 3 × 24 × 3600 × 1000, or three days. A file at least that old is
				// deleted so it is downloaded again below.
				long interval = 259200000L;
				if (System.currentTimeMillis() - lastModified >= interval)
					result.delete();
			}
			
			// Downloads only when the file is missing or empty. A nonzero code deletes the partial
			// file and retries once, and a second failure returns null, as does an empty path.
			if ((!result.exists() || result.length() == 0) &&
				DownloadManager.getInstance(DownloadType.get).download(url, path, true, -1).getCode() != 0) {
				result.delete();
				if (DownloadManager.getInstance(DownloadType.get).download(url, path, true, -1).getCode() != 0) {
					result.delete();
					result = null;
				}
			}
		}
		return result;
	}	
}
