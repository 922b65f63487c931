/*
 * Performs the sign request in the background and posts controller.signData to signHandler as what
 * 1300. onPreExecute clears signData first, so a failed or offline run posts null instead of an
 * earlier result. When data did arrive, the current time is saved as the last sign time before the
 * message is sent.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.AsyncTask;

import com.nd.android.pandareader.download.DownloadManager;
import com.nd.netprotocol.NdDataHelper;

final class SignTask
    extends AsyncTask<Object, Integer, Object>
{

    SignTask( ReadPanelController controller )
    {
        this.controller = controller;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask.doInBackground
     */
    protected final Object doInBackground(Object... obj)
    {
        if ( DownloadManager.isNetworkAvailable() )
        {
            controller.signData = NdDataHelper.getSignData();
        }
        if ( controller.signData != null)
        {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    protected final void onPostExecute( Object obj )
    {
        super.onPostExecute((Boolean) obj);
        
        // The time is recorded only when signData arrived; an offline run leaves it null and skips
        // saving.
        if ( ((Boolean) obj).booleanValue() 
             || controller.signData !=null  )
        {
            NdDataHelper.setLastSignTime( System.currentTimeMillis());
        }
        
        controller.signHandler.sendMessage( controller.signHandler.obtainMessage(1300, controller.signData));
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();

        controller.signData = null;
    }
    
    private final ReadPanelController controller;
}
