/*
 * Static hub for chapter batch downloads, shared by the download tasks and the UI. It keeps one
 * current downloader in task, a progress map and a batch-purchase mode read lazily from the
 * "SYSTEM_SETTING" preferences. Tasks fill the progress map through putProgress, removeProgress
 * and setTotal, and clear it when they finish. Paid-chapter requests are built by
 * buildBookListHtml, wrapped by wrapXml and gzipped by compressToBytes. dispatchMessage turns
 * failed payment results into login, recharge or message prompts, and because all state is static
 * every caller sees the same task and progress.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.payment.PaymentDialogBuilder;
import com.nd.android.pandareader.payment.PaymentUtils;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class BatchDownloadManager
{
    /**
     * Cached batch-purchase setting. 0 means not yet read, so the next isBatchAllowed or
     * isBatchPurchaseOn reads it from the preferences; setBatchPurchase stores -1 for allowed and
     * 1 for not allowed.
     */
    private static int batchPurchaseMode = 0;
    /**
     * The single current chapter downloader seen by every caller; volatile so a write from one
     * thread is visible to the others.
     */
    private static volatile ChapterDownloader task;
    /**
     * Raw map from string keys to Integer percentages: "total" holds the overall percent, and
     * other keys are per-chapter keys from buildKey or book identifiers passed by callers.
     */
    private static HashMap progressMap = new HashMap();

    // Pages hold 20 chapters each.
    public static int pageOffset(int startIndex, int page){
        // Example: startIndex 5 and page 3 give 2*20+5 = 45.
        return (page - 1) * 20 + startIndex;
    }

    /**
     * Returns the first "freetype=..." pair of the action's URL, or "" when there is none. If
     * ActionParser can read sourceUrl, its extracted URL is searched instead of the raw string.
     * Example: "...?id=7&freetype=2&x=1" gives "freetype=2".
     */
    public static String extractFreeTypeParam(String sourceUrl){
        ActionParser parser = ActionParser.parse(sourceUrl, null);
        String result = "";
        if(parser != null)
            sourceUrl = parser.getUrl();

        if(TextUtils.isEmpty(sourceUrl)) return result;

        if(sourceUrl.contains("freetype=")){
            // Cutting at the first occurrence makes the first split segment the pair itself, so
            // the loop normally returns on its first pass.
            String param = sourceUrl.substring(sourceUrl.indexOf("freetype="));
            String[] params = null;
            if(!TextUtils.isEmpty(param))
                params = TextUtils.split(param, "&");
            if(params != null && params.length > 0)
                for(String str : params)
                    if(!TextUtils.isEmpty(str) && str.toLowerCase().startsWith("freetype="))
                        return str;
        }

        return result;
    }

    /**
     * Only code -12 with a numeric state code acts. State 4 clears the user and bookshelf and
     * opens login with request code 4500, state 10 shows a recharge dialog whose skip button runs
     * callback, and any other state is shown through PaymentUtils. A null activity or message,
     * other codes and a non-numeric state do nothing.
     */
    public static void dispatchMessage(Activity activity, ResultMessage message, CompletionCallback callback){
        if(activity == null || message == null)
            return;
        int code = message.getCode();
        Logger.debug((new StringBuilder()).append("$$  >>>: dispatchMessage:").append(code).toString());
        switch (code){
			default:
				break;
			case -12:
				String value = message.getStateCode();
                if(StringChecker.isNumeric(value)){
                    switch (Integer.parseInt(value))
                    {
					case 4:
                        SessionManager.setUser(null, null);
                        SessionManager.setBookshelf(null);
                        Intent intent = new Intent(activity, UserLoginActivity.class);
                        activity.startActivityForResult(intent, 4500);
                        Logger.debug("$$  >>>: UserLoginActivityUserLoinActivityUserLoginActivity:");
						break;
					case 10:
                        PaymentDialogBuilder builder = new PaymentDialogBuilder(activity);
                        builder.setPositiveButton(R.string.recharge_now, new SessionSwitchListener(activity));
                        // The skip path marks recharge and payment as declined before calling
                        // callback.onComplete.
                        builder.setCancelButton(new SkipPaymentListener(callback));
                        builder.buildDialog(message, R.string.recharge_none).show();
                        break;
					default:
                        PaymentUtils.showResultMessage(message);
                        break;
                    }
                }
				break;
        }
    }

    public static ChapterDownloader getTask(){
        return task;
    }

    /**
     * Returns -1 for an unknown key so callers can tell "no entry" apart from 0 percent.
     */
    public static int getProgress(String bookDirName){
        if(progressMap != null && progressMap.containsKey(bookDirName))
            return ((Integer)progressMap.get(bookDirName)).intValue();
        else
            return -1;
    }
    
    /**
     * Overall percent written by setTotal; 0 when unset, including after clearProgress.
     */
    public static int getTotal(){
        if(progressMap != null && progressMap.containsKey("total"))
            return ((Integer)progressMap.get("total")).intValue();
        else
            return 0;
    }

    /**
     * Appends "<i>url</i>" for paid chapters only, skipping nulls and free ones; wrapXml then
     * turns this into the request body. Example: paid urls a and b give "<i>a</i><i>b</i>". A null
     * or empty list gives "".
     */
    public static String buildBookListHtml(List bookList){
        StringBuilder builder = new StringBuilder();
        if(bookList == null || bookList.isEmpty()) return builder.toString();
        
        for(ChapterItemData data : (List<ChapterItemData>) bookList){
            if(data != null && data.isPaid())
                builder.append(String.format("<i>%s</i>", new Object[]{
                    data.getUrl()
                }));
        }

        return builder.toString();
    }

    public static String buildChapterHtml(ChapterItemData data){
        StringBuilder builder = new StringBuilder();
        if(data != null)
            builder.append(String.format("<i>%s</i>", new Object[]{
                data.getUrl()
            }));
        return builder.toString();
    }

    /**
     * Per-chapter progress key "url_cachePath", which tasks remove when the chapter finishes.
     * Example: "c1" and "/b/1" give "c1_/b/1".
     */
    public static String buildKey(String url, String cachePath){
        return String.format("%1$s_%2$s", new Object[]{
            url, cachePath
        });
    }

    /**
     * A non-empty bookName replaces bookId as the folder name under /download/. Returns true when
     * DownloadFileFilter accepts any entry; a missing folder makes listFiles return null, which
     * gives false.
     */
    public static boolean hasDownloadedFiles(String bookId, String bookName, String cachePath){
        boolean result = false;
        if(!TextUtils.isEmpty(bookName)) bookId = bookName;
        if(TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(bookId)) return result;
        
        File cacheDir = new File(BookFileUtils.resolvePath((new StringBuilder()).append("/download/").append(FileDeleter.sanitizeName(bookId)).toString()));
        File files[] = cacheDir.listFiles(new DownloadFileFilter(cachePath));
        if(files != null && files.length > 0)
            result = true;
        return result;
    }

    public static boolean hasProgress(String bookId){
        return progressMap != null && progressMap.containsKey(bookId);
    }

    /**
     * True unless the stored mode is 1, so an unset preference counts as allowed. While the mode
     * stays 0, every call reads the preferences again.
     */
    public static boolean isBatchAllowed(){
        if(batchPurchaseMode == 0)
            batchPurchaseMode = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0).getInt("batch_purchase", 0);
        boolean result = false;
        if(batchPurchaseMode == 1)
            result = false;
        else
            result = true;
        return result;
    }

    /**
     * True only when the mode is -1, which setBatchPurchase(true) stores; an unset preference
     * gives false here, unlike isBatchAllowed.
     */
    public static boolean isBatchPurchaseOn(){
        if(batchPurchaseMode == 0)
            batchPurchaseMode = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0).getInt("batch_purchase", 0);
        boolean result = false;
        if(batchPurchaseMode == -1)
            result = true;
        return result;
    }

    public static boolean isChapterQueued(ChapterItemData info){
        // Delegates to the current task's isNeeded; false when there is no task.
        return task != null ? task.isNeeded(info) : false;
    }

    public static boolean isFreeTaskRunning(){
        // The instanceof checks tell which kind of downloader holds the slot; each check also
        // requires the task to be alive.
        return isTaskRunning() && (task instanceof FreeChapterDownloadTask);
    }

    public static boolean isPaidTaskRunning(){
        return isTaskRunning() && (task instanceof PaidChapterDownloadTask);
    }

    public static boolean isSyncTaskRunning(){
        return isTaskRunning() && (task instanceof ChapterDownloader2);
    }

    public static boolean isTaskRunning(){
        return task != null && task.isAlive();
    }

    public static void putProgress(String bookId, int progress){
        if(progressMap != null)
            progressMap.put(bookId, Integer.valueOf(progress));
    }

    public static void removeProgress(String bookId){
        if(progressMap != null)
            progressMap.remove(bookId);
    }

    public static void clearProgress(){
        if(progressMap != null)
            progressMap.clear();
    }

    public static void setBatchPurchase(boolean isAllowed){
        // Stored in memory first so later reads skip the preferences; commit writes the value
        // synchronously.
        batchPurchaseMode = isAllowed ? -1 : 1;
        ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", 0).edit().putInt("batch_purchase", batchPurchaseMode).commit();
    }

    public static void setTask(ChapterDownloader downloader){
        task = downloader;
    }

    public static void setTaskCallback(DownloadListener callback){
        if(task != null)
            task.setListener(callback);
    }

    public static void setTaskFlag(boolean running){
        if(task != null)
            task.stop(running);
    }

    public static void setTaskSession(String path){
        if(task != null)
            task.markCompleted(path);
    }

    public static void setTotal(int progress){
        if(progressMap != null)
            progressMap.put("total", Integer.valueOf(progress));
    }

    public static void startTaskIfIdle(){
        // Starts the stored task only when its running flag is false; a null task is ignored.
        if(task == null || task.running){return;}
        task.start();
    }

    public static String wrapXml(String xml){
        if(TextUtils.isEmpty(xml))
            xml = "";
        // Null or empty input yields an empty <data></data> element.
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><data>%s</data>", new Object[] {
            xml
        });
    }

    /**
     * Gzips the UTF-8 text through a temp file and returns the file's bytes. Returns null for
     * empty text or when writing or reading fails. Every call uses the same temp file, so calls must not
     * overlap.
     */
    public static byte[] compressToBytes(String text){
        byte[] result = null;
        if(TextUtils.isEmpty(text)){
            return result;
        }
        String fileName = BookFileUtils.resolvePath("/temp/upload.zip");
        (new File(fileName)).delete();
        GZIPOutputStream outputStream = null;
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileName));
            outputStream = new GZIPOutputStream(bufferedOutputStream);
            outputStream.write(text.getBytes("utf-8"));
            outputStream.flush();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
        finally{
            try {
                if(outputStream != null){
                    // close writes the gzip trailer, so the file is read back only after it
                    // succeeds; a failing close returns null from the finally block.
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.warn(e);
                return null;
            }
        }

        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(fileName));
            ByteArrayOutputStream outputStream1 = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int num = buffer.length;
            int len = -1;
            while (true) {
                // Copies in 2048-byte chunks until read returns -1, then takes the collected bytes
                // as the result; a read error leaves result null.
                len = bufferedInputStream.read(buffer, 0, num);
                if(len != -1)
                {
                    outputStream1.write(buffer, 0, len);
                } else {
                    outputStream1.flush();
                    result = outputStream1.toByteArray();
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        finally{
            try {
                if(bufferedInputStream != null){
                    bufferedInputStream.close();
                }
            } catch (Exception e) {
                Logger.warn(e);
            }
        }

        return result;
    }
}
