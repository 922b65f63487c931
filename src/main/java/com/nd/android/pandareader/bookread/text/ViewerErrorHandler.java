/*
 * Reports a fatal load error and closes the viewer. Codes -1, -2 and -3 show the unzip, EPUB and
 * CHM failure toasts. Every message, including unknown codes that show no toast, hides the waiting
 * indicator and finishes the activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

final class ViewerErrorHandler extends Handler
{
    final ViewerActivity activity;

    ViewerErrorHandler(ViewerActivity viewerActivity)
    {
        activity = viewerActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            break;

        case -1:
            Toast.makeText(activity, R.string.unzip_fail, Toast.LENGTH_LONG).show();
            break;

        case -2:
            Toast.makeText(activity, R.string.epub_parser_fail, Toast.LENGTH_LONG).show();
            break;

        case -3:
            Toast.makeText(activity, R.string.chm_parser_fail, Toast.LENGTH_LONG).show();
            break;
            
        }
        activity.hideWaiting();
        activity.finish();
    }
}
