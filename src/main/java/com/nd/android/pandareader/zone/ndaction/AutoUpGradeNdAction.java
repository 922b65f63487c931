/*
 * Action "autoupgrade" branches on the software_url parameter. If present, the install action
 * handles the package and its result is returned. Otherwise the update launcher starts with a
 * callback and 0 is returned. The view-less entry calls execute with a null view and handler, so
 * both entries take the same branch.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.launch.Launcher;

public class AutoUpGradeNdAction extends NdAction {

	@Override
	protected final int execute(WebView view, ActionParser parser,
			NdActionHandler hander) {
		super.execute(view, parser, hander);
		// The update checker passes the package it found: it is downloaded and installed instead
		// of checking again.
		if (parser != null && !TextUtils.isEmpty(parser.getParam("software_url"))) {
			InstallSoftNdAction install = new InstallSoftNdAction();
			install.setActivity(getActivity());
			return install.install(parser);
		}
		Launcher.launch(getActivity(), new AutoUpGradeCallback(this));
		return 0;
	}
	
	@Override
	protected final int executeWithoutView(ActionParser parser,
			NdActionHandler hander, boolean refreshFlag) {
		return execute(null, parser, null);
	}

	@Override
	public final String getName() {
		return "autoupgrade";
	}
}
