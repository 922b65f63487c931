/*
 * Handler that, on message 1000, decides whether the activity's nameText gets layout weight: it
 * measures the name at the view's text size and compares that width with spareHeight minus
 * spareInt.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.nd.android.pandareader.misc.AppUtils;

final class TextWeightHandler extends Handler {

	final UserGradeActivity activity;

	TextWeightHandler(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case 1000: {
				// A zero in either spare value leaves the layout unchanged.
				if (activity.spareHeight == 0 || activity.spareInt == 0) {
					return;
				}
				if (activity.nameText != null) {
					final Paint mPaint = new Paint();
					mPaint.setTextSize(activity.nameText.getTextSize());
					final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.nameText.getLayoutParams();
					final CharSequence text = activity.nameText.getText();
					final String str = text.toString();
					final double width = mPaint.measureText(str) + AppUtils.dipToPx(2f) - 0.5;
					final float height = activity.spareHeight - activity.spareInt;
					// Example: text 120 px wide, plus 2 dp taken as 3 px, minus 0.5 gives 122.5.
					// With spareHeight 200 and spareInt 90 the limit is 110, so the weight becomes
					// 1.
					if (width >= height) {
						params.weight = 1.0f;
					} else {
						params.weight = 0.0f;
					}
					activity.nameText.setLayoutParams(params);
				}
			}

			default:
				break;
		}
	}

}
