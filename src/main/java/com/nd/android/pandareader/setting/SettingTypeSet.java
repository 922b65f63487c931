/*
 * Reads each typesetting value from the shared SettingManager and builds the controls from it:
 * four padding seek bars, each with a - and + button, three scale bars, and the two page-turn
 * buttons. Listeners are created once as fields and shared between controls of the same kind. The
 * TypesetPreview holds the same SettingManager and reads it on every draw, so it only needs an
 * invalidate after a value is stored. onPause marks the settings as changed.
 */
package com.nd.android.pandareader.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.OnScaleChangeListener;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.ScaleItem;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Typesetting: the four page paddings (seek bars with - and + buttons), indent, empty lines
 * between paragraphs and paragraph distance, and the page-turn direction, which brings back the
 * default paddings of that direction. A small page preview follows every change.
 */
public class SettingTypeSet extends BaseActivity {

	/** Largest padding a seek bar offers. */
	static final int MAX_PADDING = 40;

	/** Default paddings (top, bottom, left, right) of up-down and of left-right paging. */
	private static final int[][] DEFAULT_PADDINGS = { { 0, 0, 10, 10 }, { 10, 10, 10, 10 } };

	/**
	 * Choices of the three scale bars; each value serves as both its label and its stored value,
	 * so 1.5F shows as "1.5".
	 */
	private static final Integer[] INDENTS = { 0, 1, 2, 3, 4 };
	private static final Integer[] EMPTY_LINES = { 0, 1, 2 };
	private static final Float[] PARAGRAPH_DISTANCES = { 0.0F, 0.5F, 1.0F, 1.5F, 2.0F };

	SettingManager settings;
	TypesetPreview previewView;

	/**
	 * One instance serves all four padding seek bars, and one serves all eight - and + buttons.
	 */
	private SeekBar.OnSeekBarChangeListener paddingListener = new PaddingSeekBarListener(this);
	private View.OnClickListener paddingButtonListener = new PaddingButtonClickListener(this);
	private View.OnClickListener turnPageListener = new TurnPageClickListener(this);
	private OnScaleChangeListener scaleListener = new ScaleBarChangeListener(this);

	/**
	 * Keeps a padding within the seek bar range, e.g. -3 gives 0, 55 gives 40 and 17 stays 17.
	 */
	static int clampPadding(int padding) {
		return Math.max(0, Math.min(MAX_PADDING, padding));
	}

	final void setPaddingLabel(int labelId, int padding) {
		((TextView) findViewById(labelId)).setText(String.valueOf(padding));
	}

	final void refreshPaddingLabels() {
		setPaddingLabel(R.id.label_padding_top, settings.getPaddingTop());
		setPaddingLabel(R.id.label_padding_bottom, settings.getPaddingBottom());
		setPaddingLabel(R.id.label_padding_left, settings.getPaddingLeft());
		setPaddingLabel(R.id.label_padding_right, settings.getPaddingRight());
	}

	/** Stores the default paddings of the current page-turn direction. */
	final void resetPadding() {
		// Turn mode 0 takes the first row and any other value takes the second, so mode 1 stores
		// 10 on all four sides; labels, seek bars and preview are left as they were.
		int[] paddings = DEFAULT_PADDINGS[settings.getTurnPageMode() == 0 ? 0 : 1];
		settings.setPaddingTop(paddings[0]);
		settings.setPaddingBottom(paddings[1]);
		settings.setPaddingLeft(paddings[2]);
		settings.setPaddingRight(paddings[3]);
	}

	private void setupPadding(int seekBarId, int subId, int addId, int value) {
		SeekBar seekBar = (SeekBar) findViewById(seekBarId);
		// The max is set before the progress because setProgress clamps to the current max, so a
		// stored padding above 40 shows as 40.
		seekBar.setMax(MAX_PADDING);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(paddingListener);
		findViewById(subId).setOnClickListener(paddingButtonListener);
		findViewById(addId).setOnClickListener(paddingButtonListener);
	}

	/**
	 * The current value comes in boxed from the stored setting and is handed to selectValue to
	 * pick the matching item.
	 */
	private void setupScale(int scaleId, Object[] values, Object current) {
		ScaleItem[] items = new ScaleItem[values.length];
		for (int i = 0; i < values.length; i++) {
			items[i] = new ScaleItem(String.valueOf(values[i]), values[i]);
		}
		ScaleBar scaleBar = (ScaleBar) findViewById(scaleId);
		scaleBar.setItems(items);
		scaleBar.selectValue(current);
		scaleBar.setOnScaleChangeListener(scaleListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_typeset_layout);
		settings = SettingManager.getInstance();

		previewView = new TypesetPreview(this, settings);
		// Any turn mode other than 0 counts as left-right paging, matching the row choice in
		// resetPadding.
		previewView.setHorizontalTurn(settings.getTurnPageMode() != 0);
		((FrameLayout) findViewById(R.id.typeset_preview)).addView(previewView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setupPadding(R.id.seekbar_padding_top, R.id.btn_padding_top_sub, R.id.btn_padding_top_add,
				settings.getPaddingTop());
		setupPadding(R.id.seekbar_padding_bottom, R.id.btn_padding_bottom_sub, R.id.btn_padding_bottom_add,
				settings.getPaddingBottom());
		setupPadding(R.id.seekbar_padding_left, R.id.btn_padding_left_sub, R.id.btn_padding_left_add,
				settings.getPaddingLeft());
		setupPadding(R.id.seekbar_padding_right, R.id.btn_padding_right_sub, R.id.btn_padding_right_add,
				settings.getPaddingRight());
		// The labels are filled from the stored paddings, not read back from the seek bars.
		refreshPaddingLabels();

		setupScale(R.id.scale_indent, INDENTS, settings.getIndent());
		setupScale(R.id.scale_empty, EMPTY_LINES, settings.getEmptyLines());
		setupScale(R.id.scale_paragrah_distance, PARAGRAPH_DISTANCES, settings.getParagraphDistance());

		findViewById(R.id.btn_turn_page_ud).setOnClickListener(turnPageListener);
		findViewById(R.id.btn_turn_page_lr).setOnClickListener(turnPageListener);
		findViewById(R.id.button_back).setOnClickListener(new FinishClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause, whether or not a value was edited.
		settings.setSettingChanged(true);
	}

	/**
	 * A page drawn to scale: its paddings, grey lines of text with the first-line indent, empty
	 * lines and paragraph distance, and a mark at the side the page turns to.
	 */
	static final class TypesetPreview extends View {
		private final SettingManager settings;
		private final Paint paint = new Paint();
		private boolean horizontalTurn;

		TypesetPreview(Context context, SettingManager settings) {
			super(context);
			this.settings = settings;
		}

		final void setHorizontalTurn(boolean horizontalTurn) {
			this.horizontalTurn = horizontalTurn;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			// Stored values are scaled by screen density; at density 2 a left padding of 10 starts
			// the text 20 pixels in.
			float density = getResources().getDisplayMetrics().density;
			float left = settings.getPaddingLeft() * density;
			float right = getWidth() - settings.getPaddingRight() * density;
			float top = settings.getPaddingTop() * density;
			float bottom = getHeight() - settings.getPaddingBottom() * density;
			// Each line takes 8 units and the indent counts in 6-unit characters, each unit scaled
			// by density.
			float lineHeight = 8 * density;
			float charWidth = 6 * density;
			paint.setColor(Color.LTGRAY);
			// Each grey bar spans from half a line above y down to y, so it fills only half the
			// line height.
			float y = top + lineHeight;
			int line = 0;
			while (y <= bottom) {
				// Every third line ends a paragraph: the next one is indented after the empty lines
				// and the paragraph distance.
				boolean first = line % 3 == 0;
				// With indent 2 at density 1, the first line of a paragraph starts 12 pixels right
				// of the left padding.
				float x = left + (first ? settings.getIndent() * charWidth : 0);
				// A large indent on a narrow preview could reach past the right padding, so that
				// bar is skipped.
				if (x < right) {
					canvas.drawRect(x, y - lineHeight / 2, right, y, paint);
				}
				y += lineHeight;
				if (line % 3 == 2) {
					// One empty line plus a distance of 0.5 adds 1.5 line heights, i.e. 12 units,
					// after each paragraph.
					y += (settings.getEmptyLines() + settings.getParagraphDistance()) * lineHeight;
				}
				line++;
			}
			paint.setColor(Color.RED);
			// The red mark is a 3-unit strip along the right edge for left-right paging, or along
			// the bottom edge otherwise.
			if (horizontalTurn) {
				canvas.drawRect(getWidth() - 3 * density, 0, getWidth(), getHeight(), paint);
			} else {
				canvas.drawRect(0, getHeight() - 3 * density, getWidth(), getHeight(), paint);
			}
		}
	}
}
