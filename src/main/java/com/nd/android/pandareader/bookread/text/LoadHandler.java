package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.bookread.text.textpanel.PendingTurn;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;

/**
 * Messages of the page view and of the reader's own workers: 0 a page is ready (the text is then
 * ready for keys and percents), 1 draw again, 2
 * open the file the extras now name, 3 a turn ran past the text (arg1 1 at the end, -1 at the
 * start), 4 a tap in the middle of the page, 5 a passage selected for a note, 6 a page-turn
 * animation ended, 106 to 108 close the
 * panels before a pinch.
 */
final class LoadHandler extends Handler {
	final TextViewerActivity activity;

	LoadHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		TextDraw draw = activity.textDraw;
		switch (message.what) {
			case TextDraw.MSG_READY:
				activity.hideWaiting();
				activity.firstTouch = false;
				// The text is there: its length counts for percents, and keys may turn pages.
				activity.hasNetwork = Boolean.TRUE;
				if (draw != null && draw.getSource() != null) {
					activity.bookSource = draw.getSource();
				}
				if (draw != null && activity.statePanel != null) {
					activity.statePanel.setProgress(draw.getPercent() / 100f);
					activity.statePanel.invalidate();
				}
				TextViewerActivity.updateTurnButtons(activity);
				break;
			case 1:
				TextViewerActivity.applyRefreshView(activity, true);
				break;
			case 2:
				activity.filePath = activity.bookExtras.getString("absolutePath");
				activity.uiHandler.sendEmptyMessage(105);
				break;
			case TextDraw.MSG_EDGE:
				TextViewerActivity.showJumpPanel(activity, message.arg1 == 1 ? 1 : 0);
				break;
			case TextDraw.MSG_TAP:
				if (activity.autoScroll && activity.autoScroller != null) {
					activity.autoScroller.setActive(!activity.autoScroller.isActive());
				} else if (activity.bottomMenu != null && activity.bottomMenu.getVisibility() == android.view.View.VISIBLE) {
					activity.hideReadPanel(true);
				} else if (activity.chapterPanel != null && activity.chapterPanel.getVisibility() == android.view.View.VISIBLE) {
					activity.hideHintBar();
				} else if (activity.brightnessView != null && activity.brightnessView.getVisibility() == android.view.View.VISIBLE) {
					activity.hidePagingSetting();
				} else {
					activity.showComment();
				}
				break;
			case TextDraw.MSG_SELECT:
				activity.openNoteEditor();
				break;
			case TextDraw.MSG_TURN_DONE:
				PendingTurn turn = activity.pageView;
				if (turn != null) {
					activity.pageView = null;
					activity.advanceChapter(turn.isAutoExit(), turn.isHideSys(), turn.getState(), false);
				}
				break;
			case 106:
				if (activity.bottomMenu != null && activity.bottomMenu.getVisibility() == android.view.View.VISIBLE) {
					activity.hideReadPanel(false);
				}
				break;
			case 107:
				if (activity.brightnessView != null && activity.brightnessView.getVisibility() == android.view.View.VISIBLE) {
					activity.hidePagingSetting();
				}
				break;
			case 108:
				activity.hideJumpTop();
				activity.hideJumpBottom();
				break;
			default:
				break;
		}
	}
}
