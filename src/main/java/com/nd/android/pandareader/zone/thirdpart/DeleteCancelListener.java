package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

/**
 * Cancel on the delete confirmation: the history stays as it is.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener
{
    final DeleteChoiceListener owner;

    DeleteCancelListener(DeleteChoiceListener owner)
    {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
