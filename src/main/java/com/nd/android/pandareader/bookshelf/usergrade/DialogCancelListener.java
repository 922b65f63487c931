/*
 * Dialog button handler that cancels the dialog whose button was pressed, holding the
 * SmsDetailLongClickListener passed to it.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.DialogInterface;

final class DialogCancelListener
    implements DialogInterface.OnClickListener
{
    final SmsDetailLongClickListener holder;

    DialogCancelListener(SmsDetailLongClickListener smsdetaillongclicklistener)
    {
        holder = smsdetaillongclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // cancel() rather than dismiss(), so any cancel listener set on the dialog also runs.
        dialoginterface.cancel();
    }
}
