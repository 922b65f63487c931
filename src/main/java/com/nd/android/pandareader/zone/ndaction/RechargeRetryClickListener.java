/*
 * Positive-button listener for the recharge message dialog. It dismisses the dialog first, then
 * starts the recharge through the handler's RechargePandaCoinNdAction.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

final class RechargeRetryClickListener implements DialogInterface.OnClickListener
{
	final RechargeHandler handler;
	
	RechargeRetryClickListener(final RechargeHandler rechargeHandler)
	{
		handler = rechargeHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		handler.rechargeAction.startRecharge();
	}
	
}
