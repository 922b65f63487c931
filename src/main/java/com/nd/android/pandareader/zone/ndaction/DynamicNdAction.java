/*
 * Fetches text from the parser's URL and acts on it. "msg:text$$action-url" stores a message and
 * an action. "msg:text" stores only a message, and text starting with "action" is taken as the
 * action. With no message, the action runs at once. Otherwise message 4501 goes to a handler on
 * the main looper. The result is 0 when content was fetched and -1 otherwise.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

public class DynamicNdAction extends NdAction
{
	WebView webView;
	String message = null;
	private String actionUrl = null;
	private Handler handler = new DynamicHandler(this, Looper.getMainLooper());
	private final static int MSG_PREFIX_LENGTH = "msg:".length();
	private final static int SEPARATOR_LENGTH = "$$".length();
	
	void runAction(WebView view)
	{
		try
		{
			// Parses actionUrl with the "action:" prefix and runs the named action through
			// process. Any error is logged rather than thrown.
			ActionParser ap = ActionParser.parse(actionUrl, "action:");
			if(ap != null)
			{
				NdAction nd = create(getActivity(), ap.getActionName());							
				if(nd != null)
				{
					nd.setActivity(getActivity());
					nd.process(view, ap, null, false);
				}
			}
		}
		catch (Throwable e)
		{
			Logger.error(e);
		}
	}
	
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler actionHandler)
	{
		int i = -1;
		super.execute(view, parser, actionHandler);
		webView = view;		
		String content = DownloadManager.getInstance(DownloadType.get).fetch(parser.getUrl(), -1);
		if(!TextUtils.isEmpty(content))
		{						
			if(content.startsWith("msg"))
			{
				int j = content.indexOf("$$");
				// Example: "msg:hi$$action:go" gives the message "hi" and the action "action:go".
				// A "$$" found before index 4 only shows msg_error.
				if(j < 0)
					message = content.substring(MSG_PREFIX_LENGTH);					
				else if(j < MSG_PREFIX_LENGTH)
					ToastUtil.show(R.string.msg_error);
				else
				{
					message = content.substring(MSG_PREFIX_LENGTH, j);
					actionUrl = content.substring(j + SEPARATOR_LENGTH);
				}
				
			}
			else if(content.startsWith("action"))
				actionUrl = content;
		
			if(TextUtils.isEmpty(message))
				runAction(view);
			else
				handler.sendEmptyMessage(4501);
			i=0;
		}
		return i;
	}

	@Override
	public final String getName()
	{
		return "__dynamic";
	}
}
