/*
 * Passes the chapter's URL to the ChapterClickListener when a row's progress control is clicked.
 * ChapterListAdapter attaches it only while the chapter is queued in a running batch download.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.view.View;

final class ChapterItemClickListener implements View.OnClickListener {
   private final ROChapterItem item;
   private final ChapterClickListener listener;
   private final ChapterItemData chapter;

   ChapterItemClickListener(ChapterClickListener listener, ROChapterItem chapterData, ChapterItemData item) {
      this.listener = listener;
      this.item = chapterData;
      this.chapter = item;
   }

   public final void onClick(View view) {
      ChapterClickListener listener = this.listener;
      ROChapterItem item = this.item;
      listener.onUrlSelected(this.chapter.getUrl());
   }
}
