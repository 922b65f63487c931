/*
 * Reads and writes reading-setting schemes. A user scheme is a folder holding scheme.ini, whose
 * lines come in a fixed order, and each key is cut off by a fixed-length substring. saveScheme
 * writes that order and loadScheme reads it back. Built-in schemes come from asset folders
 * TextBackImage/1 to 13, each with a cfg.ini parsed by openSchemeConfig, which also saves the
 * background colour into the back_page_color preferences. loadAllSchemes and loadDefaultSchemes
 * build arrays from these folders and then set the init flag.
 */
package com.nd.android.pandareader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public final class SettingSchemeLoader {

	/**
	 * Name of the preferences file that holds each built-in scheme's colour, keyed by scheme name,
	 * along with the init flag.
	 */
	public static final String PREF_BACKPAGE_COLOR = "back_page_color";
	/**
	 * Key in that file that is set to 1 once built-in schemes have been loaded.
	 */
	public static final String PREF_BACKPAGE_COLOR_INIT = "back_page_color_init";

	/**
	 * Turns three fractional channel strings into a colour by scaling each by 256 and truncating.
	 * For example, "0.5", "0.25", "0.75" give 128, 64, 192. The array needs at least three
	 * entries, and any extra entries are ignored.
	 */
	private static int parseRgbColor(String rgb[]) {
		int r = (int) (256F * Float.parseFloat(rgb[0]));
		int g = (int) (256F * Float.parseFloat(rgb[1]));
		int b = (int) (256F * Float.parseFloat(rgb[2]));
		return Color.rgb(r, g, b);
	}

	/**
	 * RandomAccessFile.readLine widens each byte into one char, as ISO-8859-1 does. Taking those
	 * bytes back and decoding them as UTF-8 restores non-ASCII text that saveScheme wrote.
	 */
	public static String utf8Line(String line) throws java.io.UnsupportedEncodingException {
		return new String(line.getBytes("ISO-8859-1"), "UTF-8");
	}

	// 加载单个翻页背景方案
	private static ReadingSettings loadTextBackImage(int i) {
		// Fills a new object from asset folder i and keeps the reader open. The next cfg.ini line,
		// minus its first 14 characters, becomes the title. A missing line leaves the title unset,
		// and so does a line that is too short, because that throws and is swallowed.
		ReadingSettings backPage = new ReadingSettings();
		BufferedReader reader = SettingSchemeLoader.openSchemeConfig(backPage, i, false);
		if (reader != null) {
			try {
				String t;
				if ((t = reader.readLine()) != null) {
					String name = t.substring(14);
					backPage.setTitle(name);
				}
			} catch (Exception e) {
			} finally {
				try {
					reader.close();
				} catch (Exception e2) {
					Logger.error(e2);
				}
			}
		}

		return backPage;
	}

	/**
	 * Returns null for a null or missing folder. Otherwise it returns settings whose remark is the
	 * folder's absolute path and whose path is the folder name. A parse error stops reading, and
	 * the partly filled object is still returned.
	 */
	public static ReadingSettings loadScheme(File file) {
		RandomAccessFile out = null;
		ReadingSettings settings = null;
		if (file != null && file.exists()) {
			settings = new ReadingSettings();
			String localPath = file.getAbsolutePath();
			settings.setRemark(localPath);
			// scheme.ini sits directly inside the scheme folder.
			String filename = new StringBuilder(localPath).append("/scheme.ini").toString();
			try {
				out = new RandomAccessFile(new File(filename), "r");
				// Each substring skips a key of fixed length. "backgroundType=" is 15 characters,
				// so the line "backgroundType=1" gives 1.
				settings.setType(Integer.parseInt(out.readLine().substring(15)));
				// Type 1 stores an image path under "backgroundImagePath=" (20 characters). Any
				// other type stores a colour number under "backgroundColor=" (16 characters).
				if (settings.getType() == 1) {
					settings.setLocalPath(out.readLine().substring(20));
				} else {
					settings.setNumber(Integer.parseInt(out.readLine().substring(16)));
				}
				settings.setPath(file.getName());
				// The textColor line is read into orientation, and saveScheme writes orientation
				// under textColor, so the pair round-trips.
				settings.setOrientation(Integer.parseInt(out.readLine().substring(10)));
				settings.setFontSize(Integer.parseInt(out.readLine().substring(9)));
				settings.setLineSpacing(Integer.parseInt(out.readLine().substring(11)));
				settings.setSortMode(Integer.parseInt(out.readLine().substring(9)));
				settings.setBrightness(Integer.parseInt(out.readLine().substring(9)));
				String fontName = utf8Line(out.readLine()).substring(9);
				// saveScheme writes the literal "null" for a missing string, so it maps back to
				// null here.
				if (!fontName.equals("null")) {
					settings.setFontName(fontName);
				} else {
					settings.setFontName(null);
				}

				String bgImage = utf8Line(out.readLine()).substring(14);
				if (!bgImage.equals("null")) {
					settings.setBackgroundImage(bgImage);
				} else {
					settings.setBackgroundImage(null);
				}

				String skinName = utf8Line(out.readLine()).substring(11);
				if (!skinName.equals("null")) {
					settings.setSkinName(skinName);
				} else {
					settings.setSkinName(null);
				}

				settings.setLastReadTime(Long.parseLong(out.readLine().substring(11)));

				// fontStyleName is optional, because saveScheme writes it only for a non-empty
				// title. The line is therefore checked by its content, and when it is present the
				// next line is read to get pointX.
				String tmp = out.readLine();
				if (!TextUtils.isEmpty(tmp) && tmp.contains("fontStyleName=")) {
					try {
						String fontStyleName = utf8Line(tmp.substring(14));
						settings.setTitle(fontStyleName);
					} catch (Exception e) {

					}
					tmp = out.readLine();
				}

				// An empty or "null" line falls back to ColorPickerView.UNSET_VALUE, which must
				// parse as a float below. Otherwise the 7-character "pointX=" key is cut off.
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					tmp = tmp.substring(7);
				}

				String x0 = tmp;

				tmp = out.readLine();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					tmp = tmp.substring(7);
				}

				String y0 = tmp;

				tmp = out.readLine();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					// "pointBottomX=" and "pointBottomY=" are 13 characters each.
					tmp = tmp.substring(13);
				}

				String x1 = tmp;

				tmp = out.readLine();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					tmp = tmp.substring(13);
				}

				String y1 = tmp;

				// corners[0] comes from pointX and pointY, and corners[1] from pointBottomX and
				// pointBottomY, in the order saveScheme writes them.
				PointF corners[] = new PointF[2];
				corners[0] = new PointF(Float.parseFloat(x0), Float.parseFloat(y0));
				corners[1] = new PointF(Float.parseFloat(x1), Float.parseFloat(y1));
				settings.setPageCorners(corners);

				tmp = out.readLine();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					// "offsetFirst=" is 12 characters and "offsetSecondValue=" is 18.
					tmp = tmp.substring(12);
				}

				String offset0 = tmp;

				tmp = out.readLine();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = ColorPickerView.UNSET_VALUE;
				} else {
					tmp = tmp.substring(18);
				}

				String offset1 = tmp;

				float offsets[] = new float[2];
				offsets[0] = Float.parseFloat(offset0);
				offsets[1] = Float.parseFloat(offset1);
				settings.setPageOffsets(offsets);

				// The remaining key=value lines are read in any order. A bad value there ends
				// reading, and the values read before it are kept.
				readSchemeValues(settings, out);

			} catch (Exception e) {

			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					Logger.warn(e);
				}
			}
		}
		return settings;
	}

	/**
	 * Writes settings as dir/scheme.ini in the fixed line order loadScheme reads: each key has the
	 * length that loadScheme cuts off. A null string is written as "null". The folder is created
	 * when missing; returns false when writing fails.
	 */
	public static boolean saveScheme(File dir, ReadingSettings settings) {
		StringBuilder ini = new StringBuilder();
		ini.append("backgroundType=").append(settings.getType()).append('\n');
		if (settings.getType() == 1) {
			ini.append("backgroundImagePath=").append(settings.getLocalPath()).append('\n');
		} else {
			ini.append("backgroundColor=").append(settings.getNumber()).append('\n');
		}
		ini.append("textColor=").append(settings.getOrientation()).append('\n');
		ini.append("textSize=").append(settings.getFontSize()).append('\n');
		ini.append("rowSpacing=").append(settings.getLineSpacing()).append('\n');
		ini.append("sortMode=").append(settings.getSortMode()).append('\n');
		ini.append("lightVal=").append(settings.getBrightness()).append('\n');
		ini.append("fontName=").append(settings.getFontName()).append('\n');
		ini.append("backImageName=").append(settings.getBackgroundImage()).append('\n');
		ini.append("skinFolder=").append(settings.getSkinName()).append('\n');
		ini.append("createTime=").append(settings.getLastReadTime()).append('\n');
		// Skipped when the title is empty. loadScheme then sees pointX directly after createTime.
		if (!TextUtils.isEmpty(settings.getTitle())) {
			ini.append("fontStyleName=").append(settings.getTitle()).append('\n');
		}
		// Both arrays are read outside the try, so a null or a shorter array throws to the caller
		// instead of returning false.
		PointF corners[] = settings.getPageCorners();
		ini.append("pointX=").append(corners[0].x).append('\n');
		ini.append("pointY=").append(corners[0].y).append('\n');
		ini.append("pointBottomX=").append(corners[1].x).append('\n');
		ini.append("pointBottomY=").append(corners[1].y).append('\n');
		float offsets[] = settings.getPageOffsets();
		ini.append("offsetFirst=").append(offsets[0]).append('\n');
		ini.append("offsetSecondValue=").append(offsets[1]).append('\n');
		// The typesetting and colour lines go last, where readSchemeValues accepts them in any
		// order.
		ini.append("paragraphSpacing=").append(settings.getParagraphSpacing()).append('\n');
		ini.append("charSpacing=").append(settings.getCharSpacing()).append('\n');
		ini.append("indent=").append(settings.getIndent()).append('\n');
		ini.append("textStyle=").append(settings.getTextStyle()).append('\n');
		ini.append("shadowColor=").append(settings.getShadowColor()).append('\n');
		ini.append("titleColor=").append(settings.getTitleColor()).append('\n');
		FileOutputStream out = null;
		try {
			// The result of mkdirs is not checked. A folder that could not be created shows up as
			// a FileOutputStream error and a return of false.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, "scheme.ini"));
			// Written as UTF-8, which utf8Line restores when loadScheme reads the file byte by
			// byte.
			out.write(ini.toString().getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			Logger.error(e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
	}

	/**
	 * Typesetting and the text's style and colours follow the offsets in lines of their own, in
	 * any order; a scheme saved without them keeps the defaults.
	 */
	static void readSchemeValues(ReadingSettings settings, RandomAccessFile in) throws java.io.IOException {
		String line;
		// Reads to the end of the file. Lines without '=' or starting with '=' are skipped.
		while ((line = in.readLine()) != null) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				// The value keeps everything after the first '=', so "indent=2" gives key "indent"
				// and value "2".
				readSchemeValue(settings, line.substring(0, eq), line.substring(eq + 1));
			}
		}
	}

	/**
	 * Matches the key exactly, and unknown keys are ignored. A value that fails to parse throws
	 * NumberFormatException up through readSchemeValues into loadScheme's catch.
	 */
	private static void readSchemeValue(ReadingSettings settings, String key, String value) {
		if ("paragraphSpacing".equals(key)) {
			settings.setParagraphSpacing(Float.parseFloat(value));
		} else if ("charSpacing".equals(key)) {
			settings.setCharSpacing(Integer.parseInt(value));
		} else if ("indent".equals(key)) {
			settings.setIndent(Integer.parseInt(value));
		} else if ("textStyle".equals(key)) {
			settings.setTextStyle(Integer.parseInt(value));
		} else if ("shadowColor".equals(key)) {
			settings.setShadowColor(Integer.parseInt(value));
		} else if ("titleColor".equals(key)) {
			settings.setTitleColor(Integer.parseInt(value));
		}
	}

	public static ReadingSettings loadSchemeByName(String name) {
		// The name is resolved under /SettingScheme/ by BookFileUtils. A missing folder makes
		// loadScheme return null.
		File file = new File(BookFileUtils.resolvePath("/SettingScheme/" + name));
		return loadScheme(file);
	}

	/**
	 * 打开翻页背景配置文件
	 * 
	 * @param backPage
	 *            翻页背景
	 * @param i
	 *            背景序号
	 * @param close
	 *            读取后是否关闭文件流
	 * @return 文件流
	 */
	private static BufferedReader openSchemeConfig(ReadingSettings backPage, int i, boolean close) {
		if (backPage == null) {
			return null;
		}
		BufferedReader reader = null;
		try {
			// Each built-in scheme is the asset folder TextBackImage/i. For i = 3 the config is
			// TextBackImage/3/cfg.ini.
			String path = new StringBuilder("TextBackImage/").append(i).append("/cfg.ini").toString();
			String imagePath = new StringBuilder("TextBackImage/").append(i).append("/image.jpg").toString();
			String thumbPath = new StringBuilder("TextBackImage/").append(i).append("/thumb.jpg").toString();
			reader = new BufferedReader(new InputStreamReader(ApplicationInit.appContext.getAssets().open(path)));
			String t;
			// The first cfg.ini line is skipped. The second line's value after '=' becomes the
			// path and is also the key for the saved colour.
			reader.readLine();
			t = reader.readLine();
			String name = t.substring(t.indexOf("=") + 1);
			backPage.setPath(name);
			// The value after a 6-character key decides the type. "null" means no image (type 2),
			// and anything else points the scheme at the folder's image.jpg (type 1).
			String bg = reader.readLine().substring(6);
			if ("null".equals(bg)) {
				backPage.setType(2);
			} else {
				backPage.setType(1);
				backPage.setLocalPath(imagePath);
			}
			t = reader.readLine();
			// This fixed value is saved when the colour line reads "null". Otherwise the result of
			// StringChecker.parseColor is saved.
			int color = -1594098717;
			String backColorStr = t.substring(t.indexOf("=") + 1);
			if (!"null".equals(backColorStr)) {
				color = StringChecker.parseColor(backColorStr);
			}
			// Stored before the rest of the file is parsed, so the colour stays saved even if a
			// later line fails.
			saveBackPageColor(name, color);

			t = reader.readLine();
			String textColor = t.substring(t.indexOf("=") + 1);
			// The text and number colours are each three comma-separated fractions, converted by
			// parseRgbColor.
			backPage.setOrientation(parseRgbColor(textColor.split(",")));

			t = reader.readLine();
			String numberColor = t.substring(t.indexOf("=") + 1);
			backPage.setNumber(parseRgbColor(numberColor.split(",")));

			// These integer lines are cut after the first '=', unlike the fixed-length cuts
			// further down.
			t = reader.readLine();
			String size = t.substring(t.indexOf("=") + 1);
			backPage.setFontSize(Integer.parseInt(size));

			t = reader.readLine();
			String step = t.substring(t.indexOf("=") + 1);
			backPage.setLineSpacing(Integer.parseInt(step));

			t = reader.readLine();
			String sort = t.substring(t.indexOf("=") + 1);
			backPage.setSortMode(Integer.parseInt(sort));

			t = reader.readLine();
			String val = t.substring(t.indexOf("=") + 1);
			backPage.setBrightness(Integer.parseInt(val));

			// From here on, keys are cut at fixed lengths as in loadScheme: "fontName=" 9,
			// "backImageName=" 14, "skinFolder=" 11 and "createTime=" 11.
			String fontType = reader.readLine().substring(9);
			if (!fontType.equals("null")) {
				backPage.setFontName(fontType);
			} else {
				backPage.setFontName(null);
			}

			String bgImage = reader.readLine().substring(14);
			if (!bgImage.equals("null")) {
				backPage.setBackgroundImage(bgImage);
			} else {
				backPage.setBackgroundImage(null);
			}

			String skinName = reader.readLine().substring(11);
			if (!skinName.equals("null")) {
				backPage.setSkinName(skinName);
			} else {
				backPage.setSkinName(null);
			}

			backPage.setLastReadTime(Long.parseLong(reader.readLine().substring(11)));

			// 不关闭时交由调用者继续读取
			if (!close) {
				return reader;
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// With close true, the reader is closed here, even after an error. Such callers use
			// only the filled settings, as loadDefaultSchemes does.
			if (reader != null && close) {
				try {
					reader.close();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
		return reader;
	}

	/**
	 * Saves the colour under the scheme's name in the back_page_color preferences. commit writes
	 * synchronously.
	 */
	public static void saveBackPageColor(String name, int color) {
		SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(SettingSchemeLoader.PREF_BACKPAGE_COLOR, Context.MODE_PRIVATE);
		pref.edit().putInt(name, color).commit();
	}

	/**
	 * 加载默认翻页背景方案
	 */
	public static ReadingSettings[] loadAllSchemes() {
		// Built-in schemes are asset folders 1 through 13, so folder i lands at data[i - 1]. A
		// folder that fails still gives a non-null entry.
		ReadingSettings[] data = new ReadingSettings[13];
		for (int i = 1; i < 14; i++) {
			data[i - 1] = loadTextBackImage(i);
		}

		// The flag is set even when some folders failed to load.
		markSchemeInitialized();
		return data;
	}

	/**
	 * 加载默认翻页背景方案
	 */
	public static ReadingSettings[] loadDefaultSchemes() {
		ReadingSettings[] data = new ReadingSettings[2];
		// Only folders 11 and 12 are loaded. Their readers are closed after parsing, and only the
		// filled settings are kept.
		int index = 11;
		for (int i = 0; i < 2; i++) {
			data[i] = new ReadingSettings();
			SettingSchemeLoader.openSchemeConfig(data[i], index++, true);
		}

		markSchemeInitialized();
		return data;
	}

	/**
	 * Sets back_page_color_init to 1 in the same preferences file as the colours.
	 */
	public static void markSchemeInitialized() {
		SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(SettingSchemeLoader.PREF_BACKPAGE_COLOR, Context.MODE_PRIVATE);
		pref.edit().putInt(SettingSchemeLoader.PREF_BACKPAGE_COLOR_INIT, 1).commit();
	}
}
