package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader_rmjdmm.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.net.URLEncoder;

/**
 * Shares a note's text, at most 140 chars: what 1 the text meant for the book shop, what 2 the one
 * meant for the microblog. For a book the shop knows, the shop's text (the note, then its quote in
 * quotation marks, as the note editor writes it) is posted as a note on the book (AppConfig.URL_NOTE,
 * as comments are posted), which the drawer's Notes tab lists; what 3 brings the server's answer
 * (obj: its error text, or null on success). Any other text goes to the sharing apps of the device.
 */
final class NoteShareHandler extends Handler {
	final TextViewerActivity activity;

	NoteShareHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 3) {
			if (message.obj == null) {
				ToastUtil.show(R.string.comment_successed);
			} else {
				ToastUtil.show(TextUtils.isEmpty((String) message.obj) ? activity.getString(R.string.comment_failed) : (String) message.obj);
			}
			return;
		}
		String text = message.what == 1 ? activity.bookshopShareText : activity.sinaShareText;
		if (text == null || text.length() == 0) {
			return;
		}
		AppraisedInfo book = message.what == 1 ? AutoPageHandler.shopBook(activity) : null;
		if (book != null && !TextUtils.isEmpty(book.bookId)) {
			int quoteAt = text.lastIndexOf(" \u201c");
			String note = quoteAt < 0 ? text : text.substring(0, quoteAt);
			String quote = quoteAt < 0 ? "" : text.substring(quoteAt + 2, text.endsWith("\u201d") ? text.length() - 1 : text.length());
			final String url = new StringBuffer(CommonUtils.buildUrl(AppConfig.URL_NOTE)).append("&resType=").append(book.resType)
					.append("&resId=").append(book.bookId).append("&content=").append(URLEncoder.encode(note))
					.append("&quote=").append(URLEncoder.encode(quote)).toString();
			new Thread() {
				@Override
				public void run() {
					Document reply = DownloadManager.getInstance(DownloadType.get).getDocument(url);
					Node code = reply == null ? null : reply.getElementsByTagName("code").item(0);
					Node error = reply == null ? null : reply.getElementsByTagName("error").item(0);
					boolean done = code != null && "0".equals(code.getTextContent().trim());
					obtainMessage(3, done ? null : error == null ? "" : error.getTextContent().trim()).sendToTarget();
				}
			}.start();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.note_share)));
	}
}
