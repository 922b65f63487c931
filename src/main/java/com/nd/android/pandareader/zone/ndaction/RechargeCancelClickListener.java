/*
 * Cancel-button listener for a recharge dialog. It calls cancel rather than dismiss, which also
 * fires any OnCancelListener set on the dialog.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

final class RechargeCancelClickListener implements DialogInterface.OnClickListener
{
	final RechargePandaCoinNdAction rechargeAction;
	
	RechargeCancelClickListener(final RechargePandaCoinNdAction ndAction)
	{
		rechargeAction = ndAction;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
	
}
