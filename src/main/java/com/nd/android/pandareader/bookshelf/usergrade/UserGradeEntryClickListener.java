/*
 * Opens the detail page for a tapped personal-data entry. A user with no session is sent to login
 * with request code 1100. Otherwise the view's Entry tag has noCount reset to 0, the entry rows
 * are re-rendered, and PersonalHelper.toMetaDeatil is called with the account name.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.netprotocol.NdPersonalData.Entry;

/**
 * 条目点击
 * 
 */
final class UserGradeEntryClickListener implements View.OnClickListener {

	final UserGradeActivity activity;

	UserGradeEntryClickListener(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(final View v) {
		if (!SessionManager.hasUser()) {
			final Intent intent = new Intent(activity, UserLoginActivity.class);
			// 跳转到登录界面
			activity.startActivityForResult(intent, 1100);
			return;
		}
		// Without a loaded userId nothing happens, even when a session exists.
		if (activity.personalData == null || TextUtils.isEmpty(activity.personalData.userId)) {
			return;
		}
		final Object tag = v.getTag();
		if (tag == null || !(tag instanceof Entry)) {
			return;
		}
		final Entry entry = (Entry) tag;
		// Reset before renderEntries so that the redraw shows the cleared count.
		entry.noCount = 0;
		activity.renderEntries(activity.metaLayout, activity.metadatas);
		final Bundle args = new Bundle();
		String account = "";
		if (activity.personalData != null && !TextUtils.isEmpty(activity.personalData.account)) {
			account = activity.personalData.account;
		}
		args.putString("account", account);
		PersonalHelper.toMetaDeatil(activity, entry, args,
                1000);
	}

}
