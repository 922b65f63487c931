/*
 * Routes URLs and fixed commands to NdAction handlers. URLs that ActionParser.parse recognizes go
 * to handleAction, which uses the shared static sessionTimer and currentAction to drop a repeat of
 * the same action within 2 seconds; ResetTimerTask clears both when that window ends. Other URLs
 * go to handleUrlLocal, which acts on "about:blank?do" commands (send an SMS or finish the
 * activity) and on SMS recharge pages, which send an SMS and may start the ReloadLoopRunnable
 * polling loop. The static helpers build an ActionParser with a fixed action name and return the
 * handler's result code, or -1 when it throws.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.DeviceUtil;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.Timer;

public final class NdActionRouter {
	/**
	 * Shared by every router; non-null while the 2 s repeat-guard window of the last started
	 * action is open.
	 */
	private static Timer sessionTimer;
	/**
	 * Last action started by handleAction; ResetTimerTask sets it back to null when the window
	 * closes.
	 */
	static ActionParser currentAction;
	/**
	 * Loop condition of ReloadLoopRunnable; once cleared by disableActions, any polling loop ends
	 * and new ones exit at once until enableActions.
	 */
	static boolean enabled = true;
	private Activity activity;

	/**
	 * Incremented by ReloadLoopRunnable on each poll; the loop gives up once it has reached 5.
	 */
	int reloadCount = 0;

	private NdActionRouter(Activity activity) {
		this.activity = activity;
	}

	public final Activity getActivity() {
		return activity;
	}

	public static NdActionRouter forActivity(Activity activity) {
		return new NdActionRouter(activity);
	}

	public static int openFavorite(Activity activity) {
		int resultCode = -1;
		try {
			ActionParser action = new ActionParser(null);
			action.setActionName("favorite");
			resultCode = NdAction.create(activity, "favorite").execute(action);
		} catch (Throwable e) {
			Logger.error(e);
		}
		return resultCode;
	}

	public static int share(Activity activity) {
		int result = -1;
		try {
			ActionParser action = new ActionParser(null);
			action.setActionName("share");
			action.setMode("1");
			result = NdAction.create(activity, "share").execute(action);
		} catch (Throwable e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * Always uses the "download" handler, whatever action name the parser carries.
	 */
	public static int dispatch(Activity activity, ActionParser action) {
		int result = -1;
		try {
			result = NdAction.create(activity, "download").execute(action);
		} catch (Throwable e) {
			Logger.error(e);
		}
		return result;
	}

	public static int rechargePandaCoin(Activity activity) {
		int result = -1;
		try {
			ActionParser action = new ActionParser(null);
			action.setActionName("rechargepandacoin");
			result = NdAction.create(activity, "rechargepandacoin").execute(action);
		} catch (Throwable e) {
			Logger.error(e);
		}
		return result;
	}

	public static void disableActions() {
		enabled = false;
	}

	public static void enableActions() {
		enabled = true;
	}

	/**
	 * Searches a lowercased copy, so key must be given in lowercase, but cuts the value from the
	 * original url and trims it. Because keys include a leading '&', a parameter right after '?'
	 * is not found. Example: "x?a=1&SpNo=12&text=hi" with "&spno=" gives "12"; a missing key gives
	 * "".
	 */
	private static String extractParam(String url, String key) {
		String vName = key;
		String urlTmp = url.toLowerCase();
		int start = urlTmp.indexOf(vName);
		String ret = "";
		if (start >= 0) {
			int end = urlTmp.indexOf("&", start + vName.length());
			if (end < 0 || end <= start) {
				ret = url.substring(start + vName.length()).trim();
			} else {
				ret = url.substring(start + vName.length(), end).trim();
			}
		}
		return ret;
	}

	/**
	 * Builds and runs the download request directly, skipping NdAction.create and the repeat guard
	 * in handleAction.
	 */
	public static void startDownload(Activity activity, DownloadData data) {
		if (data == null) {
			throw new NullPointerException("DownloadData is null");
		}
		String name = data.getName();
		String url = data.getUrl();
		int type = data.getType();
		NdAction action = new DownloadNdAction();
		action.setActivity(activity);
		action.execute(DownloadNdAction.buildRequest(url, name, type, data.getBookId(), 0));
	}

	public final void openInfoBrowser(String sessionId) {
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("CODE_ON_CALLBACK", true);
		String url = buildRechargeUrl(sessionId);
		intent.putExtra("code_visit_url", url);
		activity.startActivity(intent);
	}

	private static int sendPaySms(Activity activity, String spno, String text) {
		ActionParser parser = new ActionParser(null);
		parser.setActionName("paysmssend");
		parser.setParam("phone", spno);
		parser.setParam("conent", text);
		NdAction action = new PaySmsSendNdAction();
		action.setActivity(activity);
		return action.execute(parser);
	}

	/**
	 * Returns true when the URL was handled. The fallback callback is asked only when neither path
	 * handled it and a WebView is given, so handleUrl, which passes null, never reaches it.
	 */
	public final boolean onUrlLoad(WebView webView, String url,
			ActionFallback callback, NdActionHandler actionHandler,
			boolean showWaitBar) {
		boolean copy;
		Logger.debug(url);
		ActionParser action = ActionParser.parse(url);
		if (action != null) {
			copy = handleAction(webView, action, actionHandler, showWaitBar);
		} else {
			copy = handleUrlLocal(webView, url);
		}
		if ((!copy) && webView != null && callback != null) {
			copy = callback.handle(url);
		}
		return copy;
	}

	/**
	 * Prefixes are matched case-insensitively on a trimmed lowercase copy, while parameter values
	 * come from the original url. Any recharge-SMS page counts as handled, even when no SMS is
	 * sent.
	 */
	private boolean handleUrlLocal(WebView webView, String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)) {
			String urlTmp = url.toLowerCase().trim();
			if (urlTmp.startsWith("about:blank?do")) {
				if (urlTmp.contains("smssend")) {
					urlTmp.substring(urlTmp.indexOf("?") + 1);
					// Values are URL-decoded after extraction, since extractParam returns them
					// raw.
					String spno = extractParam(url, "&spno=");
					spno = CommonUtils.urlDecode(spno);
					String text = extractParam(url, "&text=");
					text = CommonUtils.urlDecode(text);
					sendPaySms(activity, spno, text);
				} else if (urlTmp.contains("backtoclient")) {
					activity.finish();
				} else {
					return false;
				}
			} else if (urlTmp.contains("app_rechargesms.aspx?")) {
				String hasphone = extractParam(url, "&hasphone=");
				// Only "0" sends the SMS; any other value, including a missing one (""), still
				// returns true.
				if ("0".equals(hasphone)) {
					String smsmodem = extractParam(url, "&smsmodem=");
					smsmodem = CommonUtils.urlDecode(smsmodem);
					int ret1 = sendPaySms(activity, smsmodem, "");// no
																	// text
																	// field
					if (webView != null) {
						// The page reloads whatever the SMS result was.
						webView.reload();
					}
					// A result of 0 from the send handler starts the 5 s polling loop under a Wait
					// dialog.
					if (ret1 == 0) {
						ReloadLoopRunnable loopTask = new ReloadLoopRunnable(
								this, webView);
						Wait.show(activity, loopTask);
					}
				}
			} else {
				return false;
			}
			return true;
		}
		return ret;
	}

	/**
	 * Clearing the reference as well as cancelling lets handleAction accept the next action
	 * immediately.
	 */
	public static void cancelTimer() {
		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer = null;
		}
	}

	public final boolean handleUrl(String url, boolean showWaitBar) {
		return onUrlLoad(null, url, null, null, showWaitBar);
	}

	/**
	 * Like handleUrl, but tags the parsed action with a type and never consults a fallback
	 * callback.
	 */
	public final boolean handleUrlWithType(String url, int type) {
		Logger.debug(url);
		ActionParser action = ActionParser.parse(url);
		if (action != null) {
			action.setType(type);
			return handleAction(null, action, null, false);
		} else {
			return this.handleUrlLocal(null, url);
		}
	}

	private boolean dispatchAction(ActionParser action) {
		return handleAction(null, action, null, false);
	}

	public final boolean handleFavoriteTopic(FavoriteRecord book) {
		String url = book.getActionUrl();
		Logger.debug(url);
		ActionParser action = ActionParser.parse(url);
		if (action != null) {
			action.setFavoriteRecord(book);
			action.setFavoriteType(0);
			return dispatchAction(action);
		} else {
			return false;
		}
	}

	public final boolean handleFavoriteNote(FavoriteNoteItem book) {
		String url = book.getUrl();
		Logger.debug(url);
		ActionParser action = ActionParser.parse(url);
		if (action != null) {
			action.setFavoriteNote(book);
			action.setFavoriteType(2);
			return dispatchAction(action);
		} else {
			return false;
		}
	}

	public final boolean handleFavoriteBook(BookMark book) {
		String url = book.getUrl();
		Logger.debug(url);
		ActionParser action = ActionParser.parse(url);
		if (action != null) {
			action.setBookMark(book);
			action.setFavoriteType(1);
			return dispatchAction(action);
		} else {
			return false;
		}
	}

	/**
	 * Repeat guard: while the timer is set, an action that equals currentAction and has the same
	 * request id returns true without running. Otherwise it becomes currentAction, a fresh 2 s
	 * timer starts, and the result is true only when the handler's process returns 0. A null
	 * handler or a throw gives false, but the timer stays armed.
	 */
	private boolean handleAction(WebView webView, ActionParser action,
			NdActionHandler actionHandler, boolean showWaitBar) {
		if (sessionTimer == null || currentAction == null
				|| !currentAction.equals(action)
				|| currentAction.getRequestId() != action.getRequestId()) {// prevent user from
													// clicking two times
			currentAction = action;
			cancelTimer();
			sessionTimer = new Timer();
			sessionTimer
					.schedule(new ResetTimerTask(this), 2000L);
			try {
				NdAction ndAction = NdAction.create(activity, action.getActionName());
				if (ndAction != null) {
					int resultCode = ndAction.process(webView, action, actionHandler,
							showWaitBar);
					if (resultCode == 0) {
						return true;
					}
				}
			} catch (Throwable e) {
				Logger.error(e);
			}
			return false;
		}
		return true;
	}

	/**
	 * HasSimCard is "1" only when the SIM is ready and a subscriber id is available. Example:
	 * session "abc" with a ready SIM gives RECHARGE_URL + "SessionId=abc&HasSimCard=1", so
	 * RECHARGE_URL must already end with '?' or '&'.
	 */
	public final String buildRechargeUrl(String sessionId) {
		String sCard;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
				&& DeviceUtil.getSubscriberId2() != null) {
			sCard = "1";
		} else {
			sCard = "0";
		}
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(AppConfig.RECHARGE_URL).append("SessionId=").append(sessionId)
				.append("&HasSimCard=").append(sCard);
		String url = strBuilder.toString();
		// the session id is left out of the log
		Logger.debug("$$  ndRechargeUrl: " + AppConfig.RECHARGE_URL);
		return url;
	}
}
