/*
 * Closes the typeface screen with RESULT_CANCELED, so a caller that started it for a result sees a
 * cancellation.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.view.View;

final class TypefaceCancelClickListener implements View.OnClickListener {
	TypefaceCancelClickListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

}
