package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.launch.Launcher;

/**
 * Starts the upgrade through Launcher with a callback bound to this action.
 */
public class AutoUpGradeNdAction extends NdAction {

	@Override
	protected final int execute(WebView view, ActionParser parser,
			NdActionHandler hander) {
		super.execute(view, parser, hander);
		Launcher.launch(getActivity(), new AutoUpGradeCallback(this));
		return 0;
	}
	
	@Override
	protected final int executeWithoutView(ActionParser parser,
			NdActionHandler hander, boolean refreshFlag) {
		// The view-less path calls execute with a null view and a null handler.
		return execute(null, parser, null);
	}

	@Override
	public final String getName() {
		return "autoupgrade";
	}
}
