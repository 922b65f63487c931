/*
 * Translates the DownloadManager outcome into message what 1 on the service's handler, with 0 for
 * completion and -9 for any error, so DownloadHandler acts on it.
 */
package com.nd.android.pandareader.zone.softwarecommend;

final class SoftwareDownloadCallback extends com.nd.android.pandareader.download.DownloadCallback{

	final SoftwareCommendService owner;

	SoftwareDownloadCallback(SoftwareCommendService ssc)
	{
		owner=ssc;
	}
	
	@Override
	public void onError(int state, Exception exception) {
		owner.handler.sendMessage( owner.handler.obtainMessage(1,Integer.valueOf(-9))); 
	}

	@Override
	public void onComplete(Object result, String resultString) {
		owner.handler.sendMessage( owner.handler.obtainMessage(1,Integer.valueOf(0)) );
	}

}
