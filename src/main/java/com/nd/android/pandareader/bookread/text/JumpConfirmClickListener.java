/*
 * Confirm button of the percent-jump dialog. It records the current position in page history and
 * parses jumpInput as a percent. It then jumps textDraw to the matching offset of bookSource,
 * unless the value is out of range or equals the progress bar. Finally it hides the keyboard and
 * closes the dialog.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

final class JumpConfirmClickListener implements DialogInterface.OnClickListener {
    final JumpPercentClickListener owner;
    JumpConfirmClickListener(JumpPercentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // While the waiting dialog shows, the click does nothing and the dialog stays open.
        if (!this.owner.activity.getWaiting().isShowing()) {
            float newProgress;
            if (!(this.owner.activity.textDraw == null || this.owner.activity.textDraw.getPageHistory() == null)) {
                PageHistory history = this.owner.activity.textDraw.getPageHistory();
                // A history entry for the current spot is added only when history is empty or
                // canGoForward is true.
                if (history.isEmpty() || history.canGoForward()) {
                    ReadPosition readPosition = new ReadPosition();
                    TextViewerActivity.fillPosition(this.owner.activity, readPosition);
                    history.addPage(readPosition);
                    TextViewerActivity.updateTurnButtons(this.owner.activity);
                }
            }
            this.owner.activity.hidePagingSetting();
            String s = this.owner.activity.jumpInput.getText().toString();
            try {
                newProgress = Float.valueOf(s).floatValue();
            } catch (Exception e) {
                Logger.error(e);
                this.owner.activity.hidePagingSetting();
                this.owner.activity.refreshPages();
                AppUtils.hideSoftInput(this.owner.activity.jumpInput);
                return;
            }
            if (newProgress <= 100.0f && newProgress >= 0.0f) {
                // The progress bar counts tenths of a percent, so 37.25 becomes 373, and a match
                // with the current bar skips the jump.
                int round = Math.round(10.0f * newProgress);
                if (round == this.owner.activity.progressBar.getProgress()) {
                    this.owner.activity.hidePagingSetting();
                    this.owner.activity.refreshPages();
                } else if (s != null && s.length() > 0 && this.owner.activity.textDraw != null) {
                    this.owner.activity.progressBar.setProgress(round);
                    this.owner.activity.showWaiting(false, 0);
                    if (this.owner.activity.textDraw != null) {
                        this.owner.activity.textDraw.setLoading(true);
                    }
                    long offset = 0;
                    try {
                        // Example: a length of 200000 at 37.25 gives offset 74500; if getLength
                        // throws, offset stays 0.
                        offset = (long) (this.owner.activity.bookSource.getLength() * (newProgress / 100.0f));
                    } catch (IOException e2) {
                        Logger.error(e2);
                    }
                    this.owner.activity.textDraw.jumpTo(offset, 0, false, true);
                    Logger.debug("jump to:" + offset);
                    this.owner.activity.hidePagingSetting();
                    this.owner.activity.refreshPages();
                }
            }
            // Out-of-range values reach here without jumping, and message 3326 is still sent after
            // 300 ms whenever a history exists.
            if (!(this.owner.activity.textDraw == null || this.owner.activity.textDraw.getPageHistory() == null)) {
                this.owner.activity.seekHandler.sendEmptyMessageDelayed(3326, 300);
            }
            AppUtils.hideSoftInput(this.owner.activity.jumpInput);
            dialog.dismiss();
        }
    }
}
