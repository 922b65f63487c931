package com.nd.android.pandareader.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.nd.android.pandareader.setting.SettingManager;

/**
 * The frame drawn around the reading area when the status line is shown inside the page (status
 * panel mode 1): the insets it takes on each side, and the frame itself.
 */
public final class FrameHelper {
	/** Width of each side of the frame, in dp. */
	static final int FRAME_DP = 6;

	private FrameHelper() {
	}

	/** Insets of the text from the view's edges; all 0 without a frame. */
	public static Rect getFrameRect() {
		if (SettingManager.getInstance().getStatePanelMode() != 1) {
			return new Rect();
		}
		int px = ScreenUtils.toPixels(FRAME_DP);
		return new Rect(px, px, px, px);
	}

	/** Draws the frame in the text colour, half transparent, inside a width x height area. */
	public static void drawFrame(Canvas canvas, int width, int height) {
		Rect r = getFrameRect();
		if (r.left == 0) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, r.left / 3));
		paint.setColor(SettingManager.getInstance().getTextColor());
		paint.setAlpha(128);
		canvas.drawRect(r.left / 2f, r.top / 2f, width - r.right / 2f, height - r.bottom / 2f, paint);
	}
}
