package com.nd.android.pandareader.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Action "go" loads the parser's URL into the web view only when URLUtil treats it as an http or
 * https address. Anything else shows url_wrong. The view must not be null.
 */
public class GoNdAction extends NdAction {
	
  @Override
  protected final int execute(WebView view, ActionParser parser, NdActionHandler hander)
  {
    super.execute(view, parser, hander);
    String url = parser.getUrl();
    if (URLUtil.isNetworkUrl(url)) {
      view.loadUrl(url);
    }else{
      ToastUtil.show(R.string.url_wrong);
    }
    return 0;
  }
  @Override
  public final String getName(){
    return "go";
  }
}
