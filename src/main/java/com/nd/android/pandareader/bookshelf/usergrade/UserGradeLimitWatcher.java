/*
 * Only afterTextChanged acts; the other two TextWatcher callbacks are empty. The label shows the
 * overflow count in red above 10 characters, and the limit hint in white otherwise.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 编辑昵称：长度限制，超过10个字符时提示Label颜色变化
 * 
 */
final class UserGradeLimitWatcher implements TextWatcher {

	final UserGradeActivity activity;

	UserGradeLimitWatcher(final UserGradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(final Editable s) {
		if (activity.noticeText == null || activity.nickNameText == null) {
			return;
		}
		final int length = s.length();
		// Skips a change whose length equals nickNameText's length only until limitNickLength is
		// set; after that, every change updates the label.
		if (activity.nickNameText.length() == length && !activity.limitNickLength) {
			return;
		}
		activity.limitNickLength = true;
		// Example: 13 characters give red text formatted with 13 - 10 = 3; exactly 10 characters
		// stay white.
		if (length > 10) {
			activity.noticeText.setTextColor(activity.getResources().getColor(R.color.common_red));
			activity.noticeText.setText(activity.getString(R.string.usergrade_over_limit, length - 10));
		} else {
			activity.noticeText.setTextColor(activity.getResources().getColor(R.color.common_white));
			activity.noticeText.setText(R.string.usergrade_edit_limit);
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

	}

}
