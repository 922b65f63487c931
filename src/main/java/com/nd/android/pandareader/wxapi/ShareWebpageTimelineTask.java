/*
 * Prepares a webpage share in the same way as ShareWebpageSessionTask, differing only in storing 1
 * instead of 0 in req.c. On a background thread it checks the address size, loads book details
 * through the helper's download cache, builds a 120×160 thumbnail from the downloaded cover or a
 * drawn fallback, and sets a trimmed title and introduction. It returns a RESULT_OK request or an
 * error code. On the UI thread the result is sent through verifyCommandResult, errors show a
 * toast, and the waiting indicator is hidden, while the activity stays open.
 */
package com.nd.android.pandareader.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.k;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

final class ShareWebpageTimelineTask extends AsyncTask<Object, Object, Object> {	
	final WeixinShareHelper owner;	
	private final String resType;	
	private final String resId;	
	private final String url;	
	ShareWebpageTimelineTask(WeixinShareHelper owner, String resType, String resId, String url) {
		this.owner = owner;
		this.resType = resType;
		this.resId = resId;
		this.url = url;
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
		// An address that is empty or longer than 10240 UTF-8 bytes stops here with
		// RESULT_ERROR_URL.
		if (WeixinShareHelper.isWithinByteLimit(url)) {
			// Every failure inside loadBookInfo returns null, and this task reports all of them as
			// RESULT_ERROR_NETWORK.
			BookInfo bookInfo = WeixinShareHelper.loadBookInfo(resType, resId, url);
			if (bookInfo != null) {
				String imageUrl = bookInfo.getImgUrl();
				// The cover is cached at the per-book temp directory plus Cover.jpg and is
				// downloaded again once it is three days old or empty.
				File imageFile = WeixinShareHelper.getCoverFile(imageUrl,
						BookFileUtils.resolvePath(WeixinShareHelper.getTempDir(resId) + "/Cover.jpg", 20971520L));
				Bitmap bitmap = null;
				Bitmap rawImage = null;
				if (imageFile != null && imageFile.exists())
					rawImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				if (rawImage != null) {
					bitmap = Bitmap.createScaledBitmap(rawImage, 120, 160, true);
					// Recycling only a distinct source keeps the scaled bitmap valid when
					// createScaledBitmap returns its input unchanged.
					if (bitmap != rawImage)
						rawImage.recycle();
				}
				else {
					// If the image file is missing or fails to decode, the cover cache draws one
					// from the book name alone.
					bitmap = BookCoverCache.getInstance().getCover("", bookInfo.getName(), 120, 160);
				}
				
				WXWebpageObject pageObject = new WXWebpageObject();
				// This is the url argument stored by loadBookInfo, already checked against the
				// byte limit.
				pageObject.webpageUrl = bookInfo.getUrl();
				
				WXMediaMessage mediaMessage = new WXMediaMessage(pageObject);
				mediaMessage.title =
					WeixinShareHelper.truncateUtf8(String.format(ApplicationInit.appContext.getResources().getString(R.string.weixin_title).toString(), bookInfo.getName()), 512);
				// The title and introduction are cut to 512 and 1024 UTF-8 bytes, with an ellipsis
				// replacing the cut tail.
				mediaMessage.description = WeixinShareHelper.truncateUtf8(bookInfo.getIntroduction(), 1024);
				mediaMessage.thumbData = Util.bmpToByteArray(bitmap, true);
				
				k req = new k();
				req.c = 1;
				// The condition is always false, so the identifier is always "webpage" plus the
				// current milliseconds.
				req.a = TextUtils.isEmpty("webpage") ? String.valueOf(System.currentTimeMillis()) : "webpage" + System.currentTimeMillis();
				req.b = mediaMessage;

				result.setCode(ShareResult.RESULT_OK);
				result.setPayload(req);
			}
			else {
				// NETWORK_ERROR
				result.setCode(ShareResult.RESULT_ERROR_NETWORK);
			}
		}
		else {
			// URL_ERROR
			result.setCode(ShareResult.RESULT_ERROR_URL);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((ShareResult) result);
		// Only a RESULT_OK request payload is sent. Its outcome becomes RESULT_SENT, which shows
		// no toast, or RESULT_ERROR_SETUP.
		result = owner.verifyCommandResult((ShareResult) result);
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
	}
}
