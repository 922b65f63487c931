/*
 * Runs the delete once the user confirms. It drops any delete still in flight, shows the loading
 * view and starts a DeleteTask on the panel's repository, reporting to the panel's shared
 * resultCallback. Entry 0 deletes the single keyword at the stored index; any other entry, or an
 * index out of range, runs the task with no arguments.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final DeleteChoiceListener owner;

    private final int which;

    private final int index;

    DeleteConfirmListener(DeleteChoiceListener owner, int which, int index)
    {
        this.owner = owner;
        this.which = which;
        this.index = index;
    }

    public final void onClick(DialogInterface dialog, int paramInt)
    {
        // The previous task is detached and cancelled before a new one replaces it, so only one
        // delete is tracked at a time.
        if (this.owner.owner.owner.deleteTask != null)
        {
            this.owner.owner.owner.deleteTask.detachCallback();
            this.owner.owner.owner.deleteTask.cancel(true);
            this.owner.owner.owner.deleteTask = null;
        }

        this.owner.owner.owner.showLoading();

        this.owner.owner.owner.deleteTask = new DeleteTask(this.owner.owner.owner.repository, this.owner.owner.owner.resultCallback);

        // Example: which 0 and index 2 with five keywords deletes keywords.get(2), while which 1
        // sends an empty array.
        if ((this.which == 0) && (this.index >= 0) && (this.index < this.owner.owner.owner.keywords.size()))
        {
            this.owner.owner.owner.deleteTask.execute(new String[] { (String) this.owner.owner.owner.keywords.get(this.index) });
        }
        else
        {
            this.owner.owner.owner.deleteTask.execute(new String[0]);
        }
        dialog.dismiss();
    }
}
