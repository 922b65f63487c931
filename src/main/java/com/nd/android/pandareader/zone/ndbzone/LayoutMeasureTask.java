/*
 * Measures the thumbnail layout once it has a width and stores its size, bounds and a touch area
 * in NdbCache for page rendering. While the width is still 0, it asks the activity to schedule
 * another attempt.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.graphics.Rect;

import com.nd.android.pandareader.bookread.ndb.NdbCache;

final class LayoutMeasureTask implements Runnable {
  final MagazineOnlineActivity activity;

  LayoutMeasureTask(MagazineOnlineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    int width = activity.thumbLayout.getWidth();
    if (width == 0) {
      activity.scheduleLayout();
    } else {
      // getLocationOnScreen fills indexes 0 and 1; index 2 is filled further down.
      activity.viewOffset = new int[3];
      activity.thumbLayout.getLocationOnScreen(activity.viewOffset);

      // Set the screen params for page rendering
      NdbCache.layoutWidth = width;
      NdbCache.layoutHeight = activity.thumbLayout.getHeight();
      NdbCache.layoutBounds = new Rect(0, 0, NdbCache.layoutWidth, NdbCache.layoutHeight);

      // Set a canonical margin for the textview
      Rect tvRect = new Rect(NdbCache.layoutBounds);
      // Example: a 480x800 layout gives touch bounds from 25,25 to 455,775.
      tvRect.inset(25, 25);
      NdbCache.touchBounds = tvRect;
      // Space left below the page view.
      activity.viewOffset[2] = NdbCache.screenHeight
          - (activity.viewOffset[1] + NdbCache.layoutHeight);
    }
  }
}
