/*
 * Loads sign detail data in the background and posts it to signHandler as what 1200 with the data
 * as obj. onPreExecute runs first on the UI thread, resets the sign index and clears
 * signDetailData. Because of that, an offline or failed load posts null instead of earlier data.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.AsyncTask;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.netprotocol.NdDataHelper;

final class SignDetailTask
    extends AsyncTask<Object, Integer, Object>
{

    SignDetailTask( ReadPanelController controller )
    {
        this.controller = controller;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask.doInBackground
     */
    protected final Object doInBackground( Object... params )
    {
        if ( DownloadManager.isNetworkAvailable() )
        {
            controller.signDetailData = NdDataHelper.getSignDetailData();
        }
        
        // Offline, the field stays null from onPreExecute and the result is false; onPostExecute
        // sends the field itself, not this flag.
        if ( controller.signDetailData != null)
        {
            return Boolean.valueOf(true);
        }
        
        return Boolean.valueOf(false);
    }

    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Boolean) obj);
        controller.signHandler.sendMessage( controller.signHandler.obtainMessage( 1200, controller.signDetailData));
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        controller.resetSignIndex();
        controller.signDetailData = null;
    }
    
    private final ReadPanelController controller;
}
