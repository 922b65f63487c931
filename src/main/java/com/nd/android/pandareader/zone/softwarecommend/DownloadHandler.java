/*
 * Receives the download outcome that SoftwareDownloadCallback posts to the service's handler.
 * Message what 1 with payload 0 opens the saved package for installation, and any other payload
 * shows a failure toast. Both cases clear all notifications and then stop the service.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

final class DownloadHandler extends Handler{

	final SoftwareCommendService owner;

	DownloadHandler(SoftwareCommendService ssc)
	{
		owner=ssc;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int nState;
    	if ( msg.what== 1)
    	{
    		// The payload is an Integer: the callback posts 0 on completion and -9 on error.
    		nState=((Integer)msg.obj).intValue();
    		switch(nState)
    		{
    		case 0:
    			//安装软件
    			owner.notificationManager.cancelAll();
    			int resource_type=Intent.FLAG_ACTIVITY_NEW_TASK;
    			Uri uri = Uri.fromFile(new File(owner.savePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(resource_type);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                owner.startActivity(intent);
    			break;
    		default:
    			owner.notificationManager.cancelAll();
    			Toast.makeText(owner, R.string.download_fail, Toast.LENGTH_SHORT).show();
    			break;
    		}
    		// The service is stopped here after either outcome, so one started service handles one
    		// download.
    		owner.stopSelf();
    	}					
	}
}
