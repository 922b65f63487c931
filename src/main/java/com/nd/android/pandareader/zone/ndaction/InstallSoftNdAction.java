/*
 * Starts a download of an Android package named by the link into the download folder, then hands
 * the saved file to the system installer. Both action paths call install, which checks the
 * parameters and starts the download, and the callbacks post their work to the main looper, which
 * runs the error toast and the installer.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * "installsoft(name,url)": downloads the package into the download folder and hands it to the
 * system installer when it is complete.
 */
public class InstallSoftNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		return install(parser);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		return install(parser);
	}

	/**
	 * Returns -1 without a URL, 0 once the download has started.
	 */
	int install(ActionParser parser)
	{
		String url = parser.getParam("software_url");
		if (TextUtils.isEmpty(url))
		{
			return -1;
		}
		String name = parser.getParam("software_name");
		if (TextUtils.isEmpty(name))
		{
			// A nameless link gets the current millisecond time as its file name.
			name = Long.toString(System.currentTimeMillis());
		}
		// The check ignores case, so "Game.APK" is kept as it is and "game" becomes "game.apk".
		if (!name.toLowerCase().endsWith(".apk"))
		{
			name = name + ".apk";
		}
		final Activity activity = getActivity();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		ToastUtil.show(activity.getString(R.string.software_download_label, name));
		DownloadManager.getInstance(DownloadType.get).download(url, "/download/" + name, new DownloadCallback()
		{
			@Override
			public void onError(int code, Exception ex)
			{
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						ToastUtil.show(R.string.download_fail);
					}
				});
			}

			@Override
			public void onComplete(final Object result, String resultUrl)
			{
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The result is taken to be the saved file's path, since the cast fails on
						// anything but a String.
						intent.setDataAndType(Uri.fromFile(new File((String) result)),
								"application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				});
			}
		});
		// This returns as soon as the download is queued, before any error or completion arrives.
		return 0;
	}

	@Override
	public final String getName()
	{
		return "installsoft";
	}
}
