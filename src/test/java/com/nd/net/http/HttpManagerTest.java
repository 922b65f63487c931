/*
 * Runs HttpManager.send against a local com.sun.net.httpserver server with an /echo handler and a
 * /missing handler, recording each listener call as text in events. waitForEvent sleeps and idles
 * the main looper until an event appears or 500 rounds of 10 ms pass. The server is created on a
 * free port before each test and stopped after it. The tests check the complete listener with
 * reply body and headers, the status listener for a 404, and the error listener for a refused
 * connection.
 */
package com.nd.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

	private HttpServer server;
	private String base;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, which base then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply is "got:", the request method and the body, with an X-Echo header the test
		// reads back.
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] reply = ("got:" + exchange.getRequestMethod() + ":" + body).getBytes("UTF-8");
			exchange.getResponseHeaders().add("X-Echo", "yes");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private RequestCallbacks callbacks() {
		RequestCallbacks callbacks = new RequestCallbacks();
		// The casts choose which listener interface each lambda implements, so all three kinds are
		// registered on one RequestCallbacks.
		callbacks.add((OnRequestCompleteListener) (id, status) -> events.add("complete " + status));
		callbacks.add((OnRequestStatusListener) (id, status) -> events.add("status " + status));
		callbacks.add((OnRequestErrorListener) (id, code, e) -> events.add("error " + code));
		return callbacks;
	}

	private void waitForEvent() throws InterruptedException {
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void postReplyReachesTheCompleteListenerWithItsHeaders() throws Exception {
		ResponseData response = new ResponseData();
		// A non-null body is sent as POST, as the expected "got:POST:abc" reply shows; the
		// returned id is used to fetch headers and release the request.
		int id = HttpManager.send(base + "/echo", "abc".getBytes("UTF-8"), response, null, callbacks(),
				RuntimeEnvironment.getApplication());
		waitForEvent();
		assertEquals("[complete 200]", events.toString());
		assertArrayEquals("got:POST:abc".getBytes("UTF-8"), response.getData());
		// The header is looked up as "x-echo" even though the server sent "X-Echo".
		assertEquals("yes", HttpManager.getResponseHeaders(id).get("x-echo").get(0));
		// After release, no headers are kept for the id, so the lookup gives null.
		HttpManager.release(id, null);
		assertEquals(null, HttpManager.getResponseHeaders(id));
	}

	@Test
	public void failedStatusAndRefusedConnectionGoToTheirListeners() throws Exception {
		HttpManager.send(base + "/missing", null, new ResponseData(), null, callbacks(),
				RuntimeEnvironment.getApplication());
		waitForEvent();
		// A 404 goes to the status listener only, not to the complete listener.
		assertEquals("[status 404]", events.toString());
		events.clear();
		// With the server stopped the connection is refused, and the error listener must see code
		// -1; contains is used so other recorded events do not fail the check.
		server.stop(0);
		HttpManager.send(base + "/echo", null, new ResponseData(), null, callbacks(),
				RuntimeEnvironment.getApplication());
		waitForEvent();
		assertTrue(events.toString(), events.contains("error -1"));
	}
}
