/*
 * Receives one image download for RewardAdapter.loadBitmap and passes the results back through the
 * three objects it was given. The Content-Type header goes into the StringBuffer, the bytes go
 * into the ResponseData, and the outcome goes into the ResultMessage that loadBitmap waits on.
 * onComplete sets the code to 0 and onError sets it to -9, and either one ends that wait.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.net.http.HttpManager;
import com.nd.net.http.ResponseData;

import java.util.List;
import java.util.Map;

final class CommentImageCallback extends DownloadCallback {
	private final StringBuffer contentType;
	private final ResponseData responseHolder;
	private final ResultMessage resultMessage;
	final RewardAdapter owner;
	CommentImageCallback(RewardAdapter owner, StringBuffer contentType, ResponseData responseHolder, ResultMessage resultMessage) {
		this.owner = owner;
		this.contentType = contentType;
		this.responseHolder = responseHolder;
		this.resultMessage = resultMessage;
	}

	@Override
	public final void onHeadersReceived(int id) {
		super.onHeadersReceived(id);

		HttpManager.getInstance();
		// Headers are looked up by download id; only the first Content-Type value is kept, and an
		// empty one is skipped.
		Map<String, List<String>> header = HttpManager.getResponseHeaders(id);
		if (header != null) {
			final List<String> contentTypes = header.get("Content-Type");
			if (contentTypes != null && contentTypes.size() > 0) {
				final String strContentType = contentTypes.get(0);
				if (!TextUtils.isEmpty(strContentType)) {
                    if (!TextUtils.isEmpty(strContentType))
						this.contentType.append(strContentType);
				}
			}
		}
	}

	@Override
	public final void onError(int id, Exception ex) {
		this.resultMessage.setCode(-9);
	}

	@Override
	public final void onComplete(Object holder, String url) {
		ResponseData bundle = (ResponseData) holder;
		this.responseHolder.setData(bundle.getData());
		this.resultMessage.setCode(0);
	}
}
