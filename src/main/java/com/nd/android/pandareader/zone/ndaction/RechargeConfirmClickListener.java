/*
 * Confirm-button listener for the session-failure dialog that RechargeHandler shows on code 4011.
 * It only dismisses the dialog and starts no further recharge step.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

final class RechargeConfirmClickListener implements DialogInterface.OnClickListener
{
	final RechargeHandler handler;
	
	RechargeConfirmClickListener(final RechargeHandler rechargeHandler)
	{
		handler = rechargeHandler;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}
	
}
