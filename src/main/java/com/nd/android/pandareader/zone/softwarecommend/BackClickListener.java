/*
 * Closes the recommendation page on the back button, stepping back through web history first and
 * finishing the activity only when none remains.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.view.View;

/**
 *返回按钮点击事件监听器类
 */
final class BackClickListener implements View.OnClickListener {

	final SoftwareCommend owner;

	BackClickListener(SoftwareCommend scc)
	{
		owner=scc;
	}

	@Override
	public final void onClick(View view) {
		if(owner.webView.canGoBack())
		{
			owner.webView.goBack();
		}
		else
		{
			owner.finish();
		}
	}
	
}
