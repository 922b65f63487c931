package com.nd.android.pandareader;

import android.view.View;

import com.nd.android.pandareader.misc.help.HelpFiles;

/**
 * The version panel opens this version's readme, copied from the assets when it is missing.
 */
final class VersionPanelClickListener implements View.OnClickListener {
	final BaseActivity activity;

	VersionPanelClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String path = HelpFiles.getHelpFilePath(activity);
		if (HelpFiles.checkHelpFile(path, activity)) {
			HelpFiles.openHelpText(activity, path);
		}
	}
}
