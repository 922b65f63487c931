package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * "share(text)": hands the text to the system's share chooser; without text the app itself is
 * recommended. The home menu's share (mode 1) is shake share.
 */
public class ShareNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		return share(parser);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		return share(parser);
	}

	private int share(ActionParser parser)
	{
		if ("1".equals(parser.getMode()))
		{
			// Without a signed-in user the login screen opens for the shelf, whose result 122 opens
			// shake share once signed in.
			Activity shelf = getActivity() instanceof ActivityGroup
					? ((ActivityGroup) getActivity()).getCurrentActivity() : getActivity();
			if (SessionManager.hasUser())
				getActivity().startActivity(new Intent(getActivity(), ShakeShareGroup.class));
			else
				shelf.startActivityForResult(new Intent(shelf, UserLoginActivity.class), 122);
			return 0;
		}
		String text = parser.getShareText();
		if (TextUtils.isEmpty(text))
		{
			text = getActivity().getString(R.string.shop_share_app);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.shop_share_title)));
		return 0;
	}

	@Override
	public final String getName()
	{
		return "share";
	}
}
