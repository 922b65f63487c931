package com.nd.android.pandareader.setting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 for the settings and shake-share tests, one per test JVM. Its
 * address goes to the "pandareader.server" property, so the app's service addresses point at it;
 * the test classes using it run in their own sandbox (see @Config instrumentedPackages), where the
 * addresses are built after this is started. Tests answer a path by setting a reply; every request
 * is kept with its query and body.
 */
public final class TestServer {
	public static final String SANDBOX = "com.nd.android.pandareader.setting.servertests";

	public interface Reply {
		byte[] answer(String query, byte[] body) throws Exception;
	}

	/** A request the server got: its path, query and body. */
	public static final class Request {
		public final String path;
		public final String query;
		public final byte[] body;

		Request(String path, String query, byte[] body) {
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private static HttpServer server;
	private static String previousServer;
	private static final Map<String, Reply> replies = new HashMap<String, Reply>();
	public static final List<Request> requests = new ArrayList<Request>();

	private TestServer() {
	}

	public static synchronized String start() throws Exception {
		if (server == null) {
			previousServer = System.getProperty("pandareader.server");
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", TestServer::serve);
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("pandareader.server", base);
		return base;
	}

	/** Gives the "pandareader.server" property back its value from before, for other tests. */
	public static synchronized void release() {
		if (previousServer == null) {
			System.clearProperty("pandareader.server");
		} else {
			System.setProperty("pandareader.server", previousServer);
		}
	}

	public static synchronized void reply(String path, Reply reply) {
		replies.put(path, reply);
	}

	public static synchronized List<Request> requestsTo(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	private static void serve(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			Reply reply;
			synchronized (TestServer.class) {
				requests.add(new Request(path, query, body.toByteArray()));
				reply = replies.get(path);
			}
			byte[] answer = reply == null ? null : reply.answer(query, body.toByteArray());
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** A reply envelope: resultState/code, then data holding the given XML. */
	public static byte[] xml(String code, String data) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>" + code
				+ "</code></resultState><data>" + data + "</data></root>").getBytes();
	}
}
