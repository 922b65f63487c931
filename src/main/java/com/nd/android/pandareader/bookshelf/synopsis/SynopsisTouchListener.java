/*
 * Consumes every touch on its view by returning true, so the view's own touch handling never runs.
 */
package com.nd.android.pandareader.bookshelf.synopsis;

import android.view.MotionEvent;
import android.view.View;

/*
 * 接收点击事件，不向下传递
 * */
final class SynopsisTouchListener implements View.OnTouchListener {
	final SynopsisActivity activity;

	SynopsisTouchListener(SynopsisActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
