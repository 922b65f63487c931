package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * Shows the books a shake (or a gift) brought, obj being the list or null when the request failed;
 * shaking is allowed again afterwards.
 */
final class ShakeHandler extends Handler {
	final ShakeShareActivity activity;

	ShakeHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.isRequesting = false;
		activity.hideWaiting();
		View loading = activity.findViewById(R.id.load);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		List books = (List) msg.obj;
		activity.randomBooks.clear();
		if (books == null) {
			ToastUtil.show(R.string.shakeshare_fail);
		} else {
			activity.randomBooks.addAll(books);
		}
		ScrollView scrollView = (ScrollView) activity.findViewById(R.id.sharein_random_book);
		if (scrollView != null) {
			scrollView.setVisibility(View.VISIBLE);
			ShakeShareActivity.showRandomBooks(activity, scrollView);
		}
		ShakeShareActivity.finishShaking(activity);
		ShakeShareActivity.enableShake(activity);
	}
}
