package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.dialog.LoginPromptDialog;
import com.nd.android.pandareader.chapterdownload.ChapterState;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Results of loading the previous or next chapter of an online book (ChapterLoadThread,
 * ChapterPrefetchThread): 1 the chapter file is there, open it; 2 the chapter needs the user (a
 * dialog to confirm, or a message); 3 and 6 it could not be had; 4 it needs a login first; 5 the
 * book ends here; 8 the chapter must be bought first.
 */
final class DrawHandler2Impl extends Handler {
	final TextViewerActivity activity;

	DrawHandler2Impl(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.hideWaiting();
		switch (message.what) {
			case 1: {
				LoadRequest request = (LoadRequest) message.obj;
				Intent intent = new Intent(activity.getIntent());
				intent.putExtra("absolutePath", request.getPath());
				intent.putExtra("chapterIndex", activity.chapterIndex);
				// A request from the previous chapter (the next one was loaded) opens at the start (-2),
				// one from the next chapter at the end (-1).
				intent.putExtra("key_jump_state", request.isPrevious() ? -2 : -1);
				intent.putExtra("key_auto_scroll", request.isFromStart());
				activity.reopen(null, intent);
				break;
			}
			case 2: {
				ChapterState state = (ChapterState) message.obj;
				if (state.getDialog() != null) {
					state.getDialog().create().show();
				} else {
					activity.resetJumpState();
					if (activity.textDraw != null) {
						activity.textDraw.reset();
					}
					Toast.makeText(activity, R.string.chapter_load_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 4: {
				// The chapter needs a signed-in user: the login is offered, and its result (request 1
				// for the next chapter, -1 for the previous one, the request's direction) loads it again.
				LoadRequest request = (LoadRequest) message.obj;
				if (activity.textDraw != null) {
					activity.textDraw.reset();
				}
				LoginPromptDialog.show(activity, new LoginRedirectCallback(activity, request.isFromStart(), request.getJumpMode(),
						request.isPrevious() ? -2 : -1, Integer.parseInt(request.getDirection())));
				break;
			}
			case 5:
				activity.showEndRecommend(-1);
				break;
			case 8: {
				LoadRequest request = (LoadRequest) message.obj;
				activity.needPurchase = true;
				activity.startActivityForResult(new Intent(activity, com.nd.android.pandareader.payment.PurchaseHintActivity.class)
						.putExtra("code_from", "TextViewerActivity")
						.putExtra("code_des", activity.paymentDescription)
						.putExtra("code_payment_entity", activity.paymentEntity)
						.putExtra("code_destine_relative_directory", activity.destineDirectory)
						.putExtra("code_chapter_url", request.getChapterState().getUrl()), 10020);
				break;
			}
			default:
				if (activity.textDraw != null) {
					activity.textDraw.reset();
				}
				Toast.makeText(activity, R.string.chapter_load_failed, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
