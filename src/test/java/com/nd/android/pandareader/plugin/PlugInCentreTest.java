/*
 * End-to-end test of the plug-in centre. It points the server at a stub, gives Robolectric disk
 * statistics with free space, and binds the app's download service in process. It then opens the
 * centre's list and picks a type-1 entry. The detail screen is built from the intent the centre
 * started, and its install button is tapped. Download and install run off the main thread, so
 * waitFor polls until the list is loaded and until the uninstall button shows.
 */
package com.nd.android.pandareader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPlugInData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlugInCentreTest {

	/**
	 * Polls up to 200 times, sleeping 25 ms and draining the main looper each round, so about five
	 * seconds at most. On timeout it returns quietly and the assertions that follow report the
	 * failure.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aLibraryPlugInOfTheListIsDownloadedAndInstalled() throws Exception {
		// StubServer.start's return value is stored in the property the app reads its server
		// address from.
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		// Registers 1 << 20 = 1048576 blocks for "/", with 1 << 19 = 524288 free and 524288
		// available, so space checks see room for the download.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		Application app = RuntimeEnvironment.getApplication();
		// Binding the download service returns the binder of a real in-process instance, so the
		// app's bindService reaches working download code.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				Robolectric.buildService(DownloadManagerService.class).create().get().onBind(new Intent()));

		PlugInCenterActivity centre = Robolectric.buildActivity(PlugInCenterActivity.class).setup().get();
		waitFor(() -> centre.plugIns != null);
		// Stays -1 if no entry has type 1; when several do, the last one wins.
		int library = -1;
		for (int i = 0; i < centre.plugIns.size(); i++) {
			if (((NdPlugInData.PlugInData) centre.plugIns.get(i)).getType() == 1) {
				library = i;
			}
		}
		centre.listView.performItemClick(null, library, library);
		// Robolectric does not launch started activities, so the detail screen is built from the
		// intent the centre recorded.
		PlugInDetailActivity detail = Robolectric.buildActivity(PlugInDetailActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_install).getVisibility());

		detail.findViewById(R.id.btn_install).performClick();
		waitFor(() -> detail.findViewById(R.id.btn_uninstall).getVisibility() == View.VISIBLE);
		assertTrue(PlugInUtils.isInstalled(detail.plugIn));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_uninstall).getVisibility());
	}
}
