/*
 * Handles OK on a clear-all dialog. It dismisses the dialog and maps the detail's tab to a
 * resource type: tab 2 gives 8, 3 gives 11, 4 gives 6, and any other tab gives 5. It then calls
 * MetaDetailRetractor.removeAllFavorite for that type, with ClearAllRetractListener as the
 * listener for the reply.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ClearAllListener implements OnClickListener {
	final FavoriteMetaDetail detail;

	ClearAllListener(FavoriteMetaDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// 当前标签页对应的收藏资源类型
		int resType;
		switch (detail.tab) {
		case 2:
			resType = 8;
			break;
		case 3:
			resType = 11;
			break;
		case 4:
			resType = 6;
			break;
		default:
			resType = 5;
			break;
		}

		MetaDetailRetractor.removeAllFavorite(resType, new FavoriteFlag(
				detail, resType), new ClearAllRetractListener(this,
				resType));
	}

}
