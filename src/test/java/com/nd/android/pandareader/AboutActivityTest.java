package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void checkForUpdatesDownloadsTheNewVersionTheServerNames() throws Exception {
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.check_update_button).performClick();
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(about).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(DownloadPanel.class.getName(), started.getComponent().getClassName());
		DownloadData data = started.getParcelableExtra("download_data");
		assertTrue(data.getUrl().startsWith(System.getProperty(ServerUrls.SERVER_PROPERTY)));
	}
}
