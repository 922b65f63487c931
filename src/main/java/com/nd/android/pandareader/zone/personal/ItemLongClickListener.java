/*
 * Opens the favorites action menu when a row is long-pressed. The row's FavoriteViewHolder tag is
 * stored on the shared FavoriteMetaDetail, where DeleteConfirmListener later reads the entry to
 * delete. The current tab becomes a resource type passed to MenuItemClickListener.
 */
package com.nd.android.pandareader.zone.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.personal.adapter.FavoriteAdapter.FavoriteViewHolder;
import com.nd.android.pandareader_rmjdmm.R;

class ItemLongClickListener implements OnItemLongClickListener {
	final FavoriteMetaDetail detail;

	ItemLongClickListener(FavoriteMetaDetail detail) {
		this.detail = detail;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 长按 弹出menu
		Object tag = view.getTag();
		if (tag != null && tag instanceof FavoriteViewHolder) {
			// A row without such a tag keeps the previously stored holder, so the menu can still
			// open for that older entry.
			detail.holder = (FavoriteViewHolder) tag;
		}
		
		// 当前标签页对应的收藏资源类型
		int resType;
		// Tab 2 gives 8, 3 gives 11, 4 gives 6, and any other tab gives 5, the same mapping
		// ClearAllListener uses.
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

		if (detail.holder != null && detail.holder.entry != null) {

			DialogBuilder builder = new DialogBuilder(detail.activity);
			builder.setTitle(R.string.button_menu);
			builder.setItems(ApplicationInit.appContext.getResources().getStringArray(R.array.favorite_menu),
					new MenuItemClickListener(this, resType))
					.setNegativeButton(R.string.cancel, new MenuCancelListener(this));
			builder.show();
			return true;
		}

		// Returning false, with no entry held, leaves the long press unconsumed.
		return false;
	}

}
