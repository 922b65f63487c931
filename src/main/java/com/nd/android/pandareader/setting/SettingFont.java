/*
 * Lists the reading-setting schemes kept as subdirectories of the resolved "/SettingScheme/" path.
 * Each subdirectory holds a scheme.ini file that is parsed into one ReadingSettings entry.
 * onCreate creates the list view and fetches SettingManager. Each onResume then calls loadSchemes,
 * which fills schemeDirs, schemeCount, schemes and schemeAdapter, and then showSchemeList, which
 * puts that adapter and the item listener on the list and shows it. The listener objects receive
 * the activity itself and can reach these package-visible fields.
 */
package com.nd.android.pandareader.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class SettingFont extends BaseActivity {
	AlertDialog alertDialog;
	private ListView listView = null;
	int schemeCount = 0;
	File[] schemeDirs = null;
	ReadingSettings[] schemes = null;
	private SettingManager settings = null;
	private SchemeAdapter schemeAdapter = null;
	private AdapterView.OnItemClickListener itemClickListener = new FontItemClickListener(this);
	private View.OnClickListener confirmClickListener = new ConfirmClickListener(this);
	private DialogInterface.OnClickListener cancelClickListener = new CancelClickListener(this);

	Handler handler = new SchemeLoadHandler(this);

	final void showSchemeList() {
		this.listView.setAdapter(this.schemeAdapter);
		this.listView.setOnItemClickListener(this.itemClickListener);

		setContentView(this.listView);
	}

	final void loadSchemes() {
		String schemeRoot = BookFileUtils.resolvePath("/SettingScheme/");
		// listFiles returns null when the path is not a readable directory, which gives a count of
		// 0. Otherwise it returns every entry in no guaranteed order, plain files included.
		this.schemeDirs = (new File(schemeRoot)).listFiles();
		if (this.schemeDirs != null) {
			this.schemeCount = this.schemeDirs.length;
		} else {
			this.schemeCount = 0;
		}

		// The array is sized to every entry, so an entry whose file fails to parse keeps a default
		// ReadingSettings in its slot.
		this.schemes = new ReadingSettings[this.schemeCount];

		for (int index = 0; index < this.schemeCount; ++index) {
			this.schemes[index] = new ReadingSettings();
			String dirPath = this.schemeDirs[index].getAbsolutePath();
			String iniPath = dirPath + "/scheme.ini";

			// scheme.ini is read line by line in a fixed order; each value starts at a fixed column
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(new File(iniPath), "r");
				// Each value begins after a fixed-length key prefix on its line. A missing line
				// makes readLine return null, and the resulting exception stops this scheme only:
				// it is caught below and the loop moves on.
				String value = file.readLine().substring(15);
				this.schemes[index].setType(Integer.parseInt(value));
				// The type decides the second line: type 1 reads a text path after a 20-character
				// prefix, and any other type reads an integer after a 16-character prefix.
				if (this.schemes[index].getType() == 1) {
					value = file.readLine().substring(20);
					this.schemes[index].setLocalPath(value);
				} else {
					value = file.readLine().substring(16);
					this.schemes[index].setNumber(Integer.parseInt(value));
				}

				value = file.readLine().substring(10);
				this.schemes[index].setOrientation(Integer.parseInt(value));
				value = file.readLine().substring(9);
				this.schemes[index].setFontSize(Integer.parseInt(value));
				value = file.readLine().substring(11);
				this.schemes[index].setLineSpacing(Integer.parseInt(value));
				value = file.readLine().substring(9);
				this.schemes[index].setSortMode(Integer.parseInt(value));
				value = file.readLine().substring(9);
				this.schemes[index].setBrightness(Integer.parseInt(value));
				// Only the text-valued lines go through utf8Line. The numeric lines are parsed
				// straight from readLine, which maps each byte to one char.
				value = SettingSchemeLoader.utf8Line(file.readLine()).substring(9);
				// The literal text "null" in the file is stored as a real null, not as the string.
				if (!value.equals("null")) {
					this.schemes[index].setFontName(value);
				} else {
					this.schemes[index].setFontName((String) null);
				}

				value = SettingSchemeLoader.utf8Line(file.readLine()).substring(14);
				if (!value.equals("null")) {
					this.schemes[index].setBackgroundImage(value);
				} else {
					this.schemes[index].setBackgroundImage((String) null);
				}

				value = SettingSchemeLoader.utf8Line(file.readLine()).substring(11);
				if (!value.equals("null")) {
					this.schemes[index].setSkinName(value);
				} else {
					this.schemes[index].setSkinName((String) null);
				}

				value = file.readLine().substring(11);
				this.schemes[index].setLastReadTime(Long.parseLong(value));
				String line;
				String firstX;
				String firstY;
				String secondX;
				String secondY;
				String firstOffset;
				String secondOffset;
				// A failure on the title line is swallowed so that parsing goes on to the corner
				// and offset lines.
				try {
					line = file.readLine();
					if (line != null) {
						value = SettingSchemeLoader.utf8Line(line).substring(14);
						this.schemes[index].setTitle(value);
					}
				} catch (Exception ignored) {
				}

				// An empty, absent or "null" line falls back to ColorPickerView.UNSET_VALUE, so a
				// file that ends here still reaches the float parsing below.
				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					firstX = line.substring(7);
				} else {
					firstX = ColorPickerView.UNSET_VALUE;
				}
				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					firstY = line.substring(7);
				} else {
					firstY = ColorPickerView.UNSET_VALUE;
				}


				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					secondX = line.substring(13);
				} else {
					secondX = ColorPickerView.UNSET_VALUE;
				}

				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					secondY = line.substring(13);
				} else {
					secondY = ColorPickerView.UNSET_VALUE;
				}

				// The first and second X/Y pairs become the two page corners, in that order.
				PointF[] corners = new PointF[]{
						new PointF(Float.parseFloat(firstX), Float.parseFloat(firstY)),
						new PointF(Float.parseFloat(secondX), Float.parseFloat(secondY)) };
				this.schemes[index].setPageCorners(corners);

				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					firstOffset = line.substring(12);
				} else {
					firstOffset = ColorPickerView.UNSET_VALUE;
				}

				line = file.readLine();
				if (!TextUtils.isEmpty(line) && !"null".equalsIgnoreCase(line)) {
					secondOffset = line.substring(18);
				} else {
					secondOffset = ColorPickerView.UNSET_VALUE;
				}

				float[] offsets = new float[]{Float.parseFloat(firstOffset), Float.parseFloat(secondOffset)};
				this.schemes[index].setPageOffsets(offsets);
				// The adapter is rebuilt over the full arrays after each scheme that reaches this
				// point. It is therefore only replaced when at least one scheme parses this far.
				this.schemeAdapter = new SchemeAdapter(this, this.schemeDirs, this.schemes);
			} catch (Exception ignored) {
			} finally {
				// Closing happens in finally so that a scheme failing midway does not leave its
				// file open.
				if (file != null) {
					try {
						file.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * The list view must exist before onResume, because showSchemeList uses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.listView = new ListView(this);
		this.settings = SettingManager.getInstance();
	}

	protected void onResume() {
		super.onResume();
		// Schemes are reloaded on every resume, so directories added or removed while this screen
		// was hidden are picked up.
		this.loadSchemes();
		this.showSchemeList();
	}

	public void onSkinChanged(boolean force) {
		super.onSkinChanged(force);
		// Tints the list background from the current skin palette when the view exists.
		if (this.listView != null) {
			this.listView.setBackgroundColor(SkinManager.getPaletteColor("list_background"));
		}

	}
}
