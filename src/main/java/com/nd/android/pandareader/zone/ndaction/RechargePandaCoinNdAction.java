package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CallbackStack;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

/**
 * "ndaction:rechargepandacoin(message)": recharging panda coins in the info browser. A message
 * is shown first and the recharge starts when the user agrees; without one it starts at once.
 * It needs a signed-in user and a valid session: a missing user is sent to the login screen, an
 * expired session is renewed through the account SDK (SessionChangeListener). When the recharge
 * page is left, the page the action came from is reloaded.
 */
public class RechargePandaCoinNdAction extends NdAction
{
	ActionParser actionParser;

	WebView webView;

	RechargeHandler handler;

	final DialogInterface.OnClickListener cancelListener = new RechargeCancelClickListener(this);

	@Override
	public final String getName()
	{
		return "rechargepandacoin";
	}

	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler actionHandler)
	{
		return begin(view, parser);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler actionHandler, boolean refreshFlag)
	{
		return begin(null, parser);
	}

	private int begin(WebView view, ActionParser parser)
	{
		if (getActivity() == null)
		{
			return -1;
		}
		this.webView = view;
		this.actionParser = parser;
		this.handler = new RechargeHandler(this);
		this.handler.sendEmptyMessage(4010);
		return 0;
	}

	final void startRecharge()
	{
		String user = SessionManager.getCachedUserName();
		if (TextUtils.isEmpty(user))
		{
			getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
		}
		else if (SessionManager.isSessionValid())
		{
			rechargeWithSession(SessionManager.getSessionToken());
		}
		else
		{
			SdkEntry.getInstance();
			SdkEntry.setPlatform(AppConfig.platform);
			EventDispatcher dispatcher = new EventDispatcher();
			dispatcher.setListener(new SessionChangeListener(this));
			SdkEntry.requestSession(getActivity(), user, dispatcher);
		}
	}

	/** Opens the recharge page for the session; coming back reloads the page. */
	final void rechargeWithSession(String sessionId)
	{
		if (TextUtils.isEmpty(sessionId) || getActivity() == null)
		{
			return;
		}
		CallbackStack.getInstance().pushCallback(new RechargeReloadCallback(this));
		NdActionRouter.forActivity(getActivity()).openInfoBrowser(sessionId);
	}
}
