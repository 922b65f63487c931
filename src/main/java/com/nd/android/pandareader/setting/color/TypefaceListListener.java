package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

/**
 * Receives a font list loaded off the UI thread.
 */
interface TypefaceListListener {
	void onListLoaded(ArrayList<TypefaceEntity> typefaceList);
}
