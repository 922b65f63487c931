/*
 * Takes a loaded Bookshelf account result and stores it in SessionManager, then changes the centre
 * tab icon. A logged-in user with one or more unread messages gets the message badge, and anyone
 * else gets the plain icon.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.bookshelf.Bookshelf;
import com.nd.android.pandareader.common.view.DrawablePosition;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbCallback;

final class AccountInfoCallback extends NdbCallback {

	@Override
	public void onSuccess(final Object obj) {
		final Bookshelf accountInfo = (Bookshelf) obj;
		SessionManager.setBookshelf(accountInfo);
		// The icon is changed only when the result and the static home instance with its tab group
		// exist, and setBookshelf gets the result first even when it is null.
		if (null != accountInfo && null != Pandareader.instance
				&& null != Pandareader.instance.tabGroup) {
			// 设置新消息提醒
			Pandareader.instance.tabGroup
					.setCenterIconResource(
							DrawablePosition.TOP,
							SessionManager.hasUser() && accountInfo.messageCount > 0 ? R.drawable.tab_accout_message_selector
									: R.drawable.tab_accout_selector);
		}
	}
}
