/*
 * Runs the shake-share screens against a stub server started in setUp, with its address put into
 * the ServerUrls system property. Setup also switches the sandbox flags off and gives the location
 * service a last-known network position. shareFromAnotherDevice plays a second device by posting a
 * signed upload straight to the server. The tests then shake, pick and download a file, share out
 * two files, open the obtained tab, and pick files in SelectFileActivity under a size limit.
 */
package com.nd.android.pandareader.shakeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.util.FileInfoUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Job 8: the agreement comes first; files shared out on one device reach another by a shake, and
 * "add" downloads the picked ones; only files the server lacks are uploaded; the obtained page
 * opens with the location.
 * Runs against the stub server, which keeps what each device shared.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeShareTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty(ServerUrls.SERVER_PROPERTY, StubServer.start());
		SettingsTestSupport.sandboxFlagsOff();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// shareFromAnotherDevice sends the same coordinates, and the obtained page is expected to
		// receive this latitude with six decimals.
		shadowOf((LocationManager) ApplicationInit.appContext.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	@Test
	public void agreeShakeAddShareOutAndObtained() throws Exception {
		ShakeShareGroup group = Robolectric.buildActivity(ShakeShareGroup.class).setup().get();
		SettingsTestSupport.settle();
		ShakeShareActivity page = (ShakeShareActivity) group.getLocalActivityManager().getCurrentActivity();
		assertNotNull(page.findViewById(R.id.scrollView_share_init));
		// Before agreement the page shows the agreement scroll view, and the static group-ready
		// flag is off.
		assertFalse(ShakeShareGroup.isGroupReady());

		page.findViewById(R.id.imageButton_agree).performClick();
		// The agree button sets the static flag straight away, with no settling.
		assertTrue(ShakeShareGroup.isGroupReady());

		// Another device nearby has shared a file; a shake here brings it, and picking it enables
		// "add", which downloads it.
		File theirs = new File(ApplicationInit.appContext.getCacheDir(), "harbour.txt");
		// The nanoTime suffix gives each run new content, and so an md5 different from earlier
		// runs.
		write(theirs, "hello " + System.nanoTime());
		// getInfo's result is used as the file's md5, which becomes the key the server and the
		// download URL use.
		String md5 = FileInfoUtils.getInfo(theirs.getAbsolutePath());
		shareFromAnotherDevice(theirs, md5);
		for (int i = 0; i < 6; i++) { // the sensor reports a shake as several jolts
			ShakeShareActivity.onShake(page);
		}
		// randomBooks fills only after the server replies, so the test waits until it is
		// non-empty.
		assertTrue(SettingsTestSupport.await(() -> !page.randomBooks.isEmpty()));
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.layout_sharein_random);
		// Add stays disabled until a row is picked.
		assertFalse(page.findViewById(R.id.btn_add_random_book).isEnabled());
		int row = 0;
		// Rows follow the order of randomBooks, so the first row whose book id contains this md5
		// is the other device's file.
		while (!((ShareInBook) page.randomBooks.get(row)).getBookId().contains(md5)) {
			row++;
		}
		((ViewGroup) rows.getChildAt(row)).getChildAt(0).performClick();
		// Clicking the first child of that row picks it, and that enables add.
		assertTrue(page.findViewById(R.id.btn_add_random_book).isEnabled());
		page.findViewById(R.id.btn_add_random_book).performClick();
		SettingsTestSupport.settle();
		// The download is started through the application, so its intent is recorded on the
		// application's shadow; its URL holds Shake/File/ followed by the md5.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DownloadData data = download.getParcelableExtra("download_data");
		assertEquals(DownloadData.TYPE_SHARED_BOOK, data.getType());
		assertTrue(data.getUrl(), data.getUrl().contains("Shake/File/" + md5));

		// Sharing out: the server has the other device's file already, so only the new one is sent;
		// both end done.
		File mine = new File(ApplicationInit.appContext.getCacheDir(), "mine.txt");
		write(mine, "mine " + System.nanoTime());
		// Tab 3 is opened, then onActivityResult is called as the file picker would return, with
		// the new file and the one already on the server.
		group.openTab(3);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(mine.getAbsolutePath());
		picked.add(theirs.getAbsolutePath());
		page.onActivityResult(0, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ShakeShare_SelectedFileList", picked));
		assertTrue(SettingsTestSupport.await(() -> page.outFileList.size() == 2
				&& ((ShareFileItem) page.outFileList.get(0)).getStatus() == ShareFileItem.STATUS_DONE
				&& ((ShareFileItem) page.outFileList.get(1)).getStatus() == ShareFileItem.STATUS_DONE));
		// md5List ends with one entry, while the list still shows both rows.
		assertEquals(1, page.md5List.size());
		ListView uploads = ((PullToRefreshListView) page.findViewById(R.id.listView_shareout)).getRefreshableView();
		// The adapter's count includes the pull-to-refresh list's header and footer views, so they
		// are subtracted to leave the data rows.
		assertEquals(2, uploads.getAdapter().getCount() - uploads.getHeaderViewsCount() - uploads.getFooterViewsCount());

		group.openTab(2);
		Intent obtained = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShakeShareObtainedActivity.class.getName(), obtained.getComponent().getClassName());
		// Tab 2 starts the obtained page with the latitude as a six-decimal string: 39.9 becomes
		// 39.900000.
		assertEquals("39.900000", obtained.getStringExtra("key_latitude"));

		// Closing the page stops the location updates it asked for.
		LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		// The page registered location listeners; onDestroy, called directly, must remove all of
		// them.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		page.onDestroy(); // as the group's destroy hands it on
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theDeviceIsShakenTwice() throws Exception {
		// Adds an accelerometer to the shadow sensor manager, so the page has a sensor to listen
		// to.
		SensorManager sensors = (SensorManager) ApplicationInit.appContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		File theirs = new File(ApplicationInit.appContext.getCacheDir(), "tide.txt");
		write(theirs, "tide " + System.nanoTime());
		String md5 = FileInfoUtils.getInfo(theirs.getAbsolutePath());
		shareFromAnotherDevice(theirs, md5);
		// Sets the flag directly, so the agreement step is skipped.
		ShakeShareGroup.setGroupReady();
		ActivityController<ShakeShareGroup> group = Robolectric.buildActivity(ShakeShareGroup.class).setup();
		SettingsTestSupport.settle();
		ShakeShareActivity page = (ShakeShareActivity) group.get().getLocalActivityManager().getCurrentActivity();
		// The view is looked up only once it exists; the same reference is then checked after each
		// shake.
		assertTrue(SettingsTestSupport.await(() -> page.findViewById(R.id.sharein_random_book) != null));
		View found = page.findViewById(R.id.sharein_random_book);
		for (int shake = 0; shake < 2; shake++) {
			if (shake == 1) {
				group.pause().resume(); // as when the download panel covered the page
				Thread.sleep(3000); // shakes count 3 s apart
			}
			for (int i = 0; i < 6; i++) { // the hand swings the phone to and fro
				// The six readings swing x between +12 and -12 with gravity on z, stamped
				// 60,000,000 ns (60 ms) apart.
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { i % 2 == 0 ? 12F : -12F, 0F, 9.81F }).setTimestamp(i * 60000000L).build(), accelerometer);
			}
			// Straight after the jolts the view is hidden while the request runs. It must become
			// visible again with the other device's file in randomBooks, which the second round
			// shows still works after pause and resume.
			assertEquals(View.INVISIBLE, found.getVisibility());
			assertTrue(SettingsTestSupport.await(() -> found.getVisibility() == View.VISIBLE
					&& page.randomBooks.stream().anyMatch(b -> ((ShareInBook) b).getBookId().contains(md5))));
		}
	}

	/** Another device's upload of a file (its own key, signed as the client signs). */
	private static void shareFromAnotherDevice(File file, String md5) throws Exception {
		// The location string joins longitude, latitude and altitude, each with six decimals, in
		// the order the query sends them.
		String key = "0123456789ABCDEF0123456789ABCDEF";
		String where = "116.400000" + "39.900000" + "0.000000";
		long ts = System.currentTimeMillis();
		// The digest covers the md5, key, location string, timestamp, two "1" fields and a fixed
		// string, in that order.
		String sign = new SignatureGenerator().digest(md5 + key + where + ts + "1" + "1" + "SIGN_SALT_PLACEHOLDER");
		// The file bytes form the request body, and a 200 response means the server took the
		// upload.
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(StubServer.start()
				+ "Shake/UploadFile.ashx?mobilekey=" + key + "&longitude=116.400000&latitude=39.900000&altitude=0.000000&ts=" + ts
				+ "&fmd=" + md5 + "&filesize=" + file.length() + "&filename=" + file.getName() + "&sign=" + sign).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(java.nio.file.Files.readAllBytes(file.toPath()));
		assertEquals(200, post.getResponseCode());
	}

	@Test
	public void filesArePickedAcrossFoldersWithinTheSizeLimit() throws Exception {
		// The two files hold 1 byte and 13 bytes, and the limit is passed as the long 5.
		File root = new File(BookFileUtils.resolvePath("/"));
		File small = new File(root, "small.txt");
		File big = new File(root, "big.txt");
		write(small, "s");
		write(big, "a longer text");
		SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
				new Intent().putExtra("ShakeShare_MaxSize", 5L)).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Only rows whose path is a file are clicked; folder rows are left alone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (new File(((FileItem) list.getAdapter().getItem(i)).getPath()).isFile()) {
				list.performItemClick(null, i, i);
			}
		}
		select.findViewById(R.id.btn_ok).performClick();
		ArrayList<String> result = shadowOf(select).getResultIntent().getStringArrayListExtra("ShakeShare_SelectedFileList");
		// Only the 1-byte file comes back; the 13-byte one exceeds the 5-byte limit.
		assertTrue(result.contains(small.getAbsolutePath()));
		assertFalse(result.contains(big.getAbsolutePath()));
	}

	private static void write(File file, String text) throws Exception {
		// Creates the parent folders first, because the files are written under the cache
		// directory and the book root.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
