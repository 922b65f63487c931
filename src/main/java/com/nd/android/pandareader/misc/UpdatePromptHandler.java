/*
 * Runs on the thread that built it and turns UpdateCheckThread's result codes into UI. It shows a
 * toast for failure or already-latest, a confirm dialog for a bare url, or starts a direct
 * download for a Bundle.
 */
package com.nd.android.pandareader.misc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.zone.ndaction.ActionParser;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareader.ApplicationInit;

/**
 * @description 提示升级
 * 
 */
final class UpdatePromptHandler extends Handler
{
    private final BaseActivity activity;

    UpdatePromptHandler(BaseActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        BaseActivity activity = this.activity;
        // Every message first hides the waiting view shown by checkUpdateWithWaiting, including
        // codes the switch does not handle.
        activity.hideWaiting();
        switch (msg.what)
        {
        case 1:
            ToastUtil.show(activity.getResources().getString(
                    R.string.softUpdate_label_alreadyLast,
                    activity.getString(R.string.version)));
            break;
        case 2:
            String lastVersionUrl = (String) msg.obj;
            Intent intent = new Intent(activity, ZineDialogActivity.class);
            intent.putExtra("dialogContent", activity.getResources().getString(
                    R.string.softUpdate_label_askForUpdate));
            intent.putExtra("lastVersionUrl", lastVersionUrl);
            // Unlike showUpdatePrompt, this starts the dialog without a request code, so no result
            // comes back here.
            activity.startActivity(intent);
            break;
        case 3:
            // The Bundle keys must match the ones UpdateCheckThread writes: curVersionName and
            // lastVersionUrl.
            Bundle b = (Bundle) msg.obj;
            String curVersionName = b.getString("curVersionName");
            lastVersionUrl = b.getString("lastVersionUrl");
            if (ApplicationInit.offlineMode)
            {
                ToastUtil.show(activity.getResources().getString(
                        R.string.magazine_download_label, curVersionName));
            }
            // Builds the same autoupgrade download as SoftUpdateChecker.startAutoUpdate, naming
            // the file after the url.
            ActionParser ap = new ActionParser(null);
            ap.setActionName("autoupgrade");
            String fileName = FileDeleter.getFileNameFromUrl(lastVersionUrl, "");
            ap.setParam("software_name", fileName);
            ap.setParam("software_url", lastVersionUrl);
            DownloadManager.startDownload(activity, ap, true);
            break;
        // Code 0 covers both a request that threw and a reply without a result code.
        case 0:
            ToastUtil.show(activity.getResources().getString(
                    R.string.softUpdate_label_UpdateFail));
        }
        super.handleMessage(msg);
    }

}
