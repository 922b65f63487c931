package com.nd.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.payload.ConfigPacket;
import com.nd.payload.ConfigRequestBuilder;
import com.nd.sdk.config.Config;
import com.nd.sdk.config.ParamMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SdkEntryTest {
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void sessionRequestSendsTheShelfSessionAndReturnsTheNewOne() throws Exception {
		final String[] sent = new String[1];
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/usercenter/UP.aspx", exchange -> {
			sent[0] = new ConfigPacket(exchange.getRequestBody().readAllBytes()).getJsonValue("PandaBookSID");
			ConfigRequestBuilder reply = new ConfigRequestBuilder((short) 51, RuntimeEnvironment.getApplication());
			reply.setSequence(0);
			ParamMap params = new ParamMap();
			params.putNonNull("SessionId", "user-centre-7");
			byte[] body = reply.build(params);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		Config.userCenterUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/usercenter/UP.aspx";

		final Object[] result = new Object[2];
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.setListener((code, param) -> {
			result[0] = code;
			result[1] = param;
		});
		SdkEntry.requestSession(RuntimeEnvironment.getApplication(), "shelf-session", dispatcher);
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("shelf-session", sent[0]);
		assertEquals(0, result[0]);
		assertEquals("user-centre-7", result[1]);
	}
}
