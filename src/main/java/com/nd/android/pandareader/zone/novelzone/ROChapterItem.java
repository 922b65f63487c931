/*
 * Chapter list row built in code, with the title on the left, the price on the right and an icon
 * frame between them. The frame stacks a coin icon, a download icon and a progress area, each
 * centered at the same spot; callers toggle their visibility separately. Layout rules refer to
 * fixed ids, 8691 for the price and 8690 for the frame, so the title sits left of the frame and
 * the frame left of the price. Progress is drawn from the skin drawable set "download_waitting",
 * choosing an index scaled by percent.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Item view for a single chapter in the content list.
 */
public class ROChapterItem extends RelativeLayout {

	/**
	 * Kept for the string lookup in setPrice.
	 */
	private Context context;
	private String chapterId;
	/**
	 * Highest valid index in the "download_waitting" drawable set (set size minus 1);
	 * setProgressPercent scales percent against it.
	 */
	private int maxProgress;
	
	private TextView titleView;
	private TextView priceView;
	private ImageView downloadIcon;
	private ImageView coinIcon;
	private FrameLayout progressContainer;
	private ImageView progressIcon;
	private TextView percentText;
	
	/**
	 * The 5dp progress padding is converted to pixels once and shared by all rows.
	 */
	private static final int paddingPx = AppUtils.dipToPx(5.0F);

	public ROChapterItem(Context context) {
		super(context);
		
		this.context = context;
		this.setGravity(Gravity.CENTER_VERTICAL);

		// Determine download progress icons.
		this.maxProgress = SkinManager.getDrawableSetSize("download_waitting") - 1;

		// Price view layout parameters.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// The price is pinned to the right edge at full height, so its vertical centering matches
		// the row.
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Price view.
		this.priceView = new TextView(context);
		priceView.setTextSize(17);
		// The margin is set on the params before addView, so the 10px right margin takes effect.
		rlParams.setMargins(0, 0, 10, 0);
		// The LEFT_OF rule for the icon frame refers to this id.
		priceView.setId(8691);
		priceView.setSingleLine();
		priceView.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(priceView, rlParams);
		
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams2.addRule(RelativeLayout.LEFT_OF, 8691);
		rlParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Download / coin icon container.
		FrameLayout frame = new FrameLayout(this.context);
		// The title's LEFT_OF rule refers to this id.
		frame.setId(8690);
		this.addView(frame, rlParams2);
		
		// Children of the icon container are centered.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One params object serves every child of the frame and of the progress area, so all of
		// them are centered on top of one another.
		frameParams.gravity = Gravity.CENTER;
		
		// Coin icon.
		this.coinIcon = new ImageView(context);
		coinIcon.setImageResource(R.drawable.panda_coin);
		frame.addView(coinIcon, frameParams);
		
		// Download icon.
		this.downloadIcon = new ImageView(context);
		downloadIcon.setImageResource(R.drawable.item_download_selector);
		frame.addView(downloadIcon, frameParams);
		
		// Progress container.
		this.progressContainer = new FrameLayout(this.context);
		progressContainer.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		progressContainer.setBackgroundResource(R.drawable.transparent_black_selector);
		progressContainer.setId(8593);
		frame.addView(progressContainer, frameParams);
		
		this.progressIcon = new ImageView(context);
		// The waiting icon starts at index 1, the same image that setProgressPercent uses for
		// negative progress.
		progressIcon.setImageDrawable(SkinManager.getDrawableAt("download_waitting", 1));
		progressContainer.addView(progressIcon, frameParams);
		
		// Percentage text overlay.
		this.percentText = new TextView(this.context);
		percentText.setGravity(Gravity.CENTER);
		percentText.setText("0%");
		percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		percentText.setTextColor(Color.BLACK);
		percentText.setVisibility(View.GONE);
		progressContainer.addView(percentText, frameParams);
		
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		// The title spans from the left edge up to the icon frame, so a long title wraps to at
		// most two lines instead of overlapping the icons.
		rlParams1.addRule(RelativeLayout.LEFT_OF, 8690);
		
		this.titleView = new TextView(context);
		titleView.setTextSize(17);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setPadding(10, 0, 10, 0);
		titleView.setGravity(Gravity.LEFT);
		this.addView(titleView, rlParams1);
	}
	
	/**
	 * Sets visibility of the coin icon.
	 */
	public final void setCoinVisibility(int visibility) {
		coinIcon.setVisibility(visibility);
	}

	/**
	 * Changes text color used by both title and price.
	 */
	public final void setTextColorList(ColorStateList colorStateList) {
		titleView.setTextColor(colorStateList);
		priceView.setTextColor(colorStateList);
	}

	/**
	 * Attaches click listener to the progress area.
	 */
	public final void setOnProgressClickListener(OnClickListener listener) {
		if (progressContainer != null) {
			progressContainer.setOnClickListener(listener);
		}
	}

	/**
	 * Updates the chapter title.
	 */
	public final void setTitle(String text) {
		// A null title leaves the previous text in place.
		if (text != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Toggles visibility of the download icon.
	 */
	public final void setDownloadIconVisibility(int visibility) {
		downloadIcon.setVisibility(visibility);
	}

	/**
	 * Sets the displayed price text.
	 */
	public final void setPrice(String price) {
		if (price != null) {
			// The price "0" shows the localized "free" string; a null price leaves the previous
			// text.
			if (price.equals("0")) {
				priceView.setText(context.getString(R.string.free));
			} else {
				priceView.setText(price);
			}
		}
	}

	/**
	 * Controls visibility of the progress group.
	 */
	public final void setProgressVisibility(int visibility) {
		progressContainer.setVisibility(visibility);
	}
	
	/**
	 * Stores the chapter identifier.
	 */
	public final void setChapterId(String id) {
		this.chapterId = id;
	}

	/**
	 * Updates percentage text and icon level according to integer progress.
	 */
	public final void setProgressPercent(int percent) {
		// Negative progress shows 0% with icon 1, and 100 or more shows the complete text with
		// icon 8. Otherwise the index is maxProgress * percent / 100 in integer math, at least 1.
		// With maxProgress 8, 50% gives 4, and 5% gives 0, which is raised to 1.
		if (percent < 0) {
			percentText.setText(String.format("%d%%", 0));
			progressIcon.setImageDrawable(SkinManager.getDrawableAt("download_waitting", 1));
		} else if (percent >= 100) {
			percentText.setText(R.string.pad_text_complete);
			progressIcon.setImageDrawable(SkinManager.getDrawableAt("download_waitting", 8));
		} else {
			percentText.setText(String.format("%d%%", percent));
			int iconIndex = Math.max(1, maxProgress * percent / 100);
			progressIcon.setImageDrawable(SkinManager.getDrawableAt("download_waitting", iconIndex));
		}
	}

	/**
	 * Sets raw text color for title and price.
	 */
	public final void setTextColorRaw(int color) {
		titleView.setTextColor(color);
		priceView.setTextColor(color);
	}

}
