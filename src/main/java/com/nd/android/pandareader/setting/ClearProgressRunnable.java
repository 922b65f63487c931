/*
 * Shows one percentage in the clear screen's progress bar and its label; for example, 42 sets the
 * bar to 42 and the text to "42%". It changes views, so it has to run on the thread that owns
 * them.
 */
package com.nd.android.pandareader.setting;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

final class ClearProgressRunnable
    implements Runnable
{

    ClearProgressRunnable(ClearCacheCallback clearcachecallback, int i)
    {
        owner = clearcachecallback;
        progress = i;
    }

    private final ClearCacheCallback owner;
	private final int progress;
    @Override
    public final void run()
    {
        ((ProgressBar)owner.activity.findViewById(R.id.pgb_clear)).setProgress(progress);
        ((TextView)owner.activity.findViewById(R.id.tv_clear_pg)).setText((new StringBuilder(String.valueOf(Integer.toString(progress)))).append("%").toString());
    }
}
