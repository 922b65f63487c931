/*
 * Handles the synopsis window's clicks by view id: the link returns its URL to the caller, OK
 * records the book as opened and routes its action URL, and cancel just closes the window.
 */
package com.nd.android.pandareader.bookshelf.synopsis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;

final class SynopsisClickListener implements View.OnClickListener {
	final SynopsisActivity activity;

	SynopsisClickListener(SynopsisActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.url:
				Object tag = activity.url.getTag();
				// A result is set only when the tag is a string; otherwise the window stays open.
				if( null != tag && tag instanceof String ){
					String url = (String)tag;
					Intent data = new Intent();
					data.putExtra("url", url);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
				break;
			case R.id.btn_ok:
				String key = BookSynopsisHelper.getBookKey(activity.bookInfo);
				SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
				// Stores true under the book's key in "setting", the flag that isDefaultBookUnread
				// checks, so this book no longer counts as unread.
				sp.edit().putBoolean(key, true).commit();

				NdActionRouter.forActivity(activity).handleUrlWithType(activity.bookInfo.getUrl(), 0);
				activity.finish();
				break;
			case R.id.btn_cancel:
				activity.finish();
				break;
		}
	}
}
