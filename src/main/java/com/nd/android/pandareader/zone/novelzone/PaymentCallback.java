package com.nd.android.pandareader.zone.novelzone;

import android.app.Activity;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Bridges payment-related events back into the host activity.
 * Updates UI state and caches purchase information when payment succeeds.
 */
final class PaymentCallback extends PaymentHandler {

	final ROChapterActivity activity;
	private final String chapterId;
	private final ChapterItemData chapterItem;

	/**
	 * Creates a new payment handler instance associated with the activity and item.
	 */
	PaymentCallback(ROChapterActivity activity, Activity hostActivity,
			PaymentEntity paymentEntity, String chapterId, ChapterItemData chapterItem) {
		super(hostActivity, paymentEntity);
		this.activity = activity;
		this.chapterId = chapterId;
		this.chapterItem = chapterItem;
	}

	/**
	 * Clears the waiting state and refreshes the list.
	 */
	@Override
	public final void startPayment() {
		// Clears the waiting state before refreshing, so the list is not redrawn behind a spinner.
		ROChapterActivity.resetLoadState(activity);
		activity.hideWaiting();
		activity.refreshAdapter();
	}

	/**
	 * Clears the waiting state; result code -11 notifies the result handler.
	 */
	@Override
	public final void onPaymentResult(ResultMessage msg) {
		ROChapterActivity.resetLoadState(activity);
		activity.hideWaiting();
		// Only result code -11 triggers result message 1. Any other code just clears the waiting
		// state.
		if (msg != null && msg.getCode() == -11
				&& activity.resultHandler != null) {
			activity.resultHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Applies the purchase when the result code is 5.
	 */
	@Override
	public final void onPaymentFinished(ResultMessage msg, PaymentEntity paymentEntity) {
		// Only code 5 counts as finished. A chapter not yet marked purchased is recorded as a miss
		// first, and the purchase is applied either way.
		if (msg != null && 5 == msg.getCode()) {
			if (!activity.isPurchased(chapterItem)) {
				ROChapterActivity.recordPurchaseMiss(activity);
			}
			ROChapterActivity.applyPurchase(activity, chapterId);
			activity.refreshAdapter();
		}
	}

	/**
	 * Determines whether the user already owns the chapter file and can skip payment.
	 */
	@Override
	public final boolean isPayable(PaymentEntity paymentEntity) {
		// Returns true, and posts result 0, only when the chapter file already exists locally.
		// Otherwise it returns false.
		String chapterFile = BookFileUtils.resolvePath(paymentEntity.getUrl());
		File file = new File(chapterFile);
		if (file.exists()) {
			if (activity.resultHandler != null) {
				activity.resultHandler.sendEmptyMessage(0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Caches paid chapter identifiers and completes purchase processing.
	 */
	@Override
	public final void onPaymentSuccess(PaymentEntity paymentEntity) {
		String bookId = activity.ChapterAdapter;
		// The array holds a single id, so length is always 1 and the cache call always runs.
		String[] chapterIds = new String[] { chapterId };
		int length = chapterIds.length;
		if (length > 0) {
			PaymentUtils.cacheChapterIds(bookId, Arrays
					.asList(chapterIds));
		}
		String relativePath = BookChapters.resolveLocalPath(paymentEntity.getUrl());
		// chapterContent is set before result 0 is posted, so the receiver can read the new path.
		activity.chapterContent = BookFileUtils.resolvePath(relativePath);
		if (activity.resultHandler != null) {
			activity.resultHandler.sendEmptyMessage(0);
		}

	}

}
