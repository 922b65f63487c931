/*
 * Feeds an array of ChapterItemData into a list, one ROChapterItem row per chapter. getView reuses
 * or creates a row and hands it to bindChapterItem. That method sets the title, the price label
 * and the coin, download-icon and progress indicators from local-file state, batch-download state,
 * the paid flag and the login state. The row at selectedPosition is highlighted. A chapter counts
 * as purchased when selectedKeys holds its bookId or URL. Both are set from outside and show on
 * the next getView.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.chapter.BatchDownloadManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.Set;

public final class ChapterListAdapter extends BaseAdapter {
   /**
    * Read once from the application context when the class loads, so a later locale change does
    * not alter them.
    */
   private static String freeLabel = ApplicationInit.appContext.getString(R.string.free);
   private static String priceLabel = ApplicationInit.appContext.getString(R.string.price);
   private static String subscribeLabel = ApplicationInit.appContext.getString(R.string.label_subscribemanager);
   private static String purchasedLabel = ApplicationInit.appContext.getString(R.string.chapter_purchased);
   /**
    * Replaced in the constructor by 60 dip converted to pixels; used as the height of every newly
    * created row.
    */
   private int itemHeight = 60;
   private Context context;
   private ChapterItemData[] chapters;
   private ChapterClickListener listener;
   private int selectedPosition;
   private String bookId;
   private Set selectedKeys;

   public ChapterListAdapter(String bookId, ChapterItemData[] chapterItems, int position, ChapterClickListener listener, Context context) {
      this.context = context;
      this.listener = listener;
      this.bookId = bookId;
      this.chapters = chapterItems;
      this.selectedPosition = position;
      this.itemHeight = AppUtils.dipToPx(60.0F);
   }

   /**
    * States are tested in order. A chapter saved locally with no batch progress gets the subscribe
    * label and no indicators. A chapter queued in a running batch that is free, or bought by a
    * logged-in user, gets a progress bar. Any other chapter gets a price state. Null data or a
    * null row leaves the row untouched.
    */
   public static void bindChapterItem(int position, ChapterItemData chapterData, ROChapterItem chapterItem, boolean isSelected, boolean isCurrent, ChapterClickListener listener) {
      if(chapterData != null && chapterItem != null) {
         // The file name must be at least four characters long; its first four are dropped, so
         // "001 Intro" gives the title "Intro".
         chapterItem.setTitle(chapterData.getFileName().substring(4));
         chapterItem.setId(position);
         chapterItem.setChapterId(chapterData.getUrl());
         // Cleared first so a recycled row does not keep a listener from an earlier binding.
         chapterItem.setOnProgressClickListener((View.OnClickListener)null);
         int downloadStatus = chapterData.getDownloadStatus();
         boolean isPaid = chapterData.isPaid();
         String priceLabelStr = null;
         if(!TextUtils.isEmpty(BookChapters.resolveChapterPath(chapterData)) && !BatchDownloadManager.hasProgress(BatchDownloadManager.buildKey(chapterData.getUrl(), chapterData.getFileName()))) {
            priceLabelStr = subscribeLabel;
            // 8 and 0 are the values of View.GONE and View.VISIBLE.
            chapterItem.setCoinVisibility(8);
            chapterItem.setDownloadIconVisibility(8);
            chapterItem.setProgressVisibility(8);
         } else if(BatchDownloadManager.isTaskRunning() && (!chapterData.isPaid() || SessionManager.getCurrentUser() != null && isSelected) && BatchDownloadManager.isChapterQueued(chapterData)) {
            priceLabelStr = "";
            chapterItem.setCoinVisibility(8);
            chapterItem.setDownloadIconVisibility(8);
            chapterItem.setProgressVisibility(0);
            chapterItem.setProgressPercent(BatchDownloadManager.getProgress(BatchDownloadManager.buildKey(chapterData.getUrl(), chapterData.getFileName())));
            // Without a ChapterClickListener the progress control gets no listener.
            chapterItem.setOnProgressClickListener((View.OnClickListener)(listener == null?null:new ChapterItemClickListener(listener, chapterItem, chapterData)));
         } else {
            if(!isPaid) {
               priceLabelStr = freeLabel;
               chapterItem.setCoinVisibility(8);
               chapterItem.setDownloadIconVisibility(8);
            } else if(SessionManager.getCurrentUser() != null && isSelected) {
               priceLabelStr = purchasedLabel;
               chapterItem.setCoinVisibility(8);
               chapterItem.setDownloadIconVisibility(8);
            } else {
               // For a paid chapter not marked purchased, the label is the download status as a
               // number, with two spaces added when it is a single digit: 5 gives "5  " and 12
               // gives "12". The coin shows only for a non-zero status and the download icon only
               // for zero.
               priceLabelStr = new StringBuilder(String.valueOf(downloadStatus)).append(downloadStatus / 10 == 0?"  ":"").toString();
               chapterItem.setCoinVisibility(downloadStatus == 0?8:0);
               chapterItem.setDownloadIconVisibility(downloadStatus != 0?8:0);
            }

            chapterItem.setProgressVisibility(8);
         }

         chapterItem.setPrice(priceLabelStr);
         // The "selected" tag marks this row so getView will not recycle it for another position.
         if(isCurrent) {
            chapterItem.setTag(new String("selected"));
            chapterItem.setTextColorRaw(ApplicationInit.appContext.getResources().getColor(R.color.common_red));
            chapterItem.setBackgroundResource(R.drawable.list_height_selector);
         } else {
            chapterItem.setTag((Object)null);
            chapterItem.setTextColorList(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
            chapterItem.setBackgroundResource(R.drawable.list_selector);
         }

      }
   }

   public final void setSelectedPosition(int position) {
      this.selectedPosition = position;
   }

   /**
    * Keys are bookIds or URLs of purchased chapters; null means none, and the reference is kept,
    * not copied.
    */
   public final void setSelectedKeys(Set keyStrings) {
      this.selectedKeys = keyStrings;
   }

   public final int getCount() {
      return this.chapters == null?0:this.chapters.length;
   }

   /**
    * Returns the position itself, not the chapter data.
    */
   public final Object getItem(int position) {
      return Integer.valueOf(position);
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      ROChapterItem view;
      ChapterItemData itemData;
      // A recycled view is reused only if it is an ROChapterItem not tagged "selected"; the tag
      // must be null or a String, as bindChapterItem sets it.
      if(convertView != null && convertView instanceof ROChapterItem && (convertView.getTag() == null || !((String)convertView.getTag()).equals("selected"))) {
         view = (ROChapterItem)convertView;
      } else {
         view = new ROChapterItem(this.context);
         // Width -1 is MATCH_PARENT.
         AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, this.itemHeight);
         view.setLayoutParams(params);
      }

      itemData = this.chapters[position];
      // isSelected is true when selectedKeys contains the chapter's bookId or URL, and isCurrent
      // when this is selectedPosition.
      bindChapterItem(position, itemData, view, this.selectedKeys != null && itemData != null && (this.selectedKeys.contains(itemData.getBookId()) || this.selectedKeys.contains(itemData.getUrl())), this.selectedPosition == position, this.listener);
      return view;
   }
}
