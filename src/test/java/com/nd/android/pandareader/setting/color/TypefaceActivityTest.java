package com.nd.android.pandareader.setting.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * Job 6: the font list comes from the server, a paid font goes to the payment flow (login first),
 * a downloaded font is installed, and an installed font is used.
 */
@RunWith(RobolectricTestRunner.class)
public class TypefaceActivityTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Before
	public void server() {
		System.setProperty(com.nd.android.pandareader.ServerUrls.SERVER_PROPERTY, StubServer.start());
	}

	@Test
	public void aFontDownloadIsKeyedAndInstalledUnderTheNamesTheFontRowsLookUp() throws Exception {
		// The font's file name, as the server lists it, names the download and the installed file.
		DownloadData data = com.nd.android.pandareader.zone.ndaction.DownloadNdAction.buildDownloadData(
				com.nd.android.pandareader.zone.ndaction.DownloadNdAction.buildRequest("http://fonts.example/kai.zip",
						"KAI.TTF", DownloadData.TYPE_TYPEFACE, null, 0));
		assertEquals(ApplicationInit.appContext.getString(com.nd.android.pandareader_rmjdmm.R.string.label_typeface)
				+ "_KAI.TTF", data.getKey());

		File zip = new File(ApplicationInit.appContext.getCacheDir(), "kai.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("KAI.TTF"));
		out.write(new byte[] { 0, 1, 0, 0 });
		out.close();
		com.nd.android.pandareader.browser.compressfile.ArchiveUtils.unzip(zip.getPath(), FontDataService.getFontDir(),
				"KAI.TTF");
		assertTrue(FontDataService.isInstalled("KAI.TTF"));
	}

	@Test
	public void listPayDownloadInstallAndUse() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadManagerService.class),
				Robolectric.buildService(DownloadManagerService.class).create().get().onBind(new Intent()));
		TypefaceActivity activity = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
		// the stub shop's fonts: FZLTH free, Serif for 5 coins
		SettingsTestSupport.await(() -> activity.adapter.getTypefaces().size() == 2);
		assertEquals(2, activity.adapter.getTypefaces().size());
		TypefaceEntity free = activity.adapter.getTypefaceAt(0);
		TypefaceEntity paid = activity.adapter.getTypefaceAt(1);

		TypefaceActivity.startPayment(activity, paid);
		SettingsTestSupport.settle();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7040, login.requestCode);

		TypefaceActivity.startPayment(activity, free);
		assertTrue(SettingsTestSupport.await(() -> FontDataService.isInstalled("FZLTH.TTF")));
		TypefaceActivity.startPayment(activity, free);
		SettingsTestSupport.settle();
		assertEquals("FZLTH.TTF", SettingManager.getInstance().getFontStyleName());
		// The preview draws with the font in use, and the row of that font shows it in use.
		assertEquals("FZLTH.TTF", SettingManager.getInstance().getFontName());
		assertTrue(activity.isFinishing());
		// The font tab shows the font in use and keeps it.
		ColorSetting setting = Robolectric.buildActivity(ColorSetting.class).setup().get();
		assertEquals("FZLTH.TTF", SettingManager.getInstance().getFontName());
		assertEquals("FZLTH.TTF", ((android.widget.TextView) setting.findViewById(
				com.nd.android.pandareader_rmjdmm.R.id.font_style_label_show)).getText().toString());
	}
}
