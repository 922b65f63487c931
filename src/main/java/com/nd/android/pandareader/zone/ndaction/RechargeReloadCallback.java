/*
 * Callback that asks the action's handler to reload the recharge web view by sending 4012. It does
 * nothing when there is no handler and always returns null.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.Callback;

final class RechargeReloadCallback implements Callback
{
	final RechargePandaCoinNdAction rechargeAction;
	
	RechargeReloadCallback(final RechargePandaCoinNdAction ndAction)
	{
		rechargeAction = ndAction;
	}
	
	@Override
	public final Object run()
	{
		if (rechargeAction.handler != null)
		{
			rechargeAction.handler.sendEmptyMessage(4012);
		}
		return null;
	}
	
}
