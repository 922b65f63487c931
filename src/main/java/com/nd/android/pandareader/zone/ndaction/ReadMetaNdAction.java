package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.store.MagazineStore;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * "readbook", "listenbook", "readcomic" and "readmag" with "(id[,section][,guid:bytes])": opens a
 * downloaded NDB book in its reader (text, comic or magazine) at the section. The id is the book
 * id the download was saved under, or the path of the file. The listen actions start the reader
 * reading aloud.
 */
public class ReadMetaNdAction extends NdAction
{
	private final String actionName;

	/** Set for the listen actions: the reader starts reading aloud. */
	boolean autoPlay;

	/** The book found by isReadable. */
	File bookFile;

	Handler progressHandler = new ReadMetaHandler(this);

	public ReadMetaNdAction(String actionName)
	{
		this.actionName = actionName;
		this.autoPlay = actionName != null && actionName.startsWith("listen");
	}

	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		new ReadMetaTask(this, parser, hander, false).execute();
		return 0;
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		new ReadMetaTask(this, parser, hander, refreshFlag).execute();
		return 0;
	}

	/**
	 * Runs off the main thread: finds the book's file and tells whether it is there.
	 */
	final boolean isReadable(ActionParser parser)
	{
		String id = parser.getUrl();
		this.bookFile = null;
		if (TextUtils.isEmpty(id))
		{
			return false;
		}
		File file = new File(id);
		if (!file.isFile())
		{
			String path = MagazineStore.getSavePath(getActivity(), DownloadData.getTypeByExtension("ndb"), id);
			file = TextUtils.isEmpty(path) ? null : new File(path);
		}
		this.bookFile = file;
		return file != null && file.isFile();
	}

	final void openBook(ActionParser parser)
	{
		new ReadMetaThread(this, parser).start();
	}

	/**
	 * The book is not on the device: the user is told it cannot be opened.
	 */
	final void handleFailure(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		ToastUtil.show(R.string.can_not_open_ndb);
	}

	final void showProgress()
	{
		Activity activity = getActivity();
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).showWaiting(0);
		}
	}

	final void hideProgress()
	{
		Activity activity = getActivity();
		if (activity instanceof BaseActivity)
		{
			((BaseActivity) activity).hideWaiting();
		}
	}

	@Override
	public final String getActionName()
	{
		return this.actionName;
	}
}
