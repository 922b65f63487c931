package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * "share(text)": hands the text to the system's share chooser. Without text (the home menu's
 * share) the app itself is recommended.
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
