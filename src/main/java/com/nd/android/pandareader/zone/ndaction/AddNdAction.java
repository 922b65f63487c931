/*
 * Action "add" hands its work to a new DynamicNdAction bound to the same activity. With a view it
 * goes through that action's process. Without one, it calls execute with no view and no handler.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

public class AddNdAction
  extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler handler)
	{
		super.execute(view, parser, handler);  
		NdAction action = new DynamicNdAction();
		action.setActivity(getActivity());

		return action.process(view,parser, null, false);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		NdAction action = new DynamicNdAction();
		action.setActivity(getActivity());

		return action.execute(null, parser, null);
	}

	@Override
	public final String getName()
	{
		return "add";
	}
}
