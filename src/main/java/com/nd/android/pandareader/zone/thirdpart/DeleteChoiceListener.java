/*
 * Handles a pick in the delete menu of a keyword cell by replacing that menu with a confirmation
 * dialog whose title depends on the picked entry. The confirm button passes the entry and the
 * keyword index on to DeleteConfirmListener.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

final class DeleteChoiceListener implements DialogInterface.OnClickListener
{
    final ItemLongClickListener owner;

    private final int position;

    DeleteChoiceListener(ItemLongClickListener owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Closes the choice menu before the confirmation dialog opens over the panel.
        dialog.dismiss();

        DialogBuilder builder = new DialogBuilder(this.owner.owner.container.getContext());

        // which indexes clearHintIds, which holds two title ids, one for menu entry 0 and one for
        // entry 1.
        builder.setTitle(SearchPanel.clearHintIds[which]).setPositiveButton(R.string.common_button_confirm, new DeleteConfirmListener(this, which, position))
                .setNegativeButton(R.string.common_button_cancel, new DeleteCancelListener(this));

        builder.show();
    }
}
