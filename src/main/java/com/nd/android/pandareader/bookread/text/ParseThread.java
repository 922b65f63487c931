/*
 * Runs ViewerActivity.parseDocument on its own thread, reaching the activity through the
 * ParseResultHandler that started it.
 */
package com.nd.android.pandareader.bookread.text;

final class ParseThread extends Thread
{
    final ParseResultHandler handler;

    ParseThread(ParseResultHandler parseresulthandler)
    {
        handler = parseresulthandler;
    }

    @Override
    public final void run()
    {
        ViewerActivity viewerActivity=handler.activity;
        viewerActivity.parseDocument();
    }
}
