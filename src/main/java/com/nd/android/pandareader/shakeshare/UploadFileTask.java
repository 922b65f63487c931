/*
 * Each try runs on its own thread and reports to uploadHandler. Message 2 asks for the same
 * position again with the next attempt number. Message 1 says the file is finished, after its
 * status is set to done or failed. Progress reaches the screen through item.update and the item's
 * listener.
 */
package com.nd.android.pandareader.shakeshare;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Uploads file position of the share list when the server asked for its md5, else counts it as
 * shared at once. attempt counts the tries; a failed upload is tried again up to MAX_ATTEMPTS
 * times. The upload handler then goes on with the next file.
 */
final class UploadFileTask extends Thread {
	static final int MAX_ATTEMPTS = 3;

	final ShakeShareActivity activity;
	private final int position;
	private final int attempt;

	UploadFileTask(ShakeShareActivity activity, int position, int attempt) {
		this.activity = activity;
		this.position = position;
		this.attempt = attempt;
	}

	@Override
	public final void run() {
		ShareFileItem item = (ShareFileItem) activity.outFileList.get(position);
		item.setUploading(true);
		String md5 = item.getMd5();
		boolean done;
		// An unreadable file has no md5, so it counts as a failed try and is retried.
		if (md5 == null) {
			done = false;
		} else if (!activity.md5List.contains(md5)) {
			done = true;
		} else {
			done = upload(item, md5);
		}
		item.setUploading(false);
		// With MAX_ATTEMPTS 3, tries 0 and 1 are retried, while a failing try 2 gives 3, which is
		// not below 3, so the file is marked failed. A retry returns before update, so the status
		// stays as it was.
		if (!done && attempt + 1 < MAX_ATTEMPTS) {
			activity.uploadHandler.sendMessage(activity.uploadHandler.obtainMessage(2, position, attempt + 1));
			return;
		}
		// A failed file keeps the last progress it reached.
		item.update(done ? ShareFileItem.STATUS_DONE : ShareFileItem.STATUS_FAILED, done ? 100 : item.getProgress());
		activity.uploadHandler.sendMessage(activity.uploadHandler.obtainMessage(1, position, 0));
	}

	private boolean upload(ShareFileItem item, String md5) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			item.update(ShareFileItem.STATUS_UPLOADING, 0);
			String url = ShakeShareActivity.buildUploadUrl(item.getName(), md5, item.getSize());
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// The fixed length streams the body without buffering it. The bytes written must match
			// getSize, or the request ends in an exception and counts as failed.
			connection.setFixedLengthStreamingMode(item.getSize());
			OutputStream out = connection.getOutputStream();
			in = new FileInputStream(item.getPath());
			byte[] buffer = new byte[16 * 1024];
			long sent = 0;
			int n;
			int shown = 0;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				sent += n;
				// For example, a size of 100000 with 16384 bytes sent gives 16. A zero size counts
				// as 100.
				int percent = item.getSize() > 0 ? (int) (sent * 100 / item.getSize()) : 100;
				// Updates go out only after a rise of 10 points, e.g. at 16, then 32, which keeps
				// the number of handler messages small.
				if (percent >= shown + 10) {
					shown = percent;
					item.update(ShareFileItem.STATUS_UPLOADING, percent);
				}
			}
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The reply is parsed only after HTTP 200, and the upload counts only when its
			// resultState/code is "0".
			Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream());
			return "0".equals(XmlUtils.getText(reply.getDocumentElement(), "resultState/code"));
		} catch (Exception e) {
			Logger.error(e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
