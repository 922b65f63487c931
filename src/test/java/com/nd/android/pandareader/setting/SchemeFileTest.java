/*
 * Tests the scheme.ini format written by SettingSchemeLoader.saveScheme and read by loadScheme.
 * Every field written must read back, and names beyond ASCII must survive. An older file lacking
 * the optional lines must still load, while a missing folder loads as null. The bundled schemes
 * must load, with the two defaults being night and default. Each test writes into its own JUnit
 * temporary folder, except the bundled-scheme test, which reads the shipped schemes.
 */
package com.nd.android.pandareader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.nd.android.pandareader.ApplicationInit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/** The scheme.ini format: what saveScheme writes, loadScheme reads back; the bundled schemes. */
@RunWith(RobolectricTestRunner.class)
public class SchemeFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aWrittenSchemeReadsBackWithEveryField() throws Exception {
		ReadingSettings colour = new ReadingSettings();
		colour.setType(2);
		colour.setNumber(Color.BLACK);
		colour.setOrientation(Color.WHITE);
		colour.setFontSize(4);
		colour.setLineSpacing(9);
		colour.setBrightness(120);
		colour.setFontName("FZLTH");
		colour.setLastReadTime(1234567L);
		colour.setTitle("style");
		colour.setPageCorners(new PointF[] { new PointF(1.5F, 2F), new PointF(3F, 4.25F) });
		colour.setPageOffsets(new float[] { 0.25F, 0.75F });
		colour.setParagraphSpacing(1.5F);
		colour.setCharSpacing(3);
		colour.setIndent(2);
		colour.setTextStyle(5);
		colour.setShadowColor(Color.GRAY);
		colour.setTitleColor(Color.RED);
		File dir = new File(tmp.getRoot(), "night");
		// saveScheme returns true once the folder and its file are written.
		assertTrue(SettingSchemeLoader.saveScheme(dir, colour));

		ReadingSettings read = SettingSchemeLoader.loadScheme(dir);
		// Path and remark are not stored values: they come from the folder, its name "night" and
		// its absolute path.
		assertEquals("night", read.getPath());
		assertEquals(dir.getAbsolutePath(), read.getRemark());
		assertEquals(2, read.getType());
		assertEquals(Color.BLACK, read.getNumber());
		assertEquals(Color.WHITE, read.getOrientation());
		assertEquals(4, read.getFontSize());
		assertEquals(9, read.getLineSpacing());
		assertEquals(120, read.getBrightness());
		assertEquals("FZLTH", read.getFontName());
		// Fields never set, such as background image and skin name, read back as null.
		assertNull(read.getBackgroundImage());
		assertNull(read.getSkinName());
		assertEquals(1234567L, read.getLastReadTime());
		assertEquals("style", read.getTitle());
		// The float comparisons use a delta of 0, so values such as 4.25 and 0.75 must come back
		// exactly.
		assertEquals(4.25F, read.getPageCorners()[1].y, 0F);
		assertEquals(0.75F, read.getPageOffsets()[1], 0F);
		assertEquals(1.5F, read.getParagraphSpacing(), 0F);
		assertEquals(3, read.getCharSpacing());
		assertEquals(2, read.getIndent());
		assertEquals(5, read.getTextStyle());
		assertEquals(Color.GRAY, read.getShadowColor());
		assertEquals(Color.RED, read.getTitleColor());

		// An image scheme keeps its image path on the second line instead of a colour.
		ReadingSettings image = new ReadingSettings();
		image.setLocalPath("TextBackImage/12/image.jpg");
		File imageDir = new File(tmp.getRoot(), "image");
		SettingSchemeLoader.saveScheme(imageDir, image);
		assertEquals("TextBackImage/12/image.jpg", SettingSchemeLoader.loadScheme(imageDir).getLocalPath());
	}

	@Test
	public void namesBeyondAsciiReadBackAsWritten() {
		ReadingSettings scheme = new ReadingSettings();
		// Characters beyond ASCII in the font name and title must read back unchanged, so writing
		// and reading the file must use the same encoding.
		scheme.setFontName("\u6977\u4f53");
		scheme.setTitle("Caf\u00e9");
		File dir = new File(tmp.getRoot(), "fonts");
		SettingSchemeLoader.saveScheme(dir, scheme);
		ReadingSettings read = SettingSchemeLoader.loadScheme(dir);
		assertEquals("\u6977\u4f53", read.getFontName());
		assertEquals("Caf\u00e9", read.getTitle());
	}

	@Test
	public void optionalLinesMayBeMissingAndAMissingFolderGivesNull() throws Exception {
		File dir = tmp.newFolder("old");
		FileWriter out = new FileWriter(new File(dir, "scheme.ini"));
		// An older file with only eleven keys; the literal text "null" in fontName and the other
		// name keys must read as null.
		out.write("backgroundType=2\nbackgroundColor=5\ntextColor=7\ntextSize=3\nrowSpacing=8\nsortMode=0\n"
				+ "lightVal=-1\nfontName=null\nbackImageName=null\nskinFolder=null\ncreateTime=9\n");
		out.close();
		ReadingSettings read = SettingSchemeLoader.loadScheme(dir);
		// textColor=7 from the file is expected to come back through getOrientation.
		assertEquals(7, read.getOrientation());
		assertNull(read.getFontName());
		// Missing page-corner lines leave the first corner's x at -99999.
		assertEquals(-99999F, read.getPageCorners()[0].x, 0F);
		// A folder that does not exist yields null, not an empty scheme.
		assertNull(SettingSchemeLoader.loadScheme(new File(tmp.getRoot(), "none")));
	}

	@Test
	public void theBundledSchemesLoadAndTheTwoDefaultsAreDayAndNight() {
		// Thirteen bundled schemes are expected, and each must have a non-empty path.
		ReadingSettings[] all = SettingSchemeLoader.loadAllSchemes();
		assertEquals(13, all.length);
		for (ReadingSettings scheme : all) {
			assertFalse(scheme.getPath() == null || scheme.getPath().length() == 0);
		}
		// The defaults come in a fixed order: night, of type 2, first, then default, of type 1.
		ReadingSettings[] defaults = SettingSchemeLoader.loadDefaultSchemes();
		assertEquals("night", defaults[0].getPath());
		assertEquals(2, defaults[0].getType());
		assertEquals("default", defaults[1].getPath());
		assertEquals(1, defaults[1].getType());
		// After these loads, the night back-page colour must be stored in the shared preferences
		// under "night"; 0 is only the fallback for a missing key.
		assertEquals(0xFF161616, ApplicationInit.appContext.getSharedPreferences(SettingSchemeLoader.PREF_BACKPAGE_COLOR, Context.MODE_PRIVATE)
				.getInt("night", 0));
	}
}
