package com.nd.android.pandareader.misc;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Runs the task behind the waiting view, then has the view dismissed on the main thread.
 */
final class MessageRunnableThread extends Thread
{
    private final WaitingDialog dialog;

    private final Runnable runnable;

    MessageRunnableThread(final WaitingDialog dialog, final Runnable runnable)
    {
        this.dialog = dialog;
        this.runnable = runnable;
    }

    @Override
    public final void run()
    {
        try
        {
            if (runnable != null)
            {
                runnable.run();
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        finally
        {
            dialog.hideHandler.sendEmptyMessage(0);
        }
    }
}
