/*
 * Shows a full-screen web page of recommended software from the configured URL, with JavaScript
 * enabled. A back button walks the web history before closing the page. A page listener drives the
 * loading animation and turns specially marked links into background downloads.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.zone.ZoneWebViewClient;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 软件推荐页面
 */
public class SoftwareCommend extends BaseActivity{
	
	/**
	 * 网页浏览控件
	 */
	WebView webView=null;
	/*
	 * 加载动画
	 */
	AnimationDrawable loadingAnimation=null;
	
	/*
	 * 返回按钮点击事件监听器
	 */
	View.OnClickListener backClickListener=new BackClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wait);
		setContentView(R.layout.software_commend_layout);
		// BackClickListener reads webView, which is assigned just below, before onCreate returns
		// and any click can be delivered.
		findViewById(R.id.back).setOnClickListener(backClickListener);
		
		webView=(WebView)(findViewById(R.id.centerView));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		webView.loadUrl(AppConfig.softwareCommendUrl);
		
		// WebPageListener reaches back into this activity's webView and loadingAnimation fields,
		// so those stay package-visible rather than private.
		ZoneWebViewClient wvc=new ZoneWebViewClient(this);
		wvc.setWebClientListener(new WebPageListener(this));
		webView.setWebViewClient(wvc);
	}

	@Override
	public void onSkinChanged(boolean isSlide) {
		super.onSkinChanged(isSlide);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
