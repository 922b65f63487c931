package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

/**
 * One "ndaction:" command. create picks the class by action name; process runs it in a web view,
 * or without one when the view is null. Subclasses override execute (with a view), process (to
 * take over both paths) or executeWithoutView, and name themselves through getName or
 * getActionName. Results: 0 handled, -1 not handled.
 */
public abstract class NdAction {
	private Activity activity;

	/**
	 * Returns null for a name no action answers to.
	 */
	public static NdAction create(Activity activity, String name) {
		NdAction action = null;
		if (name == null) {
			return null;
		}
		if ("about".equals(name)) {
			action = new AboutNdAction();
		} else if ("add".equals(name)) {
			action = new AddNdAction();
		} else if ("__dynamic".equals(name)) {
			action = new DynamicNdAction();
		} else if ("autoupgrade".equals(name)) {
			action = new AutoUpGradeNdAction();
		} else if ("back".equals(name)) {
			action = new BackNdAction();
		} else if ("bookmark".equals(name)) {
			action = new BookMarkNdAction();
		} else if ("gethistory".equals(name)) {
			action = new GetHistoryNdAction();
		} else if ("collection".equals(name)) {
			action = new CollectionNdAction();
		} else if ("download".equals(name)) {
			action = new DownloadNdAction();
		} else if ("favorite".equals(name)) {
			action = new FavoriteNdAction();
		} else if ("feedback".equals(name)) {
			action = new FeedBackNdAction();
		} else if ("go".equals(name)) {
			action = new GoNdAction();
		} else if ("visit".equals(name)) {
			action = new VisitNdAction();
		} else if ("gobooksns".equals(name)) {
			action = new GoBookSnsNdAction();
		} else if ("gocomicsns".equals(name)) {
			action = new GoComicSnsNdAction();
		} else if ("gomagsns".equals(name)) {
			action = new GoMagSnsNdAction();
		} else if ("shareweixin".equals(name)) {
			action = new WXEntryNdAction();
		} else if ("readonline".equals(name)) {
			action = new ReadOnlineNdAction();
		} else if ("listenonline".equals(name)) {
			action = new ListenOnlineNdAction();
		} else if ("readbook".equals(name) || "listenbook".equals(name)
				|| "readcomic".equals(name) || "readmag".equals(name)) {
			action = new ReadMetaNdAction(name);
		} else if ("paypandacoin".equals(name)) {
			action = new PayPandaCoinNdAction();
		} else if ("rechargepandacoin".equals(name)) {
			action = new RechargePandaCoinNdAction();
		} else if ("paysmssend".equals(name)) {
			action = new PaySmsSendNdAction();
		} else if ("share".equals(name)) {
			action = new ShareNdAction();
		} else if ("installsoft".equals(name)) {
			action = new InstallSoftNdAction();
		} else if ("reload".equals(name)) {
			action = new ReloadNdAction();
		}
		if (action != null) {
			action.setActivity(activity);
		}
		return action;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final Activity getActivity() {
		return activity;
	}

	public String getName() {
		return null;
	}

	public String getActionName() {
		return getName();
	}

	/**
	 * Runs the action without a web view.
	 */
	public final int execute(ActionParser parser) {
		return process(null, parser, null, false);
	}

	/**
	 * A null view takes the view-less path, where refreshFlag is passed on.
	 */
	public final int process(WebView view, ActionParser parser, NdActionHandler handler, boolean refreshFlag) {
		if (view == null) {
			return executeWithoutView(parser, handler, refreshFlag);
		}
		return process(view, parser, handler);
	}

	protected int process(WebView view, ActionParser parser, NdActionHandler handler) {
		return execute(view, parser, handler);
	}

	protected int execute(WebView view, ActionParser parser, NdActionHandler handler) {
		return 0;
	}

	/**
	 * An action that has no view-less form answers -1 here.
	 */
	protected int executeWithoutView(ActionParser parser, NdActionHandler handler, boolean refreshFlag) {
		return -1;
	}

	/**
	 * Shares the page to WeChat; only the shareweixin action can.
	 */
	protected int shareWeixin(ActionParser parser, NdActionHandler handler, boolean isSessionContext) {
		return -1;
	}
}
