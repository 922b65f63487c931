/*
 * Lets the user toggle bold, italic and underline for reading text while a demo panel previews the
 * result. onCreate sizes the demo panel from the stored font size, loads its settings, and selects
 * each button when a style value is stored for it. The static apply helpers take the activity as
 * an argument. Each mirrors one toggle onto the demo panel, redraws it, and writes a style token
 * or null to SettingManager.
 */
package com.nd.android.pandareader.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader_rmjdmm.R;

public class SettingFontType extends BaseActivity {
	private Button boldButton;
	private Button italicButton;
	private Button underlineButton;
	SettingManager settings;
	TextDemoPanel demoPanel = null;

	View.OnClickListener styleClickListener = new StyleClickListener(this);

	// Shows the style on the demo text and stores it; a set style is then applied
	static void applyBold(SettingFontType activity, boolean bold) {
		activity.demoPanel.setBold(bold);
		activity.demoPanel.invalidate();
		String style;
		if (bold) {
			style = "bold";
		} else {
			style = null;
		}
		activity.settings.setBoldStyle(style);
		if (style != null) {
			// applyFontStyle runs only when a style is switched on. Clearing a style stores null
			// without calling it.
			activity.settings.applyFontStyle();
		}
	}

	static void applyItalic(SettingFontType activity, boolean italic) {
		activity.demoPanel.setItalic(italic);
		activity.demoPanel.invalidate();
		String style;
		if (italic) {
			// The exact token "italy" is stored; any non-null value marks italic as on when the
			// buttons are initialised.
			style = "italy";
		} else {
			style = null;
		}
		activity.settings.setItalicStyle(style);
		if (style != null) {
			activity.settings.applyFontStyle();
		}
	}

	/**
	 * Works in the same way as the bold and italic helpers, with the token "unline".
	 */
	static void applyUnderline(SettingFontType activity, boolean underline) {
		activity.demoPanel.setUnderline(underline);
		activity.demoPanel.invalidate();
		String style;
		if (underline) {
			style = "unline";
		} else {
			style = null;
		}
		activity.settings.setUnderlineStyle(style);
		if (style != null) {
			activity.settings.applyFontStyle();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.settingfonttype_layout);
		this.settings = SettingManager.getInstance();
		this.demoPanel = (TextDemoPanel) this.findViewById(R.id.textDemoPanel);
		// The demo size is the stored font size plus 15, so a stored 10 gives 25.
		this.demoPanel.setTextSizeDp(this.settings.getFontSize() + 15);
		this.demoPanel.setPadding(5, 20, 5, 0);
		this.demoPanel.loadSettings();
		this.demoPanel.invalidate();
		this.boldButton = (Button) this.findViewById(R.id.fond_bold_selected);
		this.italicButton = (Button) this.findViewById(R.id.font_italy_selected);
		this.underlineButton = (Button) this.findViewById(R.id.font_underline_selected);
		this.boldButton.setOnClickListener(this.styleClickListener);
		this.italicButton.setOnClickListener(this.styleClickListener);
		this.underlineButton.setOnClickListener(this.styleClickListener);
		// A button starts selected exactly when its stored style is non-null, matching the
		// null-or-token values that the apply helpers write.
		this.boldButton.setSelected(this.settings.getBoldStyle() != null);
		this.italicButton.setSelected(this.settings.getItalicStyle() != null);
		this.underlineButton.setSelected(this.settings.getUnderlineStyle() != null);
		this.findViewById(R.id.back_button).setOnClickListener(new BackButtonClickListener(this));
	}

	protected void onResume() {
		super.onResume();
	}

	public void onSkinChanged(boolean force) {
		super.onSkinChanged(force);
	}
}
