/*
 * Displays only the wait layout; it is the screen the download notification opens while the
 * software downloads.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.app.Activity;
import android.os.Bundle;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 软件下载进度提示对话框
 */
public class SoftwareCommendLoadingDialog extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
