package com.nd.android.pandareader.bookread.ndz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;

/**
 * Opens an NDZ book where it was left: at its chapter (bundle "chapterName", with the reading
 * position) in the text reader, or at its contents when no chapter is known.
 */
public final class NdzLauncher {
	private NdzLauncher() {
	}

	public static void open(Activity activity, Bundle bundle) {
		String path = bundle.getString("absolutePath");
		if (TextUtils.isEmpty(bundle.getString("chapterName"))) {
			NdzHelper.openContents(activity, path);
			return;
		}
		Intent intent = new Intent(activity, TextViewerActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("from", "NDZ");
		activity.startActivity(intent);
	}
}
