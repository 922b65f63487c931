/*
 * Tests the scheme screens against files on disk and a stub shop. SchemeManager lists the scheme
 * folders under /SettingScheme/, and a long press opens a menu whose item 0 applies a scheme and
 * whose item 1 deletes it. The list is read again on resume. The download screen lists the stub
 * shop's schemes and installs one on a tap. @Before points the server property at the stub, and
 * @After restores the settings the tests change.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.nd.android.pandareader.setting.color.ColorSchemeDownloadActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubserver.StubServer;

/** Job 7: installed schemes are applied and deleted; online schemes are listed and installed. */
@RunWith(RobolectricTestRunner.class)
public class ColorSchemeTest {

	@After
	public void putBackTheSettings() {
		SettingsTestSupport.resetSettings();
	}

	@Before
	public void server() {
		System.setProperty(com.nd.android.pandareader.ServerUrls.SERVER_PROPERTY, StubServer.start());
	}

	private SchemeManager openManager() {
		// The theme is set on the built but not yet created activity, because setup() runs
		// onCreate, which requests the custom title.
		ActivityController<SchemeManager> controller = Robolectric.buildActivity(SchemeManager.class);
		// The screen has a custom title, which needs a theme with a title bar.
		controller.get().setTheme(android.R.style.Theme);
		return controller.setup().get();
	}

	@Test
	public void aSchemeIsAppliedFromItsMenuAndAnotherDeleted() {
		// The folder is emptied first so the list holds only the schemes this test writes.
		File root = new File(BookFileUtils.resolvePath("/SettingScheme/"));
		SettingsTestSupport.deleteTree(root);
		ReadingSettings scheme = new ReadingSettings();
		scheme.setType(2);
		SettingSchemeLoader.saveScheme(new File(root, "a"), scheme);
		SettingSchemeLoader.saveScheme(new File(root, "b"), scheme);

		SchemeManager manager = openManager();
		ListView list = (ListView) manager.findViewById(R.id.scheme);
		assertEquals(2, list.getAdapter().getCount());
		// The order of schemeDirs is not assumed; a is the index of folder "a" and 1 - a is folder
		// "b".
		int a = new File(root, "a").equals(manager.schemeDirs[0]) ? 0 : 1;
		// The long-press listener is called directly with the position, instead of going through a
		// touch.
		list.getOnItemLongClickListener().onItemLongClick(list, null, a, a);
		// Menu item 0 applies the scheme, which must become the current scheme name and close the
		// screen.
		SettingsTestSupport.pickDialogItem(0);
		assertEquals("a", SettingManager.getInstance().getSchemeName());
		assertTrue(manager.isFinishing());

		// A new screen is opened because the first one is finishing.
		manager = openManager();
		list = (ListView) manager.findViewById(R.id.scheme);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - a, 1 - a);
		// Menu item 1 deletes scheme "b"; settle runs before the checks that its folder is gone
		// and that the same list shrinks to one row.
		SettingsTestSupport.pickDialogItem(1);
		SettingsTestSupport.settle();
		assertFalse(new File(root, "b").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anImageSchemeAddedWhileAwayShowsOnResume() {
		File root = new File(BookFileUtils.resolvePath("/SettingScheme/"));
		SettingsTestSupport.deleteTree(root);
		ReadingSettings image = new ReadingSettings();
		image.setLocalPath("TextBackImage/1/thumb.jpg");
		SettingSchemeLoader.saveScheme(new File(root, "a"), image);
		ActivityController<SchemeManager> controller = Robolectric.buildActivity(SchemeManager.class);
		controller.get().setTheme(android.R.style.Theme);
		controller.setup();

		// Scheme "b" is written while the screen is open; pause then resume must read the folder
		// again and show two rows.
		SettingSchemeLoader.saveScheme(new File(root, "b"), image);
		controller.pause().resume();
		ListView list = (ListView) controller.get().findViewById(R.id.scheme);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 of an image scheme must get a background on its image view.
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.magazinemanagerimage).getBackground());
	}

	@Test
	public void theOnlineListShowsItsSchemesAndATapInstallsOne() {
		ColorSchemeDownloadActivity download = Robolectric.buildActivity(ColorSchemeDownloadActivity.class).setup().get();
		GridView grid = (GridView) download.findViewById(R.id.colorscheme_grid);
		// The stub shop serves one scheme, so the grid has one cell.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// await must see scheme.ini under /SettingScheme/Sepia/ appear before it gives up.
		assertTrue(SettingsTestSupport.await(() -> new File(BookFileUtils.resolvePath("/SettingScheme/Sepia/scheme.ini")).isFile()));
		// the stub shop's one scheme, stubs/server/data/schemes/Sepia
		assertEquals(-1323858, SettingSchemeLoader.loadSchemeByName("Sepia").getNumber());
	}
}
