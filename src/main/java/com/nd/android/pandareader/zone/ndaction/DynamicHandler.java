/*
 * Handler, run on the Looper passed in, that shows a confirm or cancel dialog on message 4501. The
 * dialog uses a fixed title and the DynamicNdAction's message field as read at handling time, so
 * that field must be set before 4501 is sent. Both buttons' listeners receive this handler. All
 * other codes are ignored.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

final class DynamicHandler extends Handler
{
	final DynamicNdAction dynamicAction;
	
	DynamicHandler(final DynamicNdAction ndAction, Looper looper)
	{
		super(looper);
		dynamicAction = ndAction;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 4501:
			DialogBuilder builder = new DialogBuilder(dynamicAction.getActivity());
			builder.setTitle(R.string.msg_title).setMessage(dynamicAction.message)
				.setPositiveButton(R.string.label_confirm, new DynamicConfirmClickListener(this));
			builder.setNegativeButton(R.string.label_cancel, new DynamicCancelClickListener(this));
			builder.show();
			break;
		default:
			break;
		}
	}
	
}
