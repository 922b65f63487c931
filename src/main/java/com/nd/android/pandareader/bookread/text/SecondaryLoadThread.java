/*
 * Runs controller.loadRewardRecommend off the UI thread and logs any exception. In every case it
 * then sends what 0 to recommendHandler, so the handler is told loading ended whether or not it
 * succeeded.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 数据加载线程
 */
final class SecondaryLoadThread
    extends Thread
{
    SecondaryLoadThread( ReadPanelController controller)
    {
        this.controller = controller;
    }

    public final void run()
    {
        try
        {
            controller.loadRewardRecommend();
        }
        catch( Exception expt )
        {
            Logger.error( expt );
        }
        finally
        {
            controller.recommendHandler.sendEmptyMessage(0);
        }
    }
    
    private final ReadPanelController controller;
}
