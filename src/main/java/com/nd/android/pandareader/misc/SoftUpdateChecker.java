/*
 * Asks the update service whether a newer version exists and acts on the answer. fetchUpdateInfo
 * is the shared query: it returns state 1 when no usable reply came and 0 when the server
 * answered, and sets url only for a newer package. showUpdatePrompt and startAutoUpdate run the
 * query on the calling thread. checkUpdateWithWaiting instead shows a waiting view, hands the
 * query to UpdateCheckThread and sends its results to UpdatePromptHandler.
 */
package com.nd.android.pandareader.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.Logger;
import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SoftUpdateChecker
{

    public static void showUpdatePrompt(Activity activity)
    {
        UpdateResult result = null;
        try
        {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            String curVersionName = pi.versionName;
            // The network query runs on the caller's thread; any failure is only logged, and the
            // method returns without telling the user.
            result = fetchUpdateInfo(activity, curVersionName);

        }
        catch (SocketTimeoutException e)
        {
            Logger.error(e);
            return;
        }
        catch (IOException e)
        {
            Logger.error(e);
            return;
        }
        catch (Exception e)
        {
            Logger.error(e);
            return;
        }
        finally
        {
            if (result == null || result.state == 1)
            {
                return;
            }
        }
        if (result != null && result.state != 1)
        {
            final String lastVersionUrl = result.url;
            // A null url after a successful check means the app is up to date, and this path then
            // shows nothing.
            if (lastVersionUrl != null)
            {
                Intent intent = new Intent(activity, ZineDialogActivity.class);
                intent.putExtra("dialogContent", activity.getResources()
                        .getString(R.string.softUpdate_label_askForUpdate));
                intent.putExtra("lastVersionUrl", lastVersionUrl);
                // Request code 1 lets the calling activity react to the dialog's outcome in
                // onActivityResult.
                activity.startActivityForResult(intent, 1);
            }
        }
    }

    public static void checkUpdateWithWaiting(BaseActivity activity)
    {
        activity.showWaiting(0);
        // The handler is built on the calling thread, so its messages are handled on that thread's
        // looper; call this from the UI thread.
        UpdatePromptHandler updatePromptHandler = new UpdatePromptHandler(
                activity);
        UpdateCheckThread th = new UpdateCheckThread(updatePromptHandler,
                activity);
        th.start();
    }

    /**
     * 获取更新包service中的升级文件的url
     * 
     * @param context
     * @param curVersionName
     *            版本名
     * @return 升级相关数据
     * @throws IOException
     */
    static UpdateResult fetchUpdateInfo(Context context, String curVersionName)
            throws IOException
    {
        // An override version set in AccountManager replaces the installed name, so the server is
        // asked as if that version were installed.
        if (AccountManager.getInstance().isOverrideVersion())
        {
            curVersionName = AccountManager.getInstance().getOverrideVersion();
        }
        // Starts at 1 (check failed) and drops to 0 only once the reply carries a result code.
        int state = 1;
        String url = null;
        String param = "version=" + curVersionName;
        try
        {
            Document doc = DownloadManager.getInstance(DownloadType.get)
                    .getDocument(CommonUtils.buildUrl(context,
                            com.nd.android.pandareader.ServerUrls.server("http://version-service.example/index.ashx?mt=4&qt=1502&softid=1&fwversion=all&")
                                    + param));
            if (doc != null)
            {
                Element docE = doc.getDocumentElement();
                String resultCode = XmlUtils.getText(docE, "resultState/code");
                // 有返回码即视为检查成功，返回码为0时才有新版本地址
                if (!TextUtils.isEmpty(resultCode))
                {
                    state = 0;
                    // Example: code "0" yields state 0 with the file url; any other code yields
                    // state 0 with a null url, which callers read as already up to date.
                    if (resultCode.equals("0"))
                    {
                        url = XmlUtils.getText(docE, "data/filelist/file");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a parse error, reaches callers only as a bare IOException.
            throw new IOException();
        }
        return new UpdateResult(state, url);
    }

    /**
     * 检查更新并下载新版本
     * 
     * @param activity
     */
    public static void startAutoUpdate(Activity activity)
    {
        String curVersionName = null;
        UpdateResult result = null;
        try
        {
            // The inner catch logs Exceptions and leaves result null, which ends in the failure
            // toast below.
            try
            {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                curVersionName = pi.versionName;
                result = fetchUpdateInfo(activity, curVersionName);
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        catch (Throwable e)
        {
            ToastUtil.show(activity.getResources().getString(
                    R.string.softUpdate_label_UpdateFail));
            return;
        }
        if (result != null && result.state != 1)
        {
            String url = result.url;
            if (url == null)
            {
                ToastUtil.show(activity.getResources().getString(
                        R.string.softUpdate_label_alreadyLast,
                        activity.getString(R.string.version)));
                return;
            }
            // In offline mode a notice with the current version name is shown, but the download
            // still starts.
            if (ApplicationInit.offlineMode)
            {
                ToastUtil.show(activity.getResources().getString(
                        R.string.magazine_download_label, curVersionName));
            }
            // The download is described as an autoupgrade action whose params give the file name
            // taken from the url and the url itself, the same shape UpdatePromptHandler builds.
            ActionParser ap = new ActionParser(null);
            ap.setActionName("autoupgrade");
            String fileName = FileDeleter.getFileNameFromUrl(url, "");
            ap.setParam("software_name", fileName);
            ap.setParam("software_url", url);
            DownloadManager.startDownload(activity, ap, true);
        }
        else
        {
            ToastUtil.show(activity.getResources().getString(
                    R.string.softUpdate_label_UpdateFail));
            return;
        }
    }
}
