/*
 * Records the outcome of one download into holders supplied by the caller: the first Content-Type
 * header value goes into the string buffer, and the response bytes into the data holder. The
 * result code is set to 0 on completion or -9 on error.
 */
package com.nd.android.pandareader.zone;

import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.net.http.HttpManager;
import com.nd.net.http.ResponseData;

import java.util.List;
import java.util.Map;

/**
 * Fills the holders that CommentAdapter.loadBitmap waits on: the Content-Type text, the response
 * bytes and the result code.
 */
final class ImageDownloadCallback extends DownloadCallback {
    private final StringBuffer contentTypeBuffer;
    private final ResponseData responseHolder;
    private final ResultMessage resultMessage;

    ImageDownloadCallback(CommentAdapter paramCommentAdapter, StringBuffer paramStringBuffer, ResponseData parama, ResultMessage paramResultMessage) {
        this.contentTypeBuffer = paramStringBuffer;
        this.responseHolder = parama;
        this.resultMessage = paramResultMessage;
    }

    @Override
    public final void onHeadersReceived(int paramInt) {
        super.onHeadersReceived(paramInt);
        HttpManager.getInstance();
        // Headers are fetched by the request id handed to this callback. When there is no map, no
        // Content-Type list or an empty first value, the buffer stays unchanged.
        Map localMap = HttpManager.getResponseHeaders(paramInt);
        if (localMap == null) return;
        List localList = (List) localMap.get("Content-Type");
        if ((localList == null) || (localList.size() <= 0)) return;
        String text = (String) localList.get(0);
        if ((TextUtils.isEmpty(text)) || (TextUtils.isEmpty(text))) return;
        this.contentTypeBuffer.append(text);
    }

    @Override
    public final void onError(int paramInt, Exception paramException) {
        // The exception is dropped and the data holder is left untouched, so -9 is the only trace
        // of the failure.
        this.resultMessage.setCode(-9);
    }

    @Override
    public final void onComplete(Object paramObject, String paramString) {
        // The result must be a ResponseData; otherwise the cast throws before any code is set.
        ResponseData locala1 = (ResponseData) paramObject;
        this.responseHolder.setData(locala1.getData());
        // Code 0 is written after the bytes are copied, so success is reported only once the
        // holder is filled.
        this.resultMessage.setCode(0);
    }
}
