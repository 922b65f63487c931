/*
 * Runs SyncStarter.sync against the server whose address StubServer.start() returns, which setUp
 * stores in the ServerUrls system property. setUp also marks external storage as mounted and
 * deletes the plain files in the book root, so books from earlier runs stay out of the shelf.
 * tearDown signs out. The test first syncs while signed out and expects the idle state at once. It
 * then signs in, has a second device post reading of the same book, and expects the next sync to
 * apply that reading and show the done toast.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookread.text.ReadOnlineChapterTest;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** The cloud shelf sync against the stub server, which keeps the account's shelf across its devices. */
@RunWith(RobolectricTestRunner.class)
public class SyncStarterTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		File root = new File(BookFileUtils.getRootPath());
		File[] old = root.listFiles();
		// listFiles gives null while the root does not exist yet, and the null check ends the loop
		// in that case. Only files are deleted, and folders stay.
		for (int i = 0; old != null && i < old.length; i++) {
			if (old[i].isFile()) {
				old[i].delete();
			}
		}
		root.mkdirs();
	}

	@After
	public void tearDown() {
		// Both static session values are cleared so a signed-in user cannot carry over into the
		// next test.
		SessionManager.setUser(null, null);
		ApplicationInit.sessionId = null;
	}

	@Test
	public void syncPostsTheShelfAndAppliesTheServersChanges() throws Exception {
		File shared = new File(BookFileUtils.getRootPath(), "shared.txt");
		FileOutputStream out = new FileOutputStream(shared);
		out.write(1);
		out.close();
		BookShelfManager.insertRecord(shared.getAbsolutePath());
		// checkAndScan is true here and must be false after the second sync, once the other
		// device's record has been applied.
		assertTrue(BookShelfManager.checkAndScan(shared.getAbsolutePath(), false));

		SyncStarter.sync(null, null);
		assertEquals(SyncStarter.STATE_IDLE, SyncStarter.getSyncState());

		ReadOnlineChapterTest.signIn();
		// Another device of the account has opened the shared book since: the server has it read.
		HttpURLConnection other = (HttpURLConnection) new URL(StubServer.start() + "Service/ShelfSync.ashx?mobilekey=OTHER&sessionid="
				+ ApplicationInit.sessionId).openConnection();
		other.setDoOutput(true);
		// The fields are tab-separated, and the path is relative to the book root. The last field
		// is a time one minute ahead, so the server's record is newer than anything written
		// locally.
		other.getOutputStream().write(("/shared.txt\tb7\tNONE\t" + (System.currentTimeMillis() + 60000)).getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		SyncStarter.setStopped(false);
		// The app was left and is back in front: the sync's result shows.
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		screen.resetPreferences();
		screen.savePreferences();
		SyncStarter.sync(null, null);
		// Polls in 20 ms steps for at most 10 seconds. The loop stops either way, and the asserts
		// below decide the outcome.
		long end = System.currentTimeMillis() + 10000;
		while (SyncStarter.isSyncing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The result is posted to the main thread just after the state goes back to idle.
		SettingsTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(SyncStarter.STATE_IDLE, SyncStarter.getSyncState());
		assertFalse(BookShelfManager.checkAndScan(shared.getAbsolutePath(), false));
		assertEquals(screen.getString(R.string.shelf_sync_done), ShadowToast.getTextOfLatestToast());
	}

}
