/*
 * Uses a separate thread only to send an empty message with what 0 to the manager's updateHandler,
 * which then handles it on its own looper thread.
 */
package com.nd.android.pandareader.setting;

final class SchemeSwitchThread extends Thread
{
	final SchemeItemClickListener clickListener;
    SchemeSwitchThread(SchemeItemClickListener schemeitemclicklistener)
    {
    	super();
    	clickListener = schemeitemclicklistener;
    }

    @Override
    public final void run()
    {
    	clickListener.manager.updateHandler.sendEmptyMessage(0);
    }
}
