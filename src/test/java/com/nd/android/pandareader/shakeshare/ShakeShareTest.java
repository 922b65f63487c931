package com.nd.android.pandareader.shakeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.setting.TestServer;
import com.nd.android.pandareader.util.FileInfoUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;

/**
 * Job 8: the agreement comes first; a shake brings nearby books and "add" downloads the picked
 * ones; picked files go to the server, which says which to upload; the shake count shows; the
 * obtained page opens with the location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = TestServer.SANDBOX)
public class ShakeShareTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}
	private static String service;
	private static String md5;

	@AfterClass
	public static void releaseServer() {
		TestServer.release();
	}

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
		service = URI.create(ServerUrls.SHAKE_FILE_SERVICE).getPath();
		TestServer.reply(service, (query, body) -> {
			if (query.contains("action=random")) {
				return TestServer.xml("0", "<item><url>http://127.0.0.1/b1.txt</url><name>First</name><user>ann</user>"
						+ "<size>1K</size><distance>20m</distance></item><item><url>http://127.0.0.1/b2.txt</url>"
						+ "<name>Second</name><user>bob</user><size>2K</size><distance>50m</distance></item>");
			}
			if (query.contains("action=check")) {
				return TestServer.xml("0", "<item><md5>" + md5 + "</md5><action>upload</action></item>");
			}
			return TestServer.xml("0", "");
		});
		TestServer.reply(URI.create(ServerUrls.SHAKE_COUNT).getPath(), (query, body) -> TestServer.xml("0",
				"<count>1234</count>"));
		TestServer.reply(URI.create(ServerUrls.SHAKE_UPLOAD_FILE).getPath(), (query, body) -> TestServer.xml("0", ""));
	}

	@Before
	public void setUp() throws Exception {
		SettingsTestSupport.sandboxFlagsOff();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf((LocationManager) ApplicationInit.appContext.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	@Test
	public void agreeShakeAddShareOutCountAndObtained() throws Exception {
		ShakeShareGroup group = Robolectric.buildActivity(ShakeShareGroup.class).setup().get();
		SettingsTestSupport.settle();
		ShakeShareActivity page = (ShakeShareActivity) group.getLocalActivityManager().getCurrentActivity();
		assertNotNull(page.findViewById(R.id.scrollView_share_init));
		assertFalse(ShakeShareGroup.isGroupReady());

		page.findViewById(R.id.imageButton_agree).performClick();
		assertTrue(ShakeShareGroup.isGroupReady());
		assertTrue(SettingsTestSupport.await(
				() -> ((TextView) page.findViewById(R.id.tv_shakecount)).getText().toString().contains("1,234")));

		// A shake: two books nearby; picking one enables "add", which downloads it.
		ShakeShareActivity.onShake(page);
		assertTrue(SettingsTestSupport.await(() -> page.randomBooks.size() == 2));
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.layout_sharein_random);
		assertFalse(page.findViewById(R.id.btn_add_random_book).isEnabled());
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(page.findViewById(R.id.btn_add_random_book).isEnabled());
		page.findViewById(R.id.btn_add_random_book).performClick();
		SettingsTestSupport.settle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DownloadData data = download.getParcelableExtra("download_data");
		assertEquals(DownloadData.TYPE_SHARED_BOOK, data.getType());
		assertEquals("http://127.0.0.1/b1.txt", data.getUrl());

		// Sharing out: the server wants the first file only, so only it is uploaded.
		File mine = new File(ApplicationInit.appContext.getCacheDir(), "mine.txt");
		File known = new File(ApplicationInit.appContext.getCacheDir(), "known.txt");
		write(mine, "hello");
		write(known, "world");
		md5 = FileInfoUtils.getInfo(mine.getAbsolutePath());
		group.openTab(3);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(mine.getAbsolutePath());
		picked.add(known.getAbsolutePath());
		page.onActivityResult(0, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ShakeShare_SelectedFileList", picked));
		assertTrue(SettingsTestSupport.await(() -> page.outFileList.size() == 2
				&& ((ShareFileItem) page.outFileList.get(1)).getStatus() == ShareFileItem.STATUS_DONE));
		assertEquals(1, TestServer.requestsTo(URI.create(ServerUrls.SHAKE_UPLOAD_FILE).getPath()).size());
		assertEquals("hello", new String(TestServer.requestsTo(URI.create(ServerUrls.SHAKE_UPLOAD_FILE).getPath()).get(0).body));
		assertEquals(ShareFileItem.STATUS_DONE, ((ShareFileItem) page.outFileList.get(0)).getStatus());
		assertEquals(ShareFileItem.STATUS_DONE, ((ShareFileItem) page.outFileList.get(1)).getStatus());
		ListView uploads = ((PullToRefreshListView) page.findViewById(R.id.listView_shareout)).getRefreshableView();
		assertEquals(2, uploads.getAdapter().getCount() - uploads.getHeaderViewsCount() - uploads.getFooterViewsCount());

		group.openTab(2);
		Intent obtained = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShakeShareObtainedActivity.class.getName(), obtained.getComponent().getClassName());
		assertEquals("39.900000", obtained.getStringExtra("key_latitude"));
	}

	@Test
	public void filesArePickedAcrossFoldersWithinTheSizeLimit() throws Exception {
		File root = new File(BookFileUtils.resolvePath("/"));
		File small = new File(root, "small.txt");
		File big = new File(root, "big.txt");
		write(small, "s");
		write(big, "a longer text");
		SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
				new Intent().putExtra("ShakeShare_MaxSize", 5L)).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (new File(((FileItem) list.getAdapter().getItem(i)).getPath()).isFile()) {
				list.performItemClick(null, i, i);
			}
		}
		select.findViewById(R.id.btn_ok).performClick();
		ArrayList<String> result = shadowOf(select).getResultIntent().getStringArrayListExtra("ShakeShare_SelectedFileList");
		assertTrue(result.contains(small.getAbsolutePath()));
		assertFalse(result.contains(big.getAbsolutePath()));
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
