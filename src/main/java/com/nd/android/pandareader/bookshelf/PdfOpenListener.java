/*
 * Handles the answer to a dialog about the PDF plug-in. Any button dismisses it, and only the
 * positive one starts an AsyncTask, kept in pdfLoadTask, that fetches the plug-in list off the
 * main thread and picks the pdfparser entry. Back on the main thread, the PDF opens if the plug-in
 * is installed. If no entry was found, a network-failure toast shows; otherwise the plug-in's
 * detail page opens, asked to install at once.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;
import com.nd.android.pandareader.plugin.PluginManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;

/**
 * "Get the PDF plug-in?" answered yes: the plug-in list is fetched (the shelf's pdfLoadTask) and
 * the pdfparser plug-in's page opens to install it; when the plug-in is in place by then, the PDF
 * opens instead.
 */
final class PdfOpenListener implements DialogInterface.OnClickListener {
	static final String PLUGIN_NAME = "pdfparser";

	private final BookShelfActivity activity;
	private final String filePath;

	PdfOpenListener(BookShelfActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		activity.pdfLoadTask = new AsyncTask<Void, Void, NdPlugInData.PlugInData>() {
			@Override
			protected NdPlugInData.PlugInData doInBackground(Void... params) {
				NdPlugInData data = NdDataHelper.getPlugInData();
				// A null result from getPlugInData ends the loop at once, so the task yields null.
				for (int i = 0; data != null && i < data.entryList.size(); i++) {
					NdPlugInData.PlugInData plugIn = data.entryList.get(i);
					if (PLUGIN_NAME.equals(plugIn.getPackageName())) {
						return plugIn;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(NdPlugInData.PlugInData plugIn) {
				// Cleared first, so the field stops pointing at the finished task.
				activity.pdfLoadTask = null;
				// Checked before the fetched entry, so an installed plug-in opens the file even
				// when the fetch failed.
				if (PluginManager.getPluginState(1, PLUGIN_NAME) == PluginManager.STATE_INSTALLED) {
					FileBrowser.openFile(activity.hostActivity, filePath);
					return;
				}
				if (plugIn == null) {
					ToastUtil.show(R.string.common_message_netConnectFail);
					return;
				}
				Intent intent = new Intent(activity.hostActivity, PlugInDetailActivity.class);
				intent.putExtra("data", plugIn);
				intent.putExtra("need_get_info", false);
				intent.putExtra("install_at_once", true);
				activity.startActivity(intent);
			}
		}.execute();
	}
}
