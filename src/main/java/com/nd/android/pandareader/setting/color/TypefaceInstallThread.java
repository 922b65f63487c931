/*
 * Unpacks a finished font download on a background thread and reports the outcome through the
 * activity's handler. It first sends 1300 to show the waiting box, then unzips the archive into
 * fontDirPath under the download's name. Finally it sends 1200 with a message text, which makes
 * the handler show that text as a toast and reload the list.
 */
package com.nd.android.pandareader.setting.color;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;

final class TypefaceInstallThread extends Thread {
	
	TypefaceInstallThread(TypefaceActivity activity, DownloadData data) {
		this.activity = activity;
		downloadData = data;
	}

	private final TypefaceActivity activity;
	private final DownloadData downloadData;

	@Override
	public final void run() {
		try {
	    	activity.messageHandler.sendEmptyMessage(1300);
	    	// If the data is null or its file is missing, this default -90 result is kept and no
	    	// unzip runs.
	    	ResultMessage message = new ResultMessage(-90);
	    	if(downloadData != null && new File(downloadData.getPath()).exists()){
	    		message = ArchiveUtils.unzip(downloadData.getPath(), activity.fontDirPath, downloadData.getName());
	    	}
	    	String extractMessage = ApplicationInit.appContext.getString(R.string.download_fail);
	    	String resultText = null;
	    	if(message != null){
	    		resultText = message.getMessage();
	    		// Only code 0 switches the fallback text from download_fail to the success string
	    		// with the font name.
	    		if(message.getCode() == 0){
	    			extractMessage = ApplicationInit.appContext.getString(R.string.hite_download_typeface, downloadData.getName());
	    		}
	    	}
	    	// 结果自带的提示优先
	    	String text = TextUtils.isEmpty(resultText) ? extractMessage : resultText;
	    	activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(1200, text));
		} catch (Exception e) {
			Logger.error(e);
		}
	}

}
