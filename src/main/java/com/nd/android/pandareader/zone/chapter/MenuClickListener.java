/*
 * Routes clicks from the menu dialog's buttons and from the progress badge to the menu and its
 * callbacks.
 */
package com.nd.android.pandareader.zone.chapter;

import android.view.View;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;

final class MenuClickListener implements View.OnClickListener {
	final DownloadMenu menu;
	
	MenuClickListener(DownloadMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(View v) {
		// Every dialog button first dismisses the menu; the badge opens it instead.
		switch (v.getId()) {
		   // 刷新
			case R.id.btn_refresh:
				menu.dismissMenu();
				if (menu.downloadCallback != null) {
					menu.downloadCallback.onRefresh();
				}
				break;
				
			// 下载免费章节
			case R.id.btn_downloat_free:
				// The event is logged before the network check, so offline clicks are counted too.
				AppConstants.onEvent(menu.activity, AppConstants.EVENT_DOWNLOAD_FREE, AppConstants.EVENT_DOWNLOAD_FREE_LABEL);
				menu.dismissMenu();
				if (DownloadManager.isNetworkAvailable()) {
					if (menu.downloadCallback != null) {
						// Download types: 0 for free chapters here, 1 for twenty chapters, 2 for
						// the rest; offline clicks only toast.
						menu.downloadCallback.onDownload(0);
					}
				} else {

					ToastUtil.show(R.string.common_message_netConnectFail);
				}
				break;

				// 下载20章
			case R.id.btn_download_20:
				AppConstants.onEvent(menu.activity, AppConstants.EVENT_DOWNLOAD_20, AppConstants.EVENT_DOWNLOAD_20_LABEL);
				menu.dismissMenu();
				if (DownloadManager.isNetworkAvailable()) {
					if (menu.downloadCallback != null) {
						menu.downloadCallback.onDownload(1);
					}
				} else {

					ToastUtil.show(R.string.common_message_netConnectFail);
				}
				break;

				// 下载剩余章节
			case R.id.btn_download_residual:
				AppConstants.onEvent(menu.activity, AppConstants.EVENT_DOWNLOAD_RESIDUAL, AppConstants.EVENT_DOWNLOAD_RESIDUAL_LABEL);
				menu.dismissMenu();
				if (DownloadManager.isNetworkAvailable()) {
					if (menu.downloadCallback != null) {
						menu.downloadCallback.onDownload(2);
					}
				} else {

					ToastUtil.show(R.string.common_message_netConnectFail);
				}
				break;
				
				// 清缓存
			case R.id.btn_delete_all:
			// Both clear-cache buttons share one callback, with no hint of which was pressed.
			case R.id.btn_delete_download_all:
				menu.dismissMenu();
				if (menu.deleteCallback != null)
				{
					menu.deleteCallback.onDelete();
				}
				break;
			
				
			case R.id.btn_stop_current:
				menu.dismissMenu();
				if (menu.stopCallback != null) {
					// Type 1 stops the chapter whose URL the menu was shown with.
					menu.stopCallback.onStop(1, menu.selectedUrl);
				}
				break;
				
				// 停止下载
			case R.id.btn_stop_all:
				menu.dismissMenu();
				if (menu.stopCallback != null) {
					// Type 0 stops all downloads and passes no URL.
					menu.stopCallback.onStop(0, null);
				}
				break;


			case R.id.right_view:
				AppConstants.onEvent(menu.activity, AppConstants.EVENT_MENU, AppConstants.EVENT_MENU_LABEL);
				// Opening from the badge passes a null URL, which hides stop-current.
				menu.show(null);
				break;
		}
	}
}
