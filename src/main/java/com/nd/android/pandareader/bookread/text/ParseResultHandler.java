/*
 * Handles the viewer's messages. Code 1 checks whether parsing has finished and closes the viewer
 * when the file is gone. Code 2 starts parsing on a ParseThread. Every other code is passed, with
 * its obj and data, to ViewerActivity.dispatchMessage.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;

final class ParseResultHandler extends Handler
{
    final ViewerActivity activity;

    private ParseResultHandler(ViewerActivity viewerActivity)
    {
        activity = viewerActivity;
    }


	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	ParseResultHandler(ViewerActivity activity, byte marker) {
		this (activity);
	}

	@Override
	public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
        	try
            {
                // When parsing is done, only the waiting indicator is hidden. When it is not done
                // and the file still exists, this message does nothing.
                if(activity.isParseDone())
                {
                    activity.hideWaiting();
                    break;
                }
                // An empty or missing file path closes the viewer with an error naming the file.
                if(TextUtils.isEmpty(activity.filePath) || !(new File(activity.filePath)).exists())
                {
                    activity.hideWaiting();
                    String text = String.format(activity.getString(R.string.parse_error), new Object[] {
                    	activity.fileName
                    });
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    activity.finish();
                    return;
                }
            }
            catch(Exception exception)
            {
                // An exception during the check also ends the viewer. Here the toast formats
                // filePath into the message, not fileName.
                Logger.error(exception);
                activity.hideWaiting();
                String text = String.format(activity.getString(R.string.parse_error), new Object[] {
                	activity.filePath
                });
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            break;
            
        case 2:
            (new ParseThread(this)).start();
            break;
            
        default:
            activity.dispatchMessage(message.what, message.obj, message.getData());
            break;
        }
    }
}
