package com.nd.android.pandareader.plugin;

/**
 * Retry from the error page: hides it and loads the plug-in list again.
 */
final class CenterReloadListener implements ReloadListener {
	final PlugInCenterActivity activity;

	CenterReloadListener(PlugInCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void reload() {
		if (activity.errorPage != null) {
			activity.errorPage.hide();
		}
		activity.loadPlugIns();
	}
}
