package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the server which online article was read, so the shop can count it. It runs on its own
 * thread; done, when given, runs there afterwards whatever the answer.
 */
public class ArticleSync {
	static final String PATH = "Service/ArticleSync.ashx?mt=4&articleid=";

	public void submit(final String articleId, final Runnable done) {
		new Thread("article-sync") {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(ServerUrls.baseUrl + PATH
							+ URLEncoder.encode(articleId, "UTF-8")).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					InputStream in = c.getInputStream();
					try {
						while (in.read() >= 0) {
							// the answer carries nothing the reader needs
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Logger.debug(e);
				}
				if (done != null) {
					done.run();
				}
			}
		}.start();
	}
}
