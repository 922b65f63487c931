package com.nd.android.pandareader.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.net.http.HttpManager;
import com.nd.net.http.ResponseData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The app's HTTP client on top of HttpManager: one instance per request, GET or POST (the
 * DownloadType), with optional POST data and headers. The blocking calls return the reply as a
 * String, a Document, a stream or a file; the calls that take a DownloadCallback run on a worker
 * thread and return the request id.
 * <p>
 * File results are ResultMessage codes: 0 done, -9 the transfer failed (no network, an HTTP
 * status other than 2xx, a broken stream), -20 no URL. A path that is not under the storage root
 * is taken relative to it ("/download/a.zip"). A file is written to "&lt;path&gt;.tmp" and renamed
 * over the path once complete, so a failed download never leaves a partial file.
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = -9;
	public static final int RESULT_NO_URL = -20;

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "download");
			t.setDaemon(true);
			return t;
		}
	});

	private final DownloadType type;
	private byte[] postData;
	private Map<String, String> headers;

	protected DownloadManager(DownloadType type) {
		this.type = type;
	}

	public static DownloadManager getInstance(DownloadType type) {
		return new DownloadManager(type == null ? DownloadType.get : type);
	}

	/** The body of a post request. */
	public void setPostData(byte[] data) {
		this.postData = data;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	private byte[] body() {
		return type == DownloadType.post ? (postData != null ? postData : new byte[0]) : null;
	}

	/** Whether the device has a connected network. */
	public static boolean isNetworkAvailable() {
		Context context = ApplicationInit.appContext;
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Downloads are off while the app runs in offline mode. */
	public static boolean isEnabled() {
		return !ApplicationInit.offlineMode;
	}

	/** Stops the request with this id (see the DownloadCallback forms). */
	public static void cancel(int id) {
		HttpManager.cancel(id);
	}

	/**
	 * Downloads the software a parser names (parameters software_name and software_url, as the
	 * update check builds it) into the download folder: in a DownloadPanel when showPanel, else
	 * through DownloadManagerService alone.
	 */
	public static void startDownload(Activity activity, ActionParser parser, boolean showPanel) {
		final DownloadData data = new DownloadData();
		data.setName(parser.getParam("software_name"));
		data.setUrl(parser.getParam("software_url"));
		data.setKey(data.getUrl());
		data.setPath(resolvePath("/download/" + data.getName()));
		if (showPanel) {
			Intent intent = new Intent(activity, DownloadPanel.class);
			intent.putExtra("download_data", (Parcelable) data);
			activity.startActivity(intent);
		} else {
			activity.getApplicationContext().bindService(new Intent(activity, DownloadManagerService.class),
					new DownloadServiceConnection() {
						@Override
						public void startDownload() {
							try {
								getService().addDownload(data);
							} catch (RemoteException e) {
								Log.e(TAG, "cannot queue " + data.getUrl(), e);
							}
						}
					}, Context.BIND_AUTO_CREATE);
		}
	}

	/** The text of the download-finished dialog. */
	public static String getCompleteMessage(String filePath, String fileName) {
		return ApplicationInit.appContext.getString(R.string.download_complete_message, fileName, filePath);
	}

	/**
	 * The suffix a file from url gets: the URL's own suffix when it names a known type, else the
	 * suffix of the type code.
	 */
	public static String getSuffix(String url, int type) {
		if (!TextUtils.isEmpty(url)) {
			String path = url;
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			String last = path.substring(path.lastIndexOf('/') + 1);
			int dot = last.lastIndexOf('.');
			if (dot >= 0 && DownloadData.getTypeByExtension(last.substring(dot + 1)) >= 0) {
				return last.substring(dot).toLowerCase();
			}
		}
		return DownloadData.getTypeSuffix(type);
	}

	/** Where a path relative to the app folder is (BookFileUtils.resolvePath); a path under a storage root stays. */
	public static String resolvePath(String path) {
		return BookFileUtils.resolvePath(path);
	}

	private HttpURLConnection open(int id, String url, int timeout) throws IOException {
		HttpURLConnection conn = HttpManager.connect(id, url, body(), headers, timeout);
		int status = conn.getResponseCode();
		if (status / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + status + " from " + url);
		}
		return conn;
	}

	/** The reply bytes, or null when the request failed. */
	private byte[] fetchBytes(String url, int timeout) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int id = HttpManager.newRequest();
		HttpURLConnection conn = null;
		try {
			conn = open(id, url, timeout);
			return HttpManager.readAll(conn.getInputStream(), id);
		} catch (IOException e) {
			Log.w(TAG, "fetch " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			HttpManager.release(id, null);
		}
	}

	/** The reply as text (UTF-8), or null when the request failed. */
	public String fetch(String url, int timeout) {
		byte[] data = fetchBytes(url, timeout);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** The reply as a stream over its bytes, or null when the request failed. */
	public InputStream getInputStream(String url) {
		byte[] data = fetchBytes(url, -1);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/** The reply parsed as XML, or null when the request or the parse failed. */
	public Document getDocument(String url) {
		byte[] data = fetchBytes(url, -1);
		return data == null ? null : parseDocument(data, url);
	}

	private static Document parseDocument(byte[] data, String url) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			Log.w(TAG, "no XML from " + url + ": " + e);
			return null;
		}
	}

	public ResultMessage download(String url, String path) {
		return download(url, path, true, -1);
	}

	/**
	 * Saves the reply of url to path. With overwrite false an existing non-empty file is kept and
	 * counts as done. timeout in ms, 0 or less for the default.
	 */
	public ResultMessage download(String url, String path, boolean overwrite, int timeout) {
		return download(url, path, overwrite, timeout, null);
	}

	/** As download(url, path, overwrite, -1); listener gets the HTTP status once connected. */
	public ResultMessage download(String url, String path, boolean overwrite, ConnectionListener listener) {
		return download(url, path, overwrite, -1, listener);
	}

	private ResultMessage download(String url, String path, boolean overwrite, int timeout,
			ConnectionListener listener) {
		if (TextUtils.isEmpty(url)) {
			return new ResultMessage(RESULT_NO_URL);
		}
		File target = new File(resolvePath(path));
		if (!overwrite && target.isFile() && target.length() > 0) {
			return new ResultMessage(RESULT_OK);
		}
		int id = HttpManager.newRequest();
		try {
			return new ResultMessage(saveTo(id, url, target, timeout, listener, null));
		} finally {
			HttpManager.release(id, null);
		}
	}

	/** Progress of a transfer into a file: bytes so far and the total (-1 when unknown). */
	interface Progress {
		void onProgress(long done, long total);
	}

	/** Transfers url into target through "target.tmp"; returns RESULT_OK or RESULT_FAILED. */
	int saveTo(int id, String url, File target, int timeout, ConnectionListener listener, Progress progress) {
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = HttpManager.connect(id, url, body(), headers, timeout);
			int status = conn.getResponseCode();
			if (listener != null) {
				listener.onConnected(status);
			}
			if (status / 100 != 2) {
				Log.w(TAG, "HTTP " + status + " from " + url);
				return RESULT_FAILED;
			}
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (HttpManager.isCancelled(id)) {
						throw new IOException("cancelled");
					}
					out.write(buf, 0, n);
					done += n;
					if (progress != null) {
						progress.onProgress(done, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!temp.renameTo(target)) {
				throw new IOException("cannot move " + temp + " to " + target);
			}
			return RESULT_OK;
		} catch (IOException e) {
			Log.w(TAG, "download " + url + " failed: " + e);
			temp.delete();
			return RESULT_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads url into memory on a worker thread; the callback gets a ResponseData. Returns the
	 * request id.
	 */
	public int download(final String url, final DownloadCallback callback, final int timeout) {
		final int id = HttpManager.newRequest();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(id, url, timeout);
					callback.onHeadersReceived(id);
					ResponseData response = new ResponseData();
					response.setData(HttpManager.readAll(conn.getInputStream(), id));
					callback.onComplete(response, url);
				} catch (Exception e) {
					callback.onError(RESULT_FAILED, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					HttpManager.release(id, null);
				}
			}
		});
		return id;
	}

	/**
	 * Saves url to path on a worker thread; the callback gets the absolute path of the file.
	 * Returns the request id.
	 */
	public int download(final String url, final String path, final DownloadCallback callback) {
		final int id = HttpManager.newRequest();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File target = new File(resolvePath(path));
				try {
					if (TextUtils.isEmpty(url) || saveTo(id, url, target, -1, null, null) != RESULT_OK) {
						callback.onError(RESULT_FAILED, new IOException("download of " + url + " failed"));
					} else {
						callback.onComplete(target.getPath(), url);
					}
				} finally {
					HttpManager.release(id, null);
				}
			}
		});
		return id;
	}

	/**
	 * Reads url as XML on a worker thread; the callback gets the Document. Returns the request id.
	 */
	public int getDocument(final String url, final DownloadCallback callback) {
		final int id = HttpManager.newRequest();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(id, url, -1);
					callback.onHeadersReceived(id);
					Document doc = parseDocument(HttpManager.readAll(conn.getInputStream(), id), url);
					if (doc == null) {
						callback.onError(RESULT_FAILED, new IOException("no XML from " + url));
					} else {
						callback.onComplete(doc, url);
					}
				} catch (Exception e) {
					callback.onError(RESULT_FAILED, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					HttpManager.release(id, null);
				}
			}
		});
		return id;
	}
}
