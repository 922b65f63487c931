package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holder of one web view filling it (layouts name it as the browser area).
 */
public class WebGroup extends FrameLayout {
	private InnerWebView webView;

	public WebGroup(Context context) {
		super(context);
		init(context);
	}

	public WebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		webView = new InnerWebView(context);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public InnerWebView getWebView() {
		return webView;
	}

	/**
	 * The web view of a WebGroup. A reload is first offered to the load listener; the flag
	 * provider's flag, while set, keeps the back key away from the page history.
	 */
	public static class InnerWebView extends WebView {
		private FlagProvider flagProvider;
		private WebLoadListener loadListener;

		public InnerWebView(Context context) {
			super(context);
		}

		public void setFlagProvider(FlagProvider provider) {
			this.flagProvider = provider;
		}

		public void setWebLoadListener(WebLoadListener listener) {
			this.loadListener = listener;
		}

		@Override
		public void reload() {
			if (loadListener != null && loadListener.onLoad(this)) {
				return;
			}
			super.reload();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && flagProvider != null && flagProvider.getFlag()) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
}
