/*
 * Starts a download of the held DownloadData when the user confirms a dialog. With a non-null
 * NdActionHandler, the data goes to it as message 3100 and nothing else happens. Otherwise the
 * action's file_extension parameter decides the route. A numeric 12 or 14 opens NewDownloadPanel
 * when the current activity is a TextViewerActivity. From any other activity it binds
 * DownloadManagerService with a DownloadManagerBindTask that queues the data. Any other value
 * opens DownloadPanel.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.NewDownloadPanel;
import com.nd.android.pandareader.misc.StringChecker;

final class DownloadClickListener implements DialogInterface.OnClickListener
{
	final DownloadNdAction downloadAction;
	private final NdActionHandler listener;
	private final DownloadData downloadData;
	private final ActionParser fileInfo;
	
	DownloadClickListener(
			final DownloadNdAction ndAction,
			final NdActionHandler l, 
			final DownloadData data, 
			final ActionParser params)
	{
		downloadAction = ndAction;
		listener = l;
		downloadData = data;
		fileInfo = params;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed before any branch runs, so every route below starts with it gone.
		dialog.dismiss();
		if (listener != null)
		{
			final Message message = new Message();
			message.what = 3100;
			message.obj = downloadData;
			listener.sendMessage(message);
		}
		else
		{
			// The isNumeric test comes first, so && keeps parseInt from ever seeing a non-numeric
			// string. For "12" the first comparison holds and this branch runs; for "7" or "abc"
			// control falls to DownloadPanel.
			if (StringChecker.isNumeric(fileInfo.getParam("file_extension"))
				&& (Integer.parseInt(fileInfo.getParam("file_extension")) == 12
					|| Integer.parseInt(fileInfo.getParam("file_extension")) == 14))
			{
				if (downloadAction.getActivity() != null && downloadAction.getActivity() instanceof TextViewerActivity)
				{
					Intent intent;
					
					intent = new Intent(downloadAction.getActivity(), NewDownloadPanel.class);
					// The extra requires DownloadData to be a Parcelable at run time, or the cast
					// throws ClassCastException.
					intent.putExtra("download_data", (Parcelable) downloadData);
					downloadAction.getActivity().startActivity(intent);
				}
				else
				{
					ServiceConnector.getInstance().bindService(
						downloadAction.getActivity().getApplicationContext(),
						DownloadManagerService.class,
						new DownloadManagerBindTask(this, downloadData));
				}
			}
			else
			{
				Intent intent;
				
				intent = new Intent(downloadAction.getActivity(), DownloadPanel.class);
				intent.putExtra("download_data", (Parcelable) downloadData);
				downloadAction.getActivity().startActivity(intent);
			}
		}
	}
	
}
