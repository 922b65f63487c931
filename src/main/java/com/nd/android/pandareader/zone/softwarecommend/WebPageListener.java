/*
 * Bridges the web page and the activity. It shows and hides the zone_load animation as pages load.
 * It also intercepts links that carry a marked, encoded resource id, rebuilds a download URL from
 * it and starts SoftwareCommendService with that URL.
 */
package com.nd.android.pandareader.zone.softwarecommend;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.View;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.view.PageLoadListener;
import com.nd.android.pandareader_rmjdmm.R;

import java.net.URLDecoder;

/**
 * 网页上动作触发的进度动画加载监听器类
 */
 final class WebPageListener implements PageLoadListener
{

	final SoftwareCommend owner;

	WebPageListener( SoftwareCommend ssc)
	{
		owner=ssc;
	}
	
	@Override
	public final void hideLoading() 
	{
		owner.findViewById(R.id.zone_load).setVisibility(View.INVISIBLE);
		if(owner.loadingAnimation!=null)owner.loadingAnimation.setVisible(false, true);
	}
	
	@Override
	public final void onPageReset()
	{
		
	}
	
	@Override
	public final boolean shouldOverrideUrl(String url) 
	{

		String murl=AppConfig.serverUrl+"iphonesoft/";
		// The marker must appear after position 0; everything after it is taken as the encoded id.
		if(url.indexOf("&s=91mobile:")>0)
		{
			owner.webView.stopLoading();
			int beginIndex = url.indexOf("&s=91mobile:")+"&s=91mobile:".length();
			String resId = url.substring(beginIndex);
			// 还原URL中替换过的Base64字符后解码
			resId=resId.replace("~", "+").replace("@", "/").replace("$", "=");
			String decode=URLDecoder.decode(new String(Base64.decode(resId, Base64.DEFAULT)));
			// The decoded text must contain "&f_name"; only the part before it is appended to the
			// server path.
			decode=decode.substring(0, decode.indexOf("&f_name"));
			murl+=decode;
			try
			{
				Intent intent = new Intent(owner, SoftwareCommendService.class);
				intent.putExtra("downloadurl", murl);
				owner.startService(intent);
			}
			catch(Exception e)
			{}
		}
		// True is returned for every URL, whether or not a download was started.
		return true;
	}
	
	@Override
	public final void showLoading() 
	{
		// The first call installs the animated background and starts it; later calls only make the
		// existing animation visible again.
		if( owner.loadingAnimation==null)
		{
			owner.findViewById(R.id.zone_load).setBackgroundResource(R.drawable.tag_scroll_loading);
			owner.loadingAnimation= (AnimationDrawable)owner.findViewById(R.id.zone_load).getBackground();
	        owner.loadingAnimation.start();
		}
		else
		{
			owner.findViewById(R.id.zone_load).setVisibility(View.VISIBLE);
	        owner.loadingAnimation.setVisible(true, true);
		}

	}

}
