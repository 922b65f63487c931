/*
 * Runs the download step after a purchase query in the background and reports the outcome to a
 * PurchaseCallback on the UI thread. onPreExecute must run first, because it copies the entity's
 * title and type into fields and picks a temporary zip path named from the current time, and
 * doInBackground reads all of these. For type 6 entities the zip is fetched to that path, unzipped
 * into saveDirectory and then deleted. For other types each download URL is handed to the callback
 * directly. onPostExecute passes the final ResultMessage to callback.onResult.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

/**
 * Params must be ResultMessage instances, and only those with code 0 or 5 are processed.
 */
public final class PaymentDownloadTask extends AsyncTask {
	private Activity activity;
    private PaymentEntity entity;
    
    /**
     * Copied from the entity in onPreExecute; the value 6 selects the download-and-unzip branch.
     */
    private int entityType;
    private String entityTitle;
    
	private PurchaseCallback callback;
	private String saveDirectory;
	
	/**
	 * Every type 6 entry in one run shares this path, since it is fixed once before the loop; e.g.
	 * a current time of 123456 ms gives 123456.zip under the resolved temp/ folder.
	 */
	private String tempPath;
	
    PaymentDownloadTask(Activity activity, PaymentEntity entity, String saveDirectory, PurchaseCallback callback) {
        this.activity = activity;
        this.entity = entity;
        this.saveDirectory = saveDirectory;
        this.callback = callback;
    }
    
	@Override
	protected final Object doInBackground(Object... params) {
        // The returned result comes from the last type 6 entry processed. For other types it stays
        // -90 and the URL goes to callback.onDownloadReady, which is called on the background thread.
        ResultMessage resultMessage = new ResultMessage(-90);

        // The cast holds only when the task was executed with a ResultMessage array.
        ResultMessage[] resultMessages = (ResultMessage[]) params;
        if (resultMessages != null && resultMessages.length > 0) {
	        String downloadUrl;
	        
			for (ResultMessage qResult : resultMessages) {
				if (qResult.getCode() == 0
						|| qResult.getCode() == 5) {
				    downloadUrl = qResult.getDownloadUrl();
				    
			        // 类型6先下载zip再解压，其他类型直接通知回调
			        switch (entityType) {
			            case 6:
			                // 下载文件到临时目录
			                resultMessage = DownloadManager.getInstance(DownloadType.get).download(downloadUrl, tempPath);
			                
			                // A null or failed download result is replaced by -9, so the caller
			                // never sees the download manager's own failure code.
			                if (resultMessage != null && resultMessage.getCode() == 0) {
				                // 解压下载的临时文件
			                    resultMessage = ArchiveUtils.unzip(tempPath, saveDirectory, entityTitle);
			                    
			                    // 删除缓存文件
			                    if (resultMessage.getCode() == 0) {
				                    // The temp zip is removed only after a successful unzip; a
				                    // failed unzip leaves it on disk.
				                    File tempFile = new File(tempPath);
				                    
				                    if (tempFile.exists()) {
				                        tempFile.delete();
				                    }
			                    }
			                } else {
				                resultMessage = new ResultMessage(-9);
			                }
			                break;
			            default:
			            	if (callback != null) {
			            		callback.onDownloadReady(downloadUrl, entityTitle, entityType);
			            	}
			            	break;
			        }
				}
			}
        }
        
		return resultMessage;
	}
	
    @Override
    protected final void onPostExecute(Object result) {
        ResultMessage resultMessage = (ResultMessage) result;
        
        super.onPostExecute(resultMessage);

        if (callback != null) {
        	callback.onResult(resultMessage);
        }
    }
	
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        
		// 如果下载目录为空，默认为download/
        saveDirectory = TextUtils.isEmpty(saveDirectory) ? "download/" : saveDirectory;
        
        // Reading the entity here, before the background work starts, fixes the title and type for
        // the whole run.
        entityTitle = entity.getTitle();
        entityType = entity.getType();
        
        // 获取解压图书的临时文件目录
        String tempDir = BookFileUtils.resolvePath("temp/");
        
        // 图书的临时名称取当前时间
        String tempFileName = System.currentTimeMillis() + ".zip";
        tempPath = tempDir + tempFileName;
    }
}
