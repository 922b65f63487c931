package com.nd.android.pandareader.zone.ndaction;

import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

/**
 * "paysmssend(phone,content[,url])": pays by sending the SMS through the device's SmsManager,
 * then loads the link's page (or reloads the current one) so it shows the new state. A recharge
 * SMS without content carries the account name.
 */
public class PaySmsSendNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		return send(view, parser);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		return send(null, parser);
	}

	/**
	 * Returns 0 once the SMS is handed to the SmsManager, -1 when there is no number or sending
	 * fails.
	 */
	private int send(WebView view, ActionParser parser)
	{
		String phone = parser.getParam("phone");
		String content = parser.getParam("conent");
		if (TextUtils.isEmpty(content))
		{
			content = SessionManager.getUserName();
		}
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(content))
		{
			ToastUtil.show(R.string.pay_dialog_sendfail);
			return -1;
		}
		try
		{
			SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
		}
		catch (Exception e)
		{
			Logger.error(e);
			ToastUtil.show(R.string.pay_dialog_sendfail);
			return -1;
		}
		ToastUtil.show(R.string.shop_sms_sent);
		new LoadUrlTask(this, parser, view).run();
		return 0;
	}

	@Override
	public final String getName()
	{
		return "paysmssend";
	}
}
