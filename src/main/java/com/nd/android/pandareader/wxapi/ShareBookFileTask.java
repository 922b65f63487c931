/*
 * Builds, on a background thread, a reply to an incoming share request from a local book file. It
 * loads the book's info, maps its numeric type to a detail page address, and packs a webpage
 * message with a title, a trimmed introduction and a 120×160 cover thumbnail. onPreExecute shows a
 * waiting indicator on the owner's activity. doInBackground returns a ShareResult whose code names
 * the first check that failed. onPostExecute passes that result to the owner's
 * verifyResponseResult, shows a toast for any error code, hides the indicator and finishes the
 * activity.
 */
package com.nd.android.pandareader.wxapi;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

final class ShareBookFileTask extends AsyncTask<Object, Object, Object> {	
	final WeixinShareHelper owner;	
	/**
	 * Holds a file path, not a type: it is opened as a File and later used as the cover cache key.
	 */
	private final String resType;	
	/**
	 * May be null, in which case the result is RESULT_ERROR_FAIL.
	 */
	private final Bundle bundle;	
	ShareBookFileTask(WeixinShareHelper owner, String resType, Bundle bundle) {
		this.owner = owner;
		this.resType = resType;
		this.bundle = bundle;
	}	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (owner.activity != null && owner.activity instanceof BaseActivity)
			((BaseActivity) owner.activity).showWaiting(true, 1);
	}
	@Override
	protected Object doInBackground(Object... params) {
		ShareResult result = new ShareResult();
		if (bundle != null) {
			d req = new d(bundle);
			// req.a must be non-empty, because its value is copied into the reply built below; if
			// it is empty the result is RESULT_ERROR_FAIL.
			if (!TextUtils.isEmpty(req.a)) {
				// An empty path gives RESULT_ERROR_COMMAND. A missing file, a directory, an
				// unsupported name or unloadable info gives RESULT_ERROR_DATA.
				if (!TextUtils.isEmpty(resType)) {
					File bookFile = new File(resType);
					if (bookFile.exists() && bookFile.isFile()) {
						if (BookInfoLoader.isSupported(bookFile.getName())) {
							BookInfo bookInfo = BookInfoLoader.load(resType);
							if (bookInfo != null) {
								String resId = bookInfo.getId();
								// This local shadows the path field, so from here on the
								// unqualified resType is the book's type code, and the cover
								// lookup below must use this.resType to reach the path.
								String resType = bookInfo.getType();
								if (!TextUtils.isEmpty(resType) && TextUtils.isDigitsOnly(resType) && !TextUtils.isEmpty(resId)) {
									int type = Integer.parseInt(resType);
									StringBuilder url = new StringBuilder();
									
									// Only type codes 5, 6, 8 and 11 map to a detail page. For
									// example, type "8" with id "123" appends the Book detail path
									// and then "id=123&source=weixin". Any other code returns
									// RESULT_ERROR_DATA at once.
									switch (type) {
									case 5:
										url.append("http://books.example/Novel/Detail.aspx?");
										url.append(String.format("id=%s", resId));
										url.append("&source=weixin");
										break;
									case 6:
										url.append("http://books.example/Zine/Detail.aspx?");
										url.append(String.format("id=%s", resId));
										url.append("&source=weixin");
										break;
									case 8:
										url.append("http://books.example/Book/Detail.aspx?");
										url.append(String.format("id=%s", resId));
										url.append("&source=weixin");
										break;
									case 11:
										url.append("http://books.example/Cartoon/Detail.aspx?");
										url.append(String.format("id=%s", resId));
										url.append("&source=weixin");
										break;
									default:
										// DATA_ERROR
										result.setCode(ShareResult.RESULT_ERROR_DATA);
										return result;
									}
									
									// The assembled address goes through ServerUrls.server before
									// the size check. An empty result, or one over 10240 UTF-8
									// bytes, gives RESULT_ERROR_URL.
									String uri = ServerUrls.server(url.toString());
									if (WeixinShareHelper.isWithinByteLimit(uri)) {									
										// The cover is keyed by the book file path and the book
										// name, and is scaled to 120 by 160.
										Bitmap bitmap = BookCoverCache.getInstance().getCover(this.resType, bookInfo.getName(), 120, 160);

										WXWebpageObject pageObject = new WXWebpageObject();
										pageObject.webpageUrl = uri;
										
										WXMediaMessage mediaMessage = new WXMediaMessage(pageObject);
										mediaMessage.title =
											WeixinShareHelper.truncateUtf8(String.format(ApplicationInit.appContext.getResources().getString(R.string.weixin_title).toString(), bookInfo.getName()), 512);
										mediaMessage.description = WeixinShareHelper.truncateUtf8(bookInfo.getIntroduction(), 1024);
										mediaMessage.thumbData = Util.bmpToByteArray(bitmap, true);

										com.tencent.mm.sdk.openapi.e response = new com.tencent.mm.sdk.openapi.e();
										// The reply carries the value read from req.a together
										// with the message. It becomes the payload under RESULT_OK
										// so that verifyResponseResult can send it.
										response.c = req.a;
										response.d = mediaMessage;
										
										result.setCode(ShareResult.RESULT_OK);
										result.setPayload(response);
									}
									else {
										// URL_ERROR
										result.setCode(ShareResult.RESULT_ERROR_URL);
									}
								}
								else {
									// DATA_ERROR
									result.setCode(ShareResult.RESULT_ERROR_DATA);
								}
							}
							else {
								// DATA_ERROR
								result.setCode(ShareResult.RESULT_ERROR_DATA);
							}
						} 
						else {
							// DATA_ERROR
							result.setCode(ShareResult.RESULT_ERROR_DATA);
						}
					}
					else {
						// DATA_ERROR
						result.setCode(ShareResult.RESULT_ERROR_DATA);
					}
				}
				else {
					// COMMAND_ERROR
					result.setCode(ShareResult.RESULT_ERROR_COMMAND);
				}
			}
			else {
				// FAIL
				result.setCode(ShareResult.RESULT_ERROR_FAIL);
			}
		}
		else {
			// FAIL
			result.setCode(ShareResult.RESULT_ERROR_FAIL);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((ShareResult) result);
		// Sending turns RESULT_OK into RESULT_SENT or RESULT_ERROR_SETUP, and a null result comes
		// back as a new RESULT_ERROR_UNKNOWN result. RESULT_SENT falls to the default case and
		// shows no toast, while COMMAND and DATA share one message.
		result = owner.verifyResponseResult((ShareResult) result);
		if (result != null) {
			switch (((ShareResult) result).getCode()) {
			case ShareResult.RESULT_ERROR_COMMAND:
				ToastUtil.show(R.string.weixin_custom_error_file);
				break;
			case ShareResult.RESULT_ERROR_DATA:
				ToastUtil.show(R.string.weixin_custom_error_file);
				break;
			case ShareResult.RESULT_ERROR_FAIL:
				ToastUtil.show(R.string.weixin_custom_error_fail);
				break;
			case ShareResult.RESULT_ERROR_NETWORK:
				ToastUtil.showLong(R.string.network_error);
				break;
			case ShareResult.RESULT_ERROR_SETUP:
				ToastUtil.showLong(R.string.weixin_errcode_deny);
				break;
			case ShareResult.RESULT_ERROR_URL:
				ToastUtil.show(R.string.weixin_custom_error_url);
				break;
			case ShareResult.RESULT_ERROR_UNKNOWN:
				ToastUtil.show(R.string.weixin_custom_error_unknown);
				break;
			default:
				break;
			}
		}
		if (owner.activity != null && owner.activity instanceof BaseActivity)
			((BaseActivity) owner.activity).hideWaiting();
		// The activity is finished on every outcome. The two webpage tasks only hide the waiting
		// indicator.
		if (owner.activity != null)
			owner.activity.finish();
	}
}
