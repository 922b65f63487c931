/*
 * Applies the menu's progress messages to the badge on the handler's thread: 1200 redraws from the
 * stored total, 1300 blanks it, 1400 shows arg1.
 */
package com.nd.android.pandareader.zone.chapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader_rmjdmm.R;

final class MenuHandler extends Handler {
	final DownloadMenu menu;

	MenuHandler(DownloadMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1200:
				if (menu.progressView != null) {
					int progress = BatchDownloadManager.getTotal();
					menu.progressView.setText(DownloadMenu.getProgressText(progress));
					menu.progressView.setBackgroundResource(DownloadMenu.getProgressDrawable(progress));
				}
				break;
			
			case 1300:
				if (menu.progressView != null) {
					menu.progressView.setText("");
					menu.progressView.setBackgroundResource(R.drawable.shelf_menu_selector);
				}
				break;
				
			case 1400:
					int progress = msg.arg1;
					// Out-of-range values are not drawn here: 0 or less posts 1200, which redraws
					// the stored total, and 100 or more posts 1300, so 100 ends as a blank badge.
					if (progress <= 0) {
						menu.resetProgress();
					}
					else if (progress >= 100) {
						menu.showComplete();
					}
					else {
						if (menu.progressView != null) {
							menu.progressView.setText(DownloadMenu.getProgressText(msg.arg1));
							menu.progressView.setBackgroundResource(DownloadMenu.getProgressDrawable(msg.arg1));
							
							// Mid-range progress reveals the badge only in a ContentActivity whose
							// title bar is showing.
							if (menu.activity instanceof ContentActivity) {
								if (((ContentActivity)menu.activity).isTitleBarVisible()) {
									menu.progressView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				break;
		}
		super.handleMessage(msg);
	}
}
