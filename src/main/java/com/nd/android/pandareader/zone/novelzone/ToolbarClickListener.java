/*
 * Click listener for the toolbar. Every click first closes the activity's popups. The login item
 * opens a login prompt when there is no user, shows a toast while a sync runs, and otherwise opens
 * the logout dialog. The text item opens a browser activity with the code visit URL, but only for
 * a signed-in user. onUrlSelected passes URLs to the online controller when one exists.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.dialog.LoginPromptDialog;
import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.LogoutDialog;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Top toolbar click listener.
 * Calls back when toolbar items are clicked.
 */
final class ToolbarClickListener implements ChapterClickListener {

	final ROChapterActivity activity;

	ToolbarClickListener(ROChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Delegates URL selection to the online controller when available.
	 */
	@Override
	public final void onUrlSelected(String url) {
		if (activity.onlineController != null) {
			activity.onlineController.show(url);
		}
	}

	/**
	 * Handles toolbar button clicks for account and other toolbar actions.
	 */
	@Override
	public final void onClick(View view) {
		// Popups are closed for any clicked view, including ids that the switch ignores.
		ROChapterActivity.dismissPopups(activity);
		switch (view.getId()) {
			case R.id.ro_item_login:
				if (!SessionManager.hasUser()) {
					LoginPromptDialog.show(activity, new LoginCallback(this));
				} else if (SyncStarter.isSyncing()) {
					ToastUtil.show(R.string.hint_syncing_by_logout);
				} else {
					// Runs before the logout dialog appears; LoginSuccessCallback refreshes the
					// adapter if the dialog reports true.
					ROChapterActivity.prepareLogout(activity);
					LogoutDialog.create(activity,
							0, new LoginSuccessCallback(this)).show();
				}
				break;

			case R.id.ro_item_text:
				// A click from a signed-out user does nothing.
				if (SessionManager.hasUser()) {
					Intent intent = new Intent(activity,
							ShowInfoBrowserActivity.class);
					// The URL is built with the application context, not the activity, and is
					// passed as the "code_visit_url" extra.
					String url = CommonUtils.buildUrl(ApplicationInit.appContext, AppConfig.CODE_VISIT_URL);
					intent.putExtra("code_visit_url", url);
					activity.startActivity(intent);
				}
				break;

			default:
				break;
		}
	}
}
