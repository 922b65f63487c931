package com.nd.android.pandareader.bookshelf.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The cloud shelf sync against a server that answers the shelf it was sent. */
@RunWith(RobolectricTestRunner.class)
public class SyncStarterTest {
	private HttpServer server;
	private String previousServer;
	private volatile String posted;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Service/ShelfSync.ashx", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			posted = body.toString("UTF-8");
			// The user has opened the shared book on another device.
			byte[] reply = ("<root><resultState><code>10000</code></resultState><data><item><path>/shared.txt</path>"
					+ "<bookId>b7</bookId><state>NONE</state><action>0</action></item></data></root>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		previousServer = System.getProperty("pandareader.server");
		System.setProperty("pandareader.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		File root = new File(BookFileUtils.getRootPath());
		File[] old = root.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			if (old[i].isFile()) {
				old[i].delete();
			}
		}
		root.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (previousServer == null) {
			System.clearProperty("pandareader.server");
		} else {
			System.setProperty("pandareader.server", previousServer);
		}
		SessionManager.setUser(null, null);
	}

	@Test
	public void syncPostsTheShelfAndAppliesTheServersChanges() throws Exception {
		File shared = new File(BookFileUtils.getRootPath(), "shared.txt");
		FileOutputStream out = new FileOutputStream(shared);
		out.write(1);
		out.close();
		BookShelfManager.insertRecord(shared.getAbsolutePath());
		assertTrue(BookShelfManager.checkAndScan(shared.getAbsolutePath(), false));

		SyncStarter.sync(null, null);
		assertEquals(SyncStarter.STATE_IDLE, SyncStarter.getSyncState());

		LoginParam user = new LoginParam();
		user.setUserName("reader");
		SessionManager.setUser("reader", user);
		SyncStarter.setStopped(false);
		// The app was left and is back in front: the sync's result shows.
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		screen.resetPreferences();
		screen.savePreferences();
		SyncStarter.sync(null, null);
		long end = System.currentTimeMillis() + 10000;
		while (SyncStarter.isSyncing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SyncStarter.STATE_IDLE, SyncStarter.getSyncState());
		assertTrue(posted, posted.startsWith("/shared.txt\t\tNEW\t"));
		assertFalse(BookShelfManager.checkAndScan(shared.getAbsolutePath(), false));
		assertEquals(screen.getString(R.string.shelf_sync_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timesAndSizesAreFormattedForTheLists() {
		assertEquals("512B", SyncStarter.formatFileSize(512f));
		assertEquals("1.5K", SyncStarter.formatFileSize(1536f));
		assertEquals("2M", SyncStarter.formatFileSize(2f * 1024 * 1024));
	}
}
