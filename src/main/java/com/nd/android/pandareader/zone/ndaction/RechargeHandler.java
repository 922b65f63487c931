/*
 * Handles the recharge flow of a RechargePandaCoinNdAction. On code 4010 it starts the recharge at
 * once when the action's message_recharge_panda_coin text is empty. Otherwise it shows that text
 * in a dialog whose positive button retries through RechargeRetryClickListener and whose negative
 * button uses the action's cancelListener. Code 4011 shows a session-failure dialog, and 4012
 * reloads the action's web view when one exists.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class RechargeHandler extends Handler
{
	final RechargePandaCoinNdAction rechargeAction;
	
	RechargeHandler(final RechargePandaCoinNdAction ndAction)
	{
		rechargeAction = ndAction;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 4010:
		{
			String errorMessage = rechargeAction.actionParser.getParam("message_recharge_panda_coin");
			if (TextUtils.isEmpty(errorMessage))
			{
				rechargeAction.startRecharge();
			}
			else
			{
				DialogBuilder retryDialog;
				
				retryDialog = new DialogBuilder(rechargeAction.getActivity());
				retryDialog.setTitle(R.string.hite_humoral);
				retryDialog.setMessage(errorMessage);
				retryDialog.setPositiveButton(R.string.recharge_now, new RechargeRetryClickListener(this));
				retryDialog.setNegativeButton(R.string.common_button_cancel, rechargeAction.cancelListener);
				retryDialog.show();
			}
			break;
		}
		
		case 4011:
			// The 4011 dialog is skipped when there is no activity. Any exception from building or
			// showing it is logged, not thrown, so handling goes on.
			if (rechargeAction.getActivity() != null)
			{
				try
				{
					DialogBuilder retryDialog;
					
					retryDialog = new DialogBuilder(rechargeAction.getActivity());
					retryDialog.setTitle(R.string.hite_humoral);
					retryDialog.setMessage(R.string.recharge_session_fail);
					retryDialog.setPositiveButton(R.string.common_button_confirm, new RechargeConfirmClickListener(this));
					retryDialog.show();
				}
				catch (Exception exception)
				{
					Logger.error("$$  " + exception.getMessage());
				}
			}
			break;
			
		case 4012:
			if (rechargeAction.webView != null)
			{
				rechargeAction.webView.reload();
			}
			break;
		default:
			break;
		}
	}
	
}
