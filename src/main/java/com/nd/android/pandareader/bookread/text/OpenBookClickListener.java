/*
 * Click handler for the contents button of the reader that picks a target by how the book was
 * opened; clicks within 2 seconds of the last accepted one are ignored. Online chapters reopen
 * through NdbType1OnlineActivity with the current position packed into the extras. Books from
 * chapteractivity or online sources load the chapter list, on a worker thread when no purchased
 * chapter IDs are cached. Archives go to CompressFileActivity and this activity finishes, and
 * other files open their contents.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.browser.compressfile.CompressFileActivity;
import com.nd.android.pandareader.payment.PurchasedChapterCache;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;

final class OpenBookClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    OpenBookClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // chapterStart holds the time of the last accepted click: a click 1500 ms after it is
        // dropped, while one 2000 ms after it is handled and resets the clock.
        if (System.currentTimeMillis() - this.activity.chapterStart >= 2000) {
            this.activity.chapterStart = System.currentTimeMillis();
            AppConstants.onEvent(this.activity, AppConstants.EVENT_READER_CATALOG, AppConstants.LABEL_READER_CATALOG);
            // When the current page has a mark, isOrientationLocked is set before leaving.
            if (this.activity.hasFavorite()) {
                this.activity.isOrientationLocked = true;
            }
            long readLocation;
            if (this.activity.isOnlineChapter) {
                // The extras are copied from the launching intent, so the chapter opens with the
                // same arguments plus the position added below.
                Bundle extras = new Bundle(this.activity.getIntent().getExtras());
                // Mode 0 takes location and offset from the page and any other mode from the
                // scroll position, the same rule used for read_location and _index.
                if (this.activity.settings.getTurnPageMode() == 0) {
                    readLocation = this.activity.textDraw.getPageLocation();
                } else {
                    readLocation = this.activity.textDraw.getScrollLocation();
                }
                String name = this.activity.getIntent().getStringExtra("magazineName");
                long id = this.activity.getIntent().getLongExtra("magazineId", -1);
                int i = this.activity.getIntent().getIntExtra("chapter_index", 0);
                // The key combines magazine id, chapter index, read location, offset and magazine
                // name; a missing magazineId gives -1 and a missing chapter_index gives 0.
                String url = this.activity.settings.getTurnPageMode() == 0 ? MagazineKeyParser.buildKey(id, i, readLocation, this.activity.textDraw.getPageOffset(),name) : MagazineKeyParser.buildKey(id, i, readLocation, this.activity.textDraw.getScrollOffset(), name);
                extras.putString("from", "TextViewer");
                extras.putString("filepath", url);
                extras.putString("markBookId", String.valueOf(id));
                extras.putInt("chapterIndex", i);
                extras.putString("key_primeval_url", this.activity.getIntent().getStringExtra("key_primeval_url"));
                extras.putLong("read_location", this.activity.settings.getTurnPageMode() == 0 ? this.activity.textDraw.getPageLocation() : this.activity.textDraw.getScrollLocation());
                extras.putFloat("percent", this.activity.statePanel.getProgress());
                extras.putInt("_index", this.activity.settings.getTurnPageMode() == 0 ? this.activity.textDraw.getPageOffset() : this.activity.textDraw.getScrollOffset());
                // Removing these two keys keeps key_auto_scroll and key_auto_playbook from being
                // passed on to the reopened chapter.
                extras.remove("key_auto_scroll");
                extras.remove("key_auto_playbook");
                NdbType1OnlineActivity.openChapterFromBundle(this.activity, extras);
            } else if (this.activity.fromSource != null && this.activity.fromSource.equals("chapteractivity")) {
                String url = this.activity.getIntent().getStringExtra("key_primeval_url");
                // Only readonline or listenonline URLs are handled here; any other URL coming from
                // chapteractivity does nothing.
                if (url != null && (url.contains("ndaction:readonline") || url.contains("ndaction:listenonline"))) {
                    // With no cached purchased chapter IDs, the list loads on OpenChapterThread
                    // behind the waiting dialog while textDraw is marked as loading; with IDs
                    // cached, it opens on this thread.
                    if (PurchasedChapterCache.getChapterIds(this.activity.bookId) == null) {
                        this.activity.showWaiting(0);
                        if (this.activity.textDraw != null) {
                            this.activity.textDraw.setLoading(true);
                        }
                        new OpenChapterThread(this).start();
                    } else {
                        TextViewerActivity.openChapterList(this.activity);
                    }
                }
            } else if ((this.activity.fromSource != null && this.activity.fromSource.equals("online")) || (this.activity.getIntent().getExtras().getString("key_primeval_url") != null && (this.activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || this.activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline")))) {
                if (PurchasedChapterCache.getChapterIds(this.activity.bookId) == null) {
                    new OpenOnlineThread(this).start();
                } else {
                    TextViewerActivity.openChapterList(this.activity);
                }
            } else if (this.activity.isFileType(".ndz")) {
                this.activity.openContents();
            } else if (this.activity.isFileType(".ndb")) {
                this.activity.openContents();
            } else if (this.activity.isFileType(".umd")) {
                this.activity.openContents();
            } else if (this.activity.isFileType(".chm")) {
                this.activity.openContents();
            } else if (this.activity.isFileType(".epub")) {
                this.activity.openContents();
            } else if (this.activity.isFileType(".rar") || this.activity.isFileType(".zip")) {
                // Archives hand the file path, chapter, position and progress to
                // CompressFileActivity, and finishing here leaves that activity in place of this
                // one.
                Intent intent = new Intent(this.activity, CompressFileActivity.class);
                intent.putExtra("compressfilepath", this.activity.filePath);
                String pv = this.activity.getIntent().getStringExtra("key_primeval_url");
                String markBookId = ViewerActivity.parseBookId(pv);
                intent.putExtra("filepath", this.activity.filePath);
                intent.putExtra("markBookId", markBookId);
                intent.putExtra("chapterIndex", this.activity.chapterIndex);
                intent.putExtra("key_primeval_url", this.activity.getIntent().getStringExtra("key_primeval_url"));
                intent.putExtra("chapterName", this.activity.chapterName);
                intent.putExtra("read_location", this.activity.settings.getTurnPageMode() == 0 ? this.activity.textDraw.getPageLocation() : this.activity.textDraw.getScrollLocation());
                intent.putExtra("percent", this.activity.statePanel.getProgress());
                intent.putExtra("_index", this.activity.settings.getTurnPageMode() == 0 ? this.activity.textDraw.getPageOffset() : this.activity.textDraw.getScrollOffset());
                this.activity.startActivity(intent);
                this.activity.finish();
            } else {
                // Any other file logs event 36 first and then opens the contents.
                AppConstants.onEvent(36);
                this.activity.openContents();
            }
        }
    }
}
