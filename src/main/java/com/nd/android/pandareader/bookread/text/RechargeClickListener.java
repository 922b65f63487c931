package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;

/**
 * The recharge button of the tip panel: the shop's recharge page, after a login when nobody is
 * logged in (request 777, which refreshes the panel on return).
 */
final class RechargeClickListener implements View.OnClickListener {
	final ReadPanelController controller;

	RechargeClickListener(ReadPanelController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View view) {
		if (!SessionManager.hasUser()) {
			controller.activity.startActivityForResult(new Intent(controller.activity, UserLoginActivity.class), 777);
		} else {
			NdActionRouter.rechargePandaCoin(controller.activity);
		}
	}
}
