/*
 * Downloads one recommended app package in the background. onStart reads the download URL extra,
 * derives a file name and shows a progress notification. It then hands the transfer to
 * DownloadManager with a SoftwareDownloadCallback. The callback posts the outcome to handler,
 * whose DownloadHandler reads savePath and notificationManager to start installation or report
 * failure, then stops the service.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 软件下载服务
 */
public class SoftwareCommendService extends Service {
	
	
	private String downloadUrl = null;
	String savePath = null;
	private String fileName = null;
	
	Handler handler= new DownloadHandler(this); 
	NotificationManager notificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no URL, so nothing is started.
		if (intent == null) {
			return;
		}
		
		downloadUrl = intent.getStringExtra("downloadurl");
		fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		fileName = fileName.substring(fileName.indexOf("f_id=") + 5);
		fileName += ".apk";
		savePath = DownloadManager.resolvePath("/download/" + fileName);
		String tickerText = this.getString(R.string.software_download_label, fileName);
		Notification notification = new Notification(R.drawable.download,tickerText, System.currentTimeMillis());
		
		// 点击通知时打开下载等待界面
		Intent notificationIntent = new Intent(this,SoftwareCommendLoadingDialog.class);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(this, getText(R.string.download), tickerText, contentIntent);
		
		notificationManager.notify(R.string.download, notification);
		

		SoftwareDownloadCallback dc = new SoftwareDownloadCallback(SoftwareCommendService.this);
		DownloadManager dm = DownloadManager.getInstance(DownloadType.get);
		dm.download(downloadUrl, savePath, dc);
	}
}
