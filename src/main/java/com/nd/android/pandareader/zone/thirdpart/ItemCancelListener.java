package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

/**
 * Cancel on a history keyword's menu: the keyword stays.
 */
final class ItemCancelListener implements DialogInterface.OnClickListener
{
    final ItemLongClickListener owner;

    ItemCancelListener(ItemLongClickListener owner)
    {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
