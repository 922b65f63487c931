/*
 * Runs controller.loadCommentRecommend on a background thread and then sends what 0 to
 * signHandlerA, whether loading succeeded or threw. Exceptions are only logged.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 数据加载线程
 */
final class DataLoadThread
    extends Thread
{
    DataLoadThread( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void run()
    {
        try
        {
            controller.loadCommentRecommend();
        }
        catch( Exception expt )
        {
            Logger.error( expt );
        }
        finally
        {
            // The finally block makes the completion message go out even after a failure.
            controller.signHandlerA.sendEmptyMessage(0);
        }
    }
    
    private final ReadPanelController controller;
}
