package com.nd.android.pandareader.bookshelf;

/**
 * Told by SessionManager when the signed-in user changes: the shelf shows its login-dependent
 * buttons again.
 */
public final class ShelfSessionListener {
	private final BookShelfActivity activity;

	ShelfSessionListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	public final void onUserChanged() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.refreshLoginState();
				if (activity.syncLabel != null) {
					activity.syncLabel.refresh();
				}
			}
		});
	}
}
