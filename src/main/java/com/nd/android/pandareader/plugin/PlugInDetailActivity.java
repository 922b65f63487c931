/*
 * Detail screen for one plug-in, with install and uninstall flows. The record either comes in the
 * intent, in which case handler message 2000 is posted at once, or is requested by
 * LoadDetailThread. showDetail fills the views and calls refreshState, which syncs the buttons
 * with install state and starts DetailRefreshThread; when install_at_once is set, it also
 * schedules message 1400 once. Type 1 plug-ins are native library files handled by install
 * threads, and type 3 plug-ins are APKs handed to the system installer. The download service is
 * bound in onResume and unbound in onPause.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.FontDownloadTask;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.download.DownloadStateListener;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.NdPlugInData;

import java.io.File;

public class PlugInDetailActivity extends BaseActivity {
	/**
	 * The plug-in being shown; refreshState does nothing while it is null, and showDetail and
	 * install read its fields.
	 */
	NdPlugInData.PlugInData plugIn;
	Intent intent;

	ErrorPageView errorPage = null;

	FontDownloadTask download = null;

	private DownloadServiceConnection downloadListener;
	ReloadListener errorReloadListener = new DetailReloadListener(this);

	/**
	 * Taken from the install_at_once extra, which defaults to true; refreshState clears it so
	 * message 1400 is posted only once.
	 */
	private boolean installAtOnce;
	/**
	 * Result of bindService in onResume; onPause unbinds only when this is true.
	 */
	private boolean receiverRegistered;
	/**
	 * Library file name computed by uninstall from the package name.
	 */
	String soName;
	
	

	View.OnClickListener clickListener = new DetailClickListener(this);

	DownloadStateListener downloadCallback = new DetailDownloadListener(this);

	Handler handler = new PlugInDetailHandler(this);

	/**
	 * Hides the install button and shows the progress panel. For type 1, a library that already
	 * sits under /download/ is installed by InstallLibraryThread; for type 3, an APK already at
	 * PLUGIN_LISTEN_PATH goes to the system installer. In those two cases the method returns
	 * without downloading.
	 */
	static void install(PlugInDetailActivity activity) {
		activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
		activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.tv_installing)).setText("");

		switch (activity.plugIn.getType()) {
		case 1: {
			// On Android this maps a name such as "foo" to "libfoo.so".
			String libraryName = System.mapLibraryName(activity.plugIn
					.getPackageName());
			File soFile = new File(BookFileUtils.resolvePath("/download/"
					+ libraryName, 20 * 1024 * 1024));
			if (soFile.exists() && soFile.isFile()) {
				// Only failures to construct or start the thread are caught here; errors raised
				// inside the thread are not.
				try {
					new InstallLibraryThread(activity, soFile, libraryName)
							.start();
				} catch (Exception e) {
					Logger.error(e);
				}

				return;
			}
			break;
		}

		case 3: {
			File file = new File(NdPlugInData.PlugInInfo.PLUGIN_LISTEN_PATH);
			if (file.exists() && file.isFile()) {
				AppUtils.installApk(ApplicationInit.appContext,
						file.getAbsolutePath());
				return;
			}
			break;
		}
		}

		((TextView) activity.findViewById(R.id.tv_installing))
				.setText(R.string.plugin_installing);
		// Reached for types other than 1 and 3, and when the expected local file is missing; the
		// download is queued with type 14 through NdActionRouter.
		DownloadData data = new DownloadData();
		data.setUrl(activity.plugIn.getDownloadUrl());
		data.setName(activity.plugIn.getName());
		data.setType(14);

		NdActionRouter.startDownload(activity, data);
	}

	/**
	 * Hides the uninstall button and shows the progress panel with the uninstalling text. Type 1
	 * deletes the library file, and type 3 asks the system to remove the package. Any other type
	 * leaves the progress panel showing.
	 */
	static void uninstall(PlugInDetailActivity activity) {
		activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
		activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);

		((TextView) activity.findViewById(R.id.tv_installing))
				.setText(R.string.plugin_uninstalling);

		switch (activity.plugIn.getType()) {
		case 1: {
			((ProgressBar) activity.findViewById(R.id.pgb_installing))
					.setProgress(100);

			activity.soName = System.mapLibraryName(activity.plugIn
					.getPackageName());
			// The path is built by plain concatenation, so libraryDir must end with a separator
			// for this to name a file inside it.
			File soFile = new File(PlugInUtils.libraryDir + activity.soName);

			if (soFile.exists()) {
				soFile.delete();
				((ProgressBar) activity.findViewById(R.id.pgb_installing))
						.setProgress(0);
			}

			// Posted whether or not a file was actually deleted.
			activity.handler.sendEmptyMessage(1300);
			break;
		}

		case 3:
			((ProgressBar) activity.findViewById(R.id.pgb_installing))
					.setProgress(100);
			// The installed state is read again by refreshState when onResume finds the detail
			// panel visible.
			AppUtils.uninstallApp(activity, activity.plugIn.getPackageName());
			break;
		}
	}

	/**
	 * Must run after plugIn is set, because it reads its fields. The install, uninstall and
	 * progress views all share clickListener.
	 */
	static void showDetail(PlugInDetailActivity activity) {
		activity.findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.panel_error).setVisibility(View.GONE);
		((TextView) activity.findViewById(R.id.name_label))
				.setText(activity.plugIn.getName());
		PlugInUtils.loadPoster(activity.plugIn,
				(ImageView) activity.findViewById(R.id.poster));
		((TextView) activity.findViewById(R.id.name)).setText(activity.plugIn
				.getName());
		((TextView) activity.findViewById(R.id.size)).setText(activity.plugIn
				.getSize());
		((TextView) activity.findViewById(R.id.remark))
				.setText(activity.plugIn.getRemark());
		activity.findViewById(R.id.btn_install).setOnClickListener(
				activity.clickListener);
		activity.findViewById(R.id.btn_uninstall).setOnClickListener(
				activity.clickListener);
		activity.findViewById(R.id.pgb_installing).setOnClickListener(
				activity.clickListener);
		activity.refreshState();
	}

	/**
	 * Each call creates a new ErrorPageView in the panel and replaces the errorPage reference.
	 */
	static void showErrorPage(PlugInDetailActivity activity) {
		activity.findViewById(R.id.panel_right).setVisibility(View.GONE);
		LinearLayout errorPanel = (LinearLayout) activity
				.findViewById(R.id.panel_error);
		errorPanel.setVisibility(View.VISIBLE);
		activity.errorPage = ErrorPageView.create(activity, errorPanel,
				activity.errorReloadListener);
		activity.errorPage.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.plugin_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plugin_detail);

		 intent = this.getIntent();

		// Both extras default to true, so an intent with no extras starts LoadDetailThread and,
		// after the first refreshState, schedules message 1400.
		installAtOnce = intent.getBooleanExtra("install_at_once", true);
		boolean needFetch = intent.getBooleanExtra("need_get_info", true);
		if (needFetch) {
			try {
				new LoadDetailThread(this).start();
			} catch (Exception e) {
				Logger.error(e);
			}
		} else {
			plugIn = (NdPlugInData.PlugInData) getIntent().getSerializableExtra("data");
			handler.sendEmptyMessage(2000);
		}

		// Both panels start hidden and become visible only through showDetail or showErrorPage.
		findViewById(R.id.panel_right).setVisibility(View.GONE);
		findViewById(R.id.panel_error).setVisibility(View.GONE);
		((TextView) findViewById(R.id.name_label))
				.setText(R.string.pandereader_label_plugin_center);

		findViewById(R.id.common_back).setOnClickListener(clickListener);
		findViewById(R.id.common_back).setBackgroundResource(
				R.drawable.btn_topbar_back_selector);
	}

	/**
	 * With the plug-in installed, the uninstall button shows and the install button is gone;
	 * otherwise the reverse. In both cases the progress panel is hidden and a new
	 * DetailRefreshThread starts on each call.
	 */
	final void refreshState() {
		if (plugIn != null) {
			boolean used = PlugInUtils.isInstalled(plugIn);
			plugIn.setUsed(used);

			findViewById(R.id.btn_install).setVisibility(
					plugIn.isUsed() ? View.GONE : View.VISIBLE);
			findViewById(R.id.btn_uninstall).setVisibility(
					plugIn.isUsed() ? View.VISIBLE : View.GONE);
			findViewById(R.id.img_state).setSelected(plugIn.isUsed());
			findViewById(R.id.tv_state).setSelected(plugIn.isUsed());
			((TextView) findViewById(R.id.tv_state))
					.setText(plugIn.isUsed() ? R.string.plugin_state_installed
							: R.string.plugin_state_uninstall);

			findViewById(R.id.panel_pgb).setVisibility(View.GONE);

			try {
				new DetailRefreshThread(this).start();
			} catch (Exception e) {
				Logger.error(e);
			}

			if (installAtOnce) {
				installAtOnce = false;
				handler.sendEmptyMessageDelayed(1400, 300);
			}
		}
	}

	/**
	 * Type 1 hands the download to InstallDownloadedThread. Type 3 moves the file to
	 * PLUGIN_LISTEN_PATH, the same place install checks first, and opens the installer on the new
	 * path. Other types do nothing.
	 */
	public final void handleDownloaded(DownloadData data) {
		switch (plugIn.getType()) {
		case 1:
			new InstallDownloadedThread(this, data).start();
			break;

		case 3:
			File file = new File(data.getPath());
			if (file.exists() && file.isFile()) {
				File targetFile = new File(
						NdPlugInData.PlugInInfo.PLUGIN_LISTEN_PATH);

				file.renameTo(targetFile);
				AppUtils.installApk(ApplicationInit.appContext,
						targetFile.getAbsolutePath());
			}
			break;
		}
	}

	 @Override
	protected void onDestroy() {
		super.onDestroy();
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The final argument passes whether MagazineStore reports no download in progress.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 if (receiverRegistered) {
			 ServiceConnector.getInstance().unbindService(getApplicationContext(),
					 DownloadManagerService.class, downloadListener,
					 !MagazineStore.hasDownloading());
		 }
	}

	/**
	 * Refreshes the buttons only when the detail panel is visible. It then creates a new
	 * DetailServiceConnection on each resume; onPause unbinds the connection made by the last
	 * onResume, so the two calls must stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (findViewById(R.id.panel_right) != null
				&& findViewById(R.id.panel_right).getVisibility() == View.VISIBLE) {
			refreshState();
		}
		downloadListener = new DetailServiceConnection(this);
		receiverRegistered = ServiceConnector.getInstance().bindService(getApplicationContext(),
				 DownloadManagerService.class,
				 downloadListener);
	}

	@Override
	public void onSkinChanged(boolean dayMode) {
		super.onSkinChanged(dayMode);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
