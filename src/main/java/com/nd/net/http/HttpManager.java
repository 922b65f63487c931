package com.nd.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP over HttpURLConnection. Every request gets an id; the response headers stay readable under
 * that id until the request is released (names in any case). {@link #send} runs the request on a worker thread and
 * calls the listeners on the main thread of the given context, so they always run after send has
 * returned the id. {@link #connect} is the blocking form the download layer builds on.
 */
public final class HttpManager {

	private static final String TAG = "HttpManager";

	/** Connect and read timeout used when a caller passes a value of 0 or less. */
	public static final int DEFAULT_TIMEOUT = 30000;

	private static final HttpManager instance = new HttpManager();

	private static final AtomicInteger nextId = new AtomicInteger(1);

	private static final Map<Integer, Request> requests = new ConcurrentHashMap<Integer, Request>();

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-request");
			t.setDaemon(true);
			return t;
		}
	});

	private static final class Request {
		volatile HttpURLConnection connection;
		volatile Map<String, List<String>> headers;
		volatile boolean cancelled;
	}

	private HttpManager() {
	}

	public static HttpManager getInstance() {
		return instance;
	}

	/** Registers a new request and returns its id. */
	public static int newRequest() {
		int id = nextId.getAndIncrement();
		requests.put(id, new Request());
		return id;
	}

	/**
	 * Opens the connection of request id: POST with body when body is not null, else GET. Returns
	 * once the status line and headers are in; the caller reads the stream and disconnects.
	 */
	public static HttpURLConnection connect(int id, String url, byte[] body, Map<String, String> headers,
			int timeout) throws IOException {
		Request request = requests.get(id);
		if (request == null) {
			request = new Request();
			requests.put(id, request);
		}
		if (request.cancelled) {
			throw new IOException("request " + id + " cancelled");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		request.connection = conn;
		int ms = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
		conn.setConnectTimeout(ms);
		conn.setReadTimeout(ms);
		conn.setInstanceFollowRedirects(true);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		conn.getResponseCode();
		// Header names are matched without regard to case, as on the device.
		Map<String, List<String>> received = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (h.getKey() != null) {
				received.put(h.getKey(), h.getValue());
			}
		}
		request.headers = received;
		return conn;
	}

	/**
	 * Sends body to url (POST, or GET when body is null) in the background. On a 2xx reply the
	 * bytes go into response and the complete listeners are told; another status goes to the
	 * status listeners; a failure without a reply goes to the error listeners with code -1.
	 * headers may be null.
	 */
	public static int send(final String url, final byte[] body, final ResponseData response,
			final Map<String, String> headers, final RequestCallbacks callbacks, Context context) {
		final int id = newRequest();
		final Request request = requests.get(id);
		final Handler handler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					if (requests.get(id) != request) {
						throw new IOException("request " + id + " released");
					}
					conn = connect(id, url, body, headers, 0);
					final int status = conn.getResponseCode();
					if (status / 100 == 2) {
						byte[] data = readAll(conn.getInputStream(), id);
						if (response != null) {
							response.setData(data);
						}
						post(handler, callbacks, new Runnable() {
							@Override
							public void run() {
								callbacks.dispatchComplete(id, status);
							}
						});
					} else {
						post(handler, callbacks, new Runnable() {
							@Override
							public void run() {
								callbacks.dispatchStatus(id, status);
							}
						});
					}
				} catch (final IOException e) {
					Log.w(TAG, "request " + id + " to " + url + " failed", e);
					post(handler, callbacks, new Runnable() {
						@Override
						public void run() {
							callbacks.dispatchError(id, -1, e);
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (requests.get(id) != request) {
						requests.remove(id);
					}
				}
			}
		});
		return id;
	}

	private static void post(Handler handler, RequestCallbacks callbacks, Runnable r) {
		if (callbacks != null) {
			handler.post(r);
		}
	}

	/** Reads the whole stream, stopping with an IOException when the request is cancelled. */
	public static byte[] readAll(InputStream in, int id) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCancelled(id)) {
					throw new IOException("request " + id + " cancelled");
				}
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** The response headers of request id, or null when it has none (yet) or was released. */
	public static Map<String, List<String>> getResponseHeaders(int id) {
		Request request = requests.get(id);
		return request == null ? null : request.headers;
	}

	public static boolean isCancelled(int id) {
		Request request = requests.get(id);
		return request != null && request.cancelled;
	}

	/** Stops request id: a transfer in progress ends with an IOException. */
	public static void cancel(int id) {
		Request request = requests.get(id);
		if (request != null) {
			request.cancelled = true;
			HttpURLConnection conn = request.connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Forgets request id and detaches its listeners. */
	public static void release(int id, RequestCallbacks callbacks) {
		requests.remove(id);
		if (callbacks != null) {
			callbacks.clear();
		}
	}
}
