/*
 * Runs controller.loadDetailRecommend on a background thread, logs any exception, and then always
 * sends what 0 to loginHandler, so the handler is notified whether or not loading succeeded.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * 登录项处理线程
 */
final class ViewLoadThread
    extends Thread
{
    ViewLoadThread( ReadPanelController controller )
    {
        this.controller = controller;
    }

    public final void run()
    {
        try
        {
            controller.loadDetailRecommend();
        }
        catch( Exception expt )
        {
            Logger.error( expt );
        }
        finally
        {
            controller.loginHandler.sendEmptyMessage(0);
        }
    }

    private final ReadPanelController controller;
}
