/*
 * Opens the file-transfer screen from the typeface screen when the view is clicked. The intent
 * carries a Bundle with the boolean extra fromTypeFace set to true, and no result is awaited.
 */
package com.nd.android.pandareader.setting.color;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.miniserver.FileTransferActivity;

final class FileTransferClickListener implements View.OnClickListener {
	FileTransferClickListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;

	// 跳转到wlan传输界面
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, FileTransferActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromTypeFace", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
