package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * "reload": a web view tagged with URL_ACTION_RELOAD under TAG_KEY (the network error page) lets
 * its owner load the real content again through the handler's listener; any other view reloads
 * its page.
 */
public class ReloadNdAction extends NdAction
{
	public static final int TAG_KEY = R.id.tag_reload_action;

	public static final String URL_ACTION_RELOAD = "ndaction:reload()";

	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		if (view != null && URL_ACTION_RELOAD.equals(view.getTag(TAG_KEY)))
		{
			if (hander != null)
			{
				hander.sendEmptyMessage(3101);
			}
		}
		else if (view != null)
		{
			view.reload();
		}
		return 0;
	}

	@Override
	public final String getName()
	{
		return "reload";
	}
}
