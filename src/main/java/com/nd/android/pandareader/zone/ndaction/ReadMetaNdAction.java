package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.zone.ndbzone.MagazineOnlineActivity;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;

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
	 * The book is not on the device: a page magazine, a text magazine or a comic is read online. A comic is named
	 * by its online id (the parameter, or its "id="/"bookid=" query) and goes through the
	 * dispatcher with its book key (type 202), the section being the 1-based chapter or "dir" for
	 * the chapter list. Otherwise the user is told it cannot be opened.
	 */
	final void handleFailure(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		// A page magazine ("readmag") is read online in the online magazine reader.
		if ("readmag".equals(actionName) && getActivity() != null
				&& MagazineOnlineActivity.openOnline(getActivity(), parser))
		{
			return;
		}
		// A text magazine ("readbook") is read online issue by issue.
		if ("readbook".equals(actionName) && getActivity() != null
				&& NdbType1OnlineActivity.openOnline(getActivity(), onlineId(parser), parser))
		{
			return;
		}
		long id = "readcomic".equals(actionName) ? onlineId(parser) : 0L;
		if (id > 0L && getActivity() != null)
		{
			Intent intent = new Intent(getActivity(), MagazineDispatchActivity.class);
			intent.putExtra("absolutePath", MagazineKeyParser.buildKey(202, id, ""));
			intent.putExtra("key_primeval_url", parser.toString());
			// A history entry's own link opens where the entry was left, not at the link's chapter.
			String section = parser.getFavoriteType() == 0 ? null : parser.getSection();
			if ("dir".equals(section))
			{
				intent.putExtra("showdir", true);
			}
			else if (!TextUtils.isEmpty(section) && TextUtils.isDigitsOnly(section) && section.length() < 9)
			{
				intent.putExtra("ndaction_chapter_index", String.valueOf(Math.max(0, Integer.parseInt(section) - 1)));
			}
			getActivity().startActivity(intent);
			return;
		}
		ToastUtil.show(R.string.can_not_open_ndb);
	}

	private static long onlineId(ActionParser parser)
	{
		String id = parser.getUrl();
		if (id != null && !TextUtils.isDigitsOnly(id))
		{
			id = null;
			for (String pair : parser.getQuery().split("&"))
			{
				String lower = pair.toLowerCase();
				if (id == null && (lower.startsWith("id=") || lower.startsWith("bookid=")))
				{
					id = pair.substring(pair.indexOf('=') + 1);
				}
			}
		}
		return TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id) || id.length() > 18 ? 0L : Long.parseLong(id);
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
