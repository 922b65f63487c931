/*
 * A click listener that is also given the URL of a picked chapter.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

public interface ChapterClickListener extends View.OnClickListener {
   void onUrlSelected(String url);
}
