/*
 * Payment callback that reports pay-check outcomes back to the ReadOnlineNdAction reached through
 * ReadOnlineHandler2. A successful payment resolves the chapter's local file, stores its path in
 * chapterPath and sends 0 so the chapter opens. Result codes -11 and -90 send 1 and 3 to
 * readHandler. A finished payment with code 5 calls continueRead unless the action is in silent
 * mode.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader.zone.novelzone.BookChapters;

import java.io.File;

final class ReadOnlinePaymentCallback extends PaymentHandler
{
	final ReadOnlineHandler2 handler;
	
	ReadOnlinePaymentCallback(final ReadOnlineHandler2 owner, final Activity activity, final PaymentEntity entity)
	{
		super(activity, entity);
		handler = owner;
	}

	@Override
    public final void onPaymentResult(ResultMessage payResult)
    {
		if (payResult != null){
		    if (payResult.getCode() == -11)
		    {
		        handler.readOnlineAction.readHandler.sendEmptyMessage(1);
		    }
            if (payResult.getCode() == -90)
            {
                handler.readOnlineAction.readHandler.sendEmptyMessage(3);
            }
		}
    }

	@Override
	public final void onPaymentFinished(ResultMessage payResult, PaymentEntity entity) 
	{
		if(payResult != null && 5 == payResult.getCode() && !handler.readOnlineAction.silentMode)
		{
			handler.readOnlineAction.continueRead();
		}
	}

	@Override
	public final boolean isPayable(PaymentEntity entity) 
	{
		// The entity counts as payable only when the chapter's local file already exists. Its
		// chapter id is the chapter's path under the storage root.
		return BookChapters.resolveLocalPath(entity.getChapterId()) != null;
	}

	@Override
	public final void onPaymentSuccess(PaymentEntity entity)
	{
		// chapterPath must be set before message 0 is sent, because ReadOnlineHandler2 opens the
		// chapter from that field on code 0.
		final String chapterLocal = BookChapters.resolveLocalPath(entity.getChapterId());
		handler.readOnlineAction.chapterPath = BookFileUtils.resolvePath(chapterLocal);
		handler.readOnlineAction.readHandler.sendEmptyMessage(0);
	}

	@Override
	public final void startPayment() {

	}
}
