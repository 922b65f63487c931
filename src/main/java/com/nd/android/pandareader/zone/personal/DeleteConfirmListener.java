/*
 * Runs the delete picked in the long-press menu once the user confirms. whichDelete 0 removes the
 * held entry by its bookID through DeleteFavoriteListener. 1 clears every favorite of resType
 * through DeleteAllListener. Any other value does nothing. Each request carries a FavoriteFlag for
 * the same type.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.nd.netprotocol.NdFavoriteData;

class DeleteConfirmListener implements OnClickListener {
	final MenuItemClickListener menuListener;
	private final int whichDelete;
	private final int resType;

	DeleteConfirmListener(MenuItemClickListener menuListener, int whichDelete, int resType) {
		this.menuListener = menuListener;
		this.whichDelete = whichDelete;
		this.resType = resType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (whichDelete) {
		case 0:
			// 删除收藏
			NdFavoriteData.Entry entry = menuListener.longClickListener.detail.holder.entry;

			MetaDetailRetractor
					.removeFavorite(
							entry.bookID,
							resType,
							new FavoriteFlag(menuListener.longClickListener.detail, resType),
							new DeleteFavoriteListener(this, resType, entry));
			break;
		case 1:
			// 清空收藏
			MetaDetailRetractor
					.removeAllFavorite(
							resType,
							new FavoriteFlag(menuListener.longClickListener.detail, resType),
							new DeleteAllListener(this, resType));
			break;
		default:
			break;
		}
	}

}
