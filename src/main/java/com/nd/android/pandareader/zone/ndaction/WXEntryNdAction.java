/*
 * Weixin share action whose process calls shareWeixin with isSessionContext false. When timeline
 * sharing is supported, a chooser dialog lets the user pick a share target. Otherwise a supported
 * client gets a direct webpage share to a chat session, and an unsupported one gets a toast.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.wxapi.WXApiManager;
import com.nd.android.pandareader.wxapi.WeixinShareHelper;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 微信
 * 
 */
public class WXEntryNdAction extends NdAction {

	@Override
	protected final int process(WebView webView, ActionParser params,
			NdActionHandler callback) {
		return shareWeixin(params, callback, false);
	}

	@Override
	protected final int shareWeixin(ActionParser params, NdActionHandler callback, boolean isSessionContext) {
		if (WXApiManager.getInstance().isTimelineSupported()) {
			DialogBuilder builder = new DialogBuilder(getActivity());
			builder.setTitle(ApplicationInit.appContext.getResources().getString(R.string.weixin_share));
			// Item clicks go to WXShareClickListener with these params, and the cancel button goes
			// to WXEntryCancelClickListener.
			builder.setItems(ApplicationInit.appContext.getResources().getStringArray(R.array.weixin_menu), 
					new WXShareClickListener(this, params));

			builder.setNegativeButton(ApplicationInit.appContext.getResources().getString(R.string.cancel),
					new WXEntryCancelClickListener(this));

			builder.show();
			return 0;
		}
		
		if (WXApiManager.getInstance().isSupported()) {
			// res_type, book_id and url are the keys ShareWeixinParser fills from a three-field
			// parameter.
			WeixinShareHelper.create(getActivity()).shareWebpageToSession(params.getParam("res_type"),
					params.getParam("book_id"), 
					params.getParam("url"));
			return 0;
	    } else {
	    	ToastUtil.show(R.string.weixin_not_installed_or_supported);
	    	// -1 marks the unsupported case; both share paths return 0.
	    	return -1;
	    }
	}	

	@Override
	public final String getActionName() {
		return "shareweixin";
	}
}
