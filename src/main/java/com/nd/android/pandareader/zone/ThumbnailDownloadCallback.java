/*
 * Reports one thumbnail download back to CommentListAdapter.loadBitmap through three shared
 * objects. The response body goes into the ResponseData and the first Content-Type value into the
 * StringBuffer. The ResultMessage code changes from its pending value to 0 on completion or to -9
 * on error, which ends the wait.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.net.http.HttpManager;
import com.nd.net.http.ResponseData;

import java.util.List;
import java.util.Map;

final class ThumbnailDownloadCallback extends DownloadCallback {
	private final StringBuffer contentType;
	private final ResponseData responseBody;
	private final ResultMessage resultMessage;
    final CommentListAdapter owner;

	ThumbnailDownloadCallback(CommentListAdapter owner, StringBuffer contentType, ResponseData responseBody, ResultMessage resultMessage) {
		this.owner = owner;
		this.contentType = contentType;
		this.responseBody = responseBody;
		this.resultMessage = resultMessage;
	}

	@Override
	public void onError(int errorCode, Exception ex) {
		resultMessage.setCode(-9);
	}

	@Override
	public void onHeadersReceived(int statusCode) {
		super.onHeadersReceived(statusCode);
		
		HttpManager.getInstance();
		Map headers = HttpManager.getResponseHeaders(statusCode);

		if (headers != null) {
			// Only the first Content-Type value is appended; loadBitmap passes an empty buffer, so
			// the buffer holds that value alone.
			List ctypes = (List)headers.get("Content-Type");
			if (ctypes != null && ctypes.size() > 0) {
				String ctype = (String)ctypes.get(0);
				
				if (!TextUtils.isEmpty(ctype)) {
					if (!TextUtils.isEmpty(ctype)) {
						contentType.append(ctype);
					}
				}
			}
		}
	}

	@Override
	public void onComplete(Object obj, String contentType) {
		ResponseData response = (ResponseData)obj;
		// The body is stored before the code changes, since the waiting loop reads the data as
		// soon as the code leaves -90.
		responseBody.setData(response.getData());
		resultMessage.setCode(0);			
	}

}
