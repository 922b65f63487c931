/*
 * Searches the book text for the activity's chapterName, one chunk at a time. It shares the cursor
 * fields pendingText, bufferOffset and startPosition with the activity, so a later run resumes
 * after the last match. Results go to uiHandler: 102 with the chunk's start position and the match
 * index, 103 at end of text, and 104 when the search is stopped or fails.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

final class SearchThread extends Thread {
	final TextViewerActivity activity;
	SearchThread(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void run() {
		TextViewerActivity textviewer = activity;
		do {
			// busy is the stop switch. Clearing it, whether from outside or in the catch below,
			// ends the loop and leads to code 104.
			if (!textviewer.busy)
				break;
			try {
				// A negative offset means indexOf found nothing in this chunk. Like a missing or
				// used-up chunk, that makes the next chunk be read, and its start position is
				// recorded first.
				if (textviewer.bufferOffset < 0
						|| textviewer.pendingText == null
						|| textviewer.bufferOffset >= textviewer.pendingText
								.length()) {
					textviewer.startPosition = textviewer.bookParser.getPosition();
					textviewer.pendingText = textviewer.bookParser.readNextChunk();
					textviewer.bufferOffset = 0;
					// A null chunk means the text is exhausted, so code 103 is sent and the thread
					// ends with busy still set.
					if (textviewer.pendingText == null) {
						textviewer.uiHandler.sendEmptyMessage(103);
						return;
					}
				}
				textviewer.bufferOffset = textviewer.pendingText.indexOf(
						textviewer.chapterName, textviewer.bufferOffset);
				if (textviewer.bufferOffset >= 0) {
					textviewer.chapterIndex++;
					Logger.debug((new StringBuilder()).append("find:")
							.append(textviewer.bufferOffset).append(",")
							.append(textviewer.startPosition).toString());
					Bundle bundle = new Bundle();
					bundle.putLong("location", textviewer.startPosition);
					bundle.putInt("index", textviewer.bufferOffset);
					Message message = textviewer.uiHandler.obtainMessage();
					message.what = 102;
					message.setData(bundle);
					message.sendToTarget();
					// Moves past the match so the next run does not find the same one again.
					textviewer.bufferOffset += textviewer.chapterName.length();
					// stop after the first match
					return;
				}
			} catch (Exception e) {
				textviewer.busy = false;
				Logger.error(e);
			}
		} while (true);
		if (!textviewer.busy) {
			textviewer.pendingText = null;
			textviewer.uiHandler.sendEmptyMessage(104);
		}
	}
}
