/*
 * Click handler that steps back to the previous position in the page history of textDraw and syncs
 * the progress bar and jump field with it. While textDraw animates, it defers the jump by posting
 * the position to pageHandler as message 114 after 500 ms. Otherwise it jumps at once and
 * refreshes the pages, and without textDraw it only shows a loading toast.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

final class ProgressSyncClickListener implements View.OnClickListener {
    final TextViewerActivity activity;
    ProgressSyncClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.textDraw != null) {
            if (this.activity.pageHandler != null) {
                // Any pending message 114 is removed first, so only the latest deferred position
                // is applied.
                this.activity.pageHandler.removeMessages(114);
            }
            Message message;
            ReadPosition reader;
            float progressData;
            if (this.activity.textDraw.isAnimating()) {
                try {
                    reader = this.activity.textDraw.getPageHistory().getPrevPage();
                    if (reader != null) {
                        if (this.activity.pageHandler != null) {
                            message = this.activity.pageHandler.obtainMessage(114, reader);
                            this.activity.pageHandler.sendMessageDelayed(message, 500);
                        }
                        // The percent keeps two decimals: offset 33333 of 100000 gives 33.33, and
                        // the bar, counted in tenths, gets 333.
                        progressData = ((float)Math.round((float) reader.getActualOffset() / (float) this.activity.bookSource.getLength() * 100.0f * 100.0f) / 100.0f);
                        this.activity.progressBar.setProgress(Math.round(progressData * 10.0f));
                        if (this.activity.jumpInput != null) {
                            this.activity.jumpInput.setText(new StringBuilder(String.valueOf(progressData)).toString());
                        }
                        TextViewerActivity.updateTurnButtons(this.activity);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                try {
                    reader = this.activity.textDraw.getPageHistory().getPrevPage();
                    if (reader != null) {
                        long offset = reader.getActualOffset();
                        // In this branch the jump happens right away, before the percent and
                        // buttons are updated and the pages are refreshed.
                        this.activity.textDraw.jumpTo(offset, 0, false, true);
                        progressData = ((float)Math.round((float) offset / (float) this.activity.bookSource.getLength() * 100.0f * 100.0f) / 100.0f);

                        this.activity.progressBar.setProgress(Math.round(progressData *10.0f));
                        if (this.activity.jumpInput != null) {
                            this.activity.jumpInput.setText(new StringBuilder(String.valueOf(progressData)).toString());
                        }
                        TextViewerActivity.updateTurnButtons(this.activity);
                        this.activity.refreshPages();
                    }
                } catch (Exception e2) {
                    Logger.error(e2);
                }
            }
        } else {
            // With no textDraw, only the loading toast appears.
            ToastUtil.show(R.string.common_message_isLoading);
        }
    }
}
