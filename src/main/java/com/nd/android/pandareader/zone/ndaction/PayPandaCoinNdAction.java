package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.payment.SimplePaymentEntity;

/**
 * "paypandacoin(itemId,name,price,payUrl[,bookId])": buys the item with panda coins. The pay URL
 * is the purchase request itself; the payment runs through PaymentHandler (login, price prompt,
 * purchase, recharge offer) and the page is reloaded as it goes.
 */
public class PayPandaCoinNdAction extends NdAction
{
	@Override
	protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
	{
		super.execute(view, parser, hander);
		return pay(view, parser);
	}

	@Override
	protected final int executeWithoutView(ActionParser parser, NdActionHandler hander, boolean refreshFlag)
	{
		return pay(null, parser);
	}

	/**
	 * Returns -1 when the link carries no pay URL.
	 */
	private int pay(WebView view, ActionParser parser)
	{
		String payUrl = parser.getParam("book_pay_url");
		if (TextUtils.isEmpty(payUrl))
		{
			return -1;
		}
		PaymentEntity entity = new SimplePaymentEntity();
		entity.setTitle(parser.getParam("book_name"));
		entity.setFileName(parser.getParam("book_name"));
		entity.setPrice(parser.getParam("book_price"));
		entity.setPurchaseKey(parser.getParam("book_itemid"));
		entity.setBookId(parser.getParam("book_id"));
		entity.setUrl(payUrl);
		entity.setUrlType(1);
		entity.setPayState(8);
		PaymentHandler handler = new PayPandaCoinCallback(this, getActivity(), entity, view);
		handler.startPayCheck();
		return 0;
	}

	@Override
	public final String getName()
	{
		return "paypandacoin";
	}
}
