/*
 * Stores a loaded font list on the activity and sends 1100, so the handler binds it to the adapter
 * on its own looper.
 */
package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

final class TypefaceLoadCallback implements TypefaceListListener {
	TypefaceLoadCallback(TypefaceActivity activity) {
		this.activity = activity;
	}

	private final TypefaceActivity activity;

	@Override
	public final void onListLoaded(ArrayList<TypefaceEntity> typefaceList) {
		activity.typefaceList = typefaceList;
		activity.messageHandler.sendEmptyMessage(1100);
	}

}
