package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A comment avatar is cached where the adapters look for it, so it loads again without the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentAvatarCacheTest {

	@Test
	public void aDownloadedAvatarIsReadBackFromTheCache() throws Exception {
		// The cache needs room on the storage to write to.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/avatar.png", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
		try {
			assertNotNull(new CommentAdapter2(ApplicationInit.appContext).loadBitmap(url, -1, -1));
		} finally {
			server.stop(0);
		}
		assertTrue(new File(BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(url) + "_new.png",
				20971520L)).isFile());
		assertNotNull(new CommentAdapter2(ApplicationInit.appContext).loadBitmap(url, -1, -1));
	}
}
