package com.nd.android.pandareader.zone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Shadows;

import android.os.Looper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The server of the online-reading and user-centre tests, one per test sandbox: 127.0.0.1 on a free
 * port, named by the "pandareader.server" property before the app builds its addresses (the test
 * classes run in their own sandbox, see SANDBOX). A test answers a path with a function of the
 * request's parameters; every request's parameters are kept.
 */
public final class OnlineServer {
    public static final String SANDBOX = "com.nd.android.pandareader.zone.onlinetests";

    private static HttpServer server;
    private static final Map<String, Function<Map<String, String>, byte[]>> replies = new HashMap<>();
    public static final List<Map<String, String>> requests = new ArrayList<>();

    private OnlineServer() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", OnlineServer::serve);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("pandareader.server", base);
        return base;
    }

    public static synchronized void reply(String path, Function<Map<String, String>, byte[]> reply) {
        replies.put(path, reply);
    }

    public static synchronized void reset() {
        replies.clear();
        requests.clear();
    }

    /** The requests made with param set to value. */
    public static synchronized List<Map<String, String>> requestsWith(String param, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (value.equals(request.get(param))) {
                found.add(request);
            }
        }
        return found;
    }

    private static void serve(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            params.put("_path", exchange.getRequestURI().getPath());
            Function<Map<String, String>, byte[]> reply;
            synchronized (OnlineServer.class) {
                requests.add(params);
                reply = replies.get(exchange.getRequestURI().getPath());
            }
            byte[] answer = reply == null ? null : reply.apply(params);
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
    public static byte[] xml(int code, String data) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>" + code
                + "</code></resultState><data>" + data + "</data></root>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds (the app's background work answers on it). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
