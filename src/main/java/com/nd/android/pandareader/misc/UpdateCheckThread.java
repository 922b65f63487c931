/*
 * Background half of checkUpdateWithWaiting. It queries the update service through
 * SoftUpdateChecker.fetchUpdateInfo and reports to a Handler with what codes: 0 for failure, 1 for
 * already latest, 2 with the url as obj, or 3 with a Bundle holding curVersionName and
 * lastVersionUrl. UpdatePromptHandler decodes these codes.
 */
package com.nd.android.pandareader.misc;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareaderlib.util.Logger;

final class UpdateCheckThread extends Thread
{

    private final BaseActivity activity;

    private final Handler handler;

    /**
     * The only constructor sets this to false, so a found url is always sent as what 3, which
     * starts the download instead of the prompt.
     */
    private final boolean directPrompt;

    UpdateCheckThread(Handler updatePromptHandler, BaseActivity activity)
    {
        this.handler = updatePromptHandler;
        this.directPrompt = false;
        this.activity = activity;
    }

    /**
     * 检查更新并把结果发给handler
     */
    @Override
    public final void run()
    {
        String curVersionName = null;
        UpdateResult result = null;
        try
        {
            try
            {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                curVersionName = pi.versionName;
                result = SoftUpdateChecker.fetchUpdateInfo(activity, curVersionName);
            }
            catch (Exception e)
            {
                // A logged exception leaves result null, which falls through to the failure
                // message below.
                Logger.error(e);
            }
        }
        catch (Throwable e)
        {
            // Throwables that escape the inner catch still send a failure message, so the waiting
            // view gets hidden.
            this.handler.sendEmptyMessage(0);
            return;
        }
        if (result != null && result.state != 1)
        {
            String lastVersionUrl = result.url;
            if (lastVersionUrl == null)
            {
                this.handler.sendEmptyMessage(1);
            }
            else
            {
                if (this.directPrompt)
                {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = lastVersionUrl;
                    this.handler.sendMessage(msg);
                }
                else if (lastVersionUrl != null)
                {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle b = new Bundle();
                    // The current version name travels with the url so the handler can show its
                    // offline-mode notice.
                    b.putString("curVersionName", curVersionName);
                    b.putString("lastVersionUrl", lastVersionUrl);
                    msg.obj = b;
                    this.handler.sendMessage(msg);
                }
            }
        }
        else
        {
            this.handler.sendEmptyMessage(0);
        }
    }
}
