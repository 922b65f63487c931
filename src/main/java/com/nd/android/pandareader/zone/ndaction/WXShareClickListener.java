/*
 * Item-click listener for a WXEntryNdAction share choice. It dismisses the dialog, then shares a
 * web page built from the action's res_type, book_id and url parameters. Item 0 shares to a
 * session and item 1 to the timeline; any other index only closes the dialog.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

import com.nd.android.pandareader.wxapi.WeixinShareHelper;

final class WXShareClickListener implements DialogInterface.OnClickListener
{
	final WXEntryNdAction wxEntryAction;
	private final ActionParser params;
	
	WXShareClickListener(final WXEntryNdAction wxAction, final ActionParser actionParams)
	{
		wxEntryAction = wxAction;
		params = actionParams;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		switch (which)
		{
		case 0:
			WeixinShareHelper.create(wxEntryAction.getActivity()).shareWebpageToSession(
					params.getParam("res_type"), 
					params.getParam("book_id"),
					params.getParam("url")
			);
			break;
		case 1:
			WeixinShareHelper.create(wxEntryAction.getActivity()).shareWebpageToTimeline(
					params.getParam("res_type"), 
					params.getParam("book_id"),
					params.getParam("url")
			);
			break;
		default:
			break;
		}
	}
	
}
