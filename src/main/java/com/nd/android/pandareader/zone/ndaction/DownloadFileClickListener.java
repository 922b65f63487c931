/*
 * Handles the confirm click of a download dialog for the DownloadData it holds, and closes the
 * dialog first. A non-null NdActionHandler receives the data as message 3100, and the listener
 * stops there. Without one, the file_extension parameter decides the route. A numeric 12 or 14
 * opens NewDownloadPanel from a TextViewerActivity. From any other activity it binds
 * DownloadManagerService with a DownloadPanelBindTask that passes the data to addDownload. Every
 * other value, including a non-numeric one, opens DownloadPanel.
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

final class DownloadFileClickListener implements DialogInterface.OnClickListener
{
	final DownloadNdAction downloadAction;
	private final NdActionHandler listener;
	private final DownloadData downloadData;
	private final ActionParser fileInfo;
	
	DownloadFileClickListener(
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
			// The parameter is fetched and parsed again for each comparison, and the && guard
			// keeps parseInt away from non-numeric text. For "14" the first comparison fails, the
			// second holds, and this branch runs.
			if (StringChecker.isNumeric(fileInfo.getParam("file_extension"))
				&& (Integer.parseInt(fileInfo.getParam("file_extension")) == 12
					|| Integer.parseInt(fileInfo.getParam("file_extension")) == 14))
			{
				if (downloadAction.getActivity() != null && downloadAction.getActivity() instanceof TextViewerActivity)
				{
					Intent intent;
					
					intent = new Intent(downloadAction.getActivity(), NewDownloadPanel.class);
					intent.putExtra("download_data", (Parcelable) downloadData);
					downloadAction.getActivity().startActivity(intent);
				}
				else
				{
					ServiceConnector.getInstance().bindService(
						downloadAction.getActivity().getApplicationContext(),
						DownloadManagerService.class,
						new DownloadPanelBindTask(this, downloadData));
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
