/*
 * Handles the callbacks dispatched from WXEntryActivity. An incoming call whose req.a() is 3
 * forwards the entry activity's extras to BookSelectActivity and closes the entry screen. A
 * response shows a toast chosen by its code and always finishes the activity.
 */
package com.nd.android.pandareader.wxapi;

import android.content.Intent;

import com.nd.android.pandareader.bookshelf.BookSelectActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;
import com.tencent.mm.sdk.openapi.a_2;
import com.tencent.mm.sdk.openapi.b_2;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.n;

final class WXEventHandler implements g {	
	final WXEntryActivity activity;	
	WXEventHandler(WXEntryActivity activity) {
		this.activity = activity;
	}	
	@Override
	public final void a(a_2 req) {
		if (req != null) {
			switch (req.a()) {
			case 3:
				Intent intent = new Intent(activity, BookSelectActivity.class);
				// BookSelectActivity receives the same extras that the entry activity was started
				// or last updated with.
				intent.putExtras(activity.getIntent());
				activity.startActivity(intent);
				activity.finish();
				break;
			case 4:
				if (req instanceof n) {
					
				}
				// Value 4 and any other value leave the activity open.
				break;
			default:
				break;
			}
		}
	}	
	@Override
	public final void a(b_2 resp) {
		if (resp != null) {
			// Codes 0, -2 and -4 have their own messages and any other code shows the unknown one.
			// A null response shows no toast but still finishes the activity.
			switch (resp.a) {
			case 0:
				ToastUtil.show(R.string.weixin_errcode_success);
				break;
			case -2:
				ToastUtil.show(R.string.weixin_errcode_cancel);
				break;
			case -4:
				ToastUtil.show(R.string.weixin_errcode_deny);
				break;
			default:
				ToastUtil.show(R.string.weixin_errcode_unknown);
				break;
			}
		}
		activity.finish();
	}
}
