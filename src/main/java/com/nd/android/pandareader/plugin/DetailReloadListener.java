package com.nd.android.pandareader.plugin;

/**
 * Retry from the error page: hides it and fetches the plug-in's detail again.
 */
final class DetailReloadListener implements ReloadListener {
	final PlugInDetailActivity activity;

	DetailReloadListener(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void reload() {
		if (activity.errorPage != null) {
			activity.errorPage.hide();
		}
		new LoadDetailThread(activity).start();
	}
}
