/*
 * Handles the outcome of the SDK session request made by SessionSwitchListener. Event 0 carries
 * the new session ID, which opens the info browser for the activity. Event -1 shows a failure
 * dialog whose confirm button clears the stored session through SessionResetListener, and the
 * failure is logged. Other event IDs are ignored.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;

import com.nd.android.pandareader.payment.PaymentDialogBuilder;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.sdk.EventListener;

final class SessionChangeCallback
    implements EventListener
{
	private final Activity activity;

    SessionChangeCallback(Activity activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onEvent(int eventId, Object param)
    {
        String sessionId = (String)param;
        switch(eventId){
        default:
            break;
        case 0:
            NdActionRouter.forActivity(activity).openInfoBrowser(sessionId);
            break;
        case -1:
            PaymentDialogBuilder paymentdialogbuilder = new PaymentDialogBuilder(activity);
            paymentdialogbuilder.setPositiveButton(R.string.common_button_confirm, new SessionResetListener(this));
            paymentdialogbuilder.buildDialog(null, R.string.recharge_session_fail).show();
            Logger.error((new StringBuilder()).append("$$  change Session fail: ").append(eventId).toString());
            break;
        }
    }
}
