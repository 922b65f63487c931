/*
 * Acts as an entry screen that shows a waiting layout without a title or animations. It hands each
 * intent, both the starting one and any later one from onNewIntent, to the API object together
 * with a WXEventHandler bound to this activity. If creating the API object fails, the error is
 * logged and later intents are ignored.
 */
package com.nd.android.pandareader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.o;

public class WXEntryActivity extends BaseActivity {     
	private f api;
	private g eventHandler = new WXEventHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_layout);
		// Set after setContentView and before dispatch.
		isNeedSkinSwitch = false;
		
		try {
			api = o.b(this, "YOUR_WEIXIN_APP_ID");
			if (api != null)
				api.a(getIntent(), eventHandler);
		}
		catch (Exception e) {
		    Logger.error(e);
		}
	}   
	@Override
	protected void enterAnimation() {
		//do nothing
	}
	
	@Override
	protected void exitAnimation() {
		// do nothing
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent current, because the handler copies getIntent's extras when
		// forwarding to BookSelectActivity.
		setIntent(intent);
		if (api != null)
			api.a(intent, eventHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSkinChanged(boolean isOn) {
		super.onSkinChanged(isOn);
	}

	@Override
	public void finish() {
		super.finish();
	}     
}
