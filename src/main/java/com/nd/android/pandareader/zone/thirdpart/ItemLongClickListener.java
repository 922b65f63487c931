/*
 * Offers a delete menu on a long press of a keyword cell, but only in history mode (searchMode 0).
 * In any other mode it returns false, so the press is not consumed. The cell's tag supplies the
 * keyword index passed on to DeleteChoiceListener.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;

final class ItemLongClickListener implements View.OnLongClickListener
{
    final SearchPanel owner;

    ItemLongClickListener(SearchPanel owner)
    {
        this.owner = owner;
    }

    public final boolean onLongClick(View paramView)
    {
        boolean handled = false;

        if (this.owner.searchMode == 0)
        {
            // The tag is the Integer position set by createKeywordView or SearchTextWatcher.
            int index = (Integer) paramView.getTag();

            DialogBuilder builder = new DialogBuilder(this.owner.container.getContext());

            builder.setTitle(R.string.fileoperationtitle).setSingleChoiceItems(R.array.search_delete_nemu, -1, new DeleteChoiceListener(this, index))
                    .setNegativeButton(R.string.common_button_cancel, new ItemCancelListener(this));

            builder.show();

            handled = true;
        }
        return handled;
    }
}
