/*
 * Drives the about screen against a local stub server. It checks that the shown version equals the
 * package's versionName, then presses the update button and waits for a DownloadPanel launch whose
 * URL points at that server. Finally it replays a finished download twice and expects exactly one
 * installer launch.
 */
package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void checkForUpdatesDownloadsTheNewVersionTheServerNames() throws Exception {
		// The property is set before the activity is built, and it is read back at the end to
		// check that the download URL starts with the stub server's address.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = (TextView) ((ViewGroup) about.findViewById(R.id.panel_version)).getChildAt(1);
		assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				version.getText().toString());
		about.findViewById(R.id.check_update_button).performClick();
		Intent started = null;
		// Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
		// that posted work runs before the next check for a started activity.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(about).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(DownloadPanel.class.getName(), started.getComponent().getClassName());
		DownloadData data = started.getParcelableExtra("download_data");
		assertTrue(data.getUrl().startsWith(System.getProperty(ServerUrls.SERVER_PROPERTY)));

		// once saved, the package goes to the installer once, however many events follow
		data.setPath(data.getDefaultPath() + ".apk");
		data.setState(DownloadData.STATE_FINISHED);
		started.putExtra("download_data", data);
		DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class, started).create().get();
		ReflectionHelpers.callInstanceMethod(panel, "refresh");
		ReflectionHelpers.callInstanceMethod(panel, "refresh");
		int installs = 0;
		// Drains every activity the panel started and counts only ACTION_VIEW intents, so any
		// other launches do not affect the count.
		for (Intent next; (next = shadowOf(panel).getNextStartedActivity()) != null;) {
			installs += Intent.ACTION_VIEW.equals(next.getAction()) ? 1 : 0;
		}
		assertEquals(1, installs);
	}
}
