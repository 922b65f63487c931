/*
 * Runs controller.loadNoteRecommend on a background thread and then sends what 0 to coinHandler,
 * whether loading succeeded or threw. Exceptions are only logged.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 数据加载线程
 */
final class TertiaryLoadThread
    extends Thread
{
    TertiaryLoadThread( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void run()
    {
        try
        {
            controller.loadNoteRecommend();
        }
        catch( Exception expt )
        {
            Logger.error( expt );
        }
        finally
        {
            // The finally block sends the completion message even after a failed load.
            controller.coinHandler.sendEmptyMessage(0);
        }
    }
    
    private final ReadPanelController controller;
}
