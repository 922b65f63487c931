/*
 * Starts FileTransferActivity under Robolectric, posts a one-file multipart upload to its local
 * server over real HTTP, and checks that the file is saved under BookFileUtils.getRootPath() with
 * its content intact and that the activity result is RESULT_OK. The finally block pauses, stops
 * and destroys the activity even when an assertion fails.
 */
package com.nd.miniserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileTransferActivityTest {

	@Test
	public void aBookSentFromABrowserLandsInTheShelfFolder() throws Exception {
		// setup() drives the activity through create, start and resume before the server port is
		// read.
		ActivityController<FileTransferActivity> controller = Robolectric.buildActivity(FileTransferActivity.class).setup();
		FileTransferActivity transfer = controller.get();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + transfer.getServerPort() + "/").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BB");
			OutputStream out = c.getOutputStream();
			// The boundary BB matches the Content-Type header, and the closing "--BB--" line ends
			// the single part holding "a book".
			out.write(("--BB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"sent.txt\"\r\n\r\n"
					+ "a book\r\n--BB--\r\n").getBytes("UTF-8"));
			out.close();
			assertEquals(200, c.getResponseCode());
			// Runs work queued on the main looper before the saved file and result code are
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("a book", new String(Files.readAllBytes(new File(BookFileUtils.getRootPath(), "sent.txt").toPath()), "UTF-8"));
			assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
