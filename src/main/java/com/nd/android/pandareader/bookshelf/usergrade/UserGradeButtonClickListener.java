/*
 * Handles clicks on UserGradeActivity's buttons, choosing the action by view id. It can hide or
 * clear the nickname editor, sign in for the day or open recharge depending on signedToday, or
 * open a URL kept in a view tag. It can also open the account detail page, start login (request
 * code 1100) or registration, and open the nickname editor.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.zone.sessionmanage.task.RegisterTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.NdPersonalData.Entry;

final class UserGradeButtonClickListener implements View.OnClickListener {

	final UserGradeActivity activity;

	UserGradeButtonClickListener(final UserGradeActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			// 编辑Panel背景点击事件，隐藏编辑panel
			case R.id.hint_edit_bg: {
				activity.hideEditPanel(true);
				break;
			}
			// 清空
			case R.id.clean_btn: {
				if (activity.editView != null) {
					activity.editView.setText("");
				}
				break;
			}
			// 签到或充值
			case R.id.right_view: {
				// 防止重复点击
				if (!AppUtils.checkInterval(v.hashCode(), 1000)) {
					return;
				}
				// Once the user has signed in, this same button opens recharge. The sign task is
				// kept in activity.pullTask.
				if (activity.signedToday) {
					NdActionRouter.rechargePandaCoin(activity);
				} else {
					AppConstants.onEvent(activity, AppConstants.EVENT_SIGN, AppConstants.EVENT_SIGN_LABEL);
					// 签到
					activity.pullTask = new UserGradeSignTask(this).execute();
				}
				break;
			}
			// 打开标签中的链接
			case R.id.vip: {
				final Object tag = v.getTag();
				if (tag != null && tag instanceof String) {
					final String url = (String) tag;
					if (!TextUtils.isEmpty(url)) {
						AppUtils.openUrl(activity, url);
					}
				}
				break;
			}
			// 跳转到账户详情界面
			case R.id.panel_account: {
				final Entry entry = MetaDetail.getNdPersonalDataEntry(MetaDetail.Meta.accound);
				final Bundle args = new Bundle();
				String account = "";
				// The account is passed as an empty string, not null, when personalData or its
				// account is missing.
				if (activity.personalData != null && !TextUtils.isEmpty(activity.personalData.account)) {
					account = activity.personalData.account;
				}
				args.putString("account", account);
				PersonalHelper.toMetaDeatil(activity, entry, args,
                        1000);
				break;
			}
			// 用户账号、登录按钮
			case R.id.meta_login: {
				// 跳转到登录界面
				final Intent intent = new Intent(activity, UserLoginActivity.class);
				activity.startActivityForResult(intent, 1100);
				break;
			}
			// 用户账号、注册按钮
			case R.id.meta_register: {
				// 注册
				new RegisterTask(activity, true).execute();
				break;
			}
			// 编辑昵称Label点击
			case R.id.nickname: {
				// Because && binds tighter than ||, the click is ignored when refreshGroup exists
				// and its header is refreshing, or when the activity is waiting.
				if (activity.refreshGroup != null && activity.refreshGroup.isHeaderViewRefresh()
						|| activity.isWaiting()) {
					return;
				}
				UserGradeActivity.showEditPanel(activity);
				break;
			}
			default: {
				break;
			}
		}
	}

}
