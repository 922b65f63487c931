/*
 * Applies the typeface screen's state changes on the handler's looper, keyed by message.what. 1000
 * and 1600 start a TypefaceLoadThread. 1100 binds the loaded list to the adapter and then hides
 * the waiting box through 1400, while 1300 shows it. 1500 marks a load error, 1700 and 1800 clear
 * or finish an error refresh, and 1900 stops paging by removing the scroll listener.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;

final class TypefaceHandler  extends Handler{
	TypefaceHandler(TypefaceActivity activity) {
			this.activity = activity;
		}

	final TypefaceActivity activity;

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {	
			case 1300: {
				activity.showWaiting(false, 1);
				break;
			}	
			case 1200: {
				Object object = message.obj;
				// 1200 carries the install result text, and a non-empty string is shown as a
				// toast.
				if(object != null && (object instanceof String)){
					String text = (String) object;
					if(!TextUtils.isEmpty(text)){
						ToastUtil.show(text);
					}
				}
				// The font cache is cleared and the first 10 fonts are reloaded before 1000 starts
				// a full load thread.
				FontDataService.clearCache();
				FontDataService.loadTypefaces(10, false);
				activity.messageHandler.sendEmptyMessage(1000);
				break;
			}						
			case 1000: {
				TypefaceLoadThread thread = new TypefaceLoadThread(this);
				thread.start();				
				break;
			}
			case 1100: {
				activity.adapter.setItemCount(activity.pageSize);
				activity.adapter.setTypefaces(activity.typefaceList);
				activity.adapter.notifyDataSetChanged();
				activity.purchaseInProgress = false;
				activity.messageHandler.sendEmptyMessage(1400);//取消等待框
				break;
			}	
			case 1400:  {
				activity.hideWaiting();
				break;
			}
			case 1900:  {
				activity.listView.setOnScrollListener(null);
				break;
			}
			case 1500:  {
				activity.purchaseInProgress = false;
				activity.messageHandler.sendEmptyMessage(1400);//取消等待框
				activity.refreshListView.setRefreshEnabled(true);
				activity.refreshListView.onRefreshComplete();
				// The error flag makes the adapter add a reload row after the fonts.
				activity.adapter.setHasError(true);
				activity.adapter.setTypefaces(activity.typefaceList);
				activity.adapter.notifyDataSetChanged();
				break;
			}
			case 1700:  {
				// Only an error state is cleared; pull-to-refresh is then finished and disabled
				// again.
				if(activity.adapter.getHasError()){
					activity.adapter.setHasError(false);
					activity.refreshListView.onRefreshComplete();
					activity.refreshListView.setRefreshEnabled(false);
				}
				break;
			}
			case 1800:  {
				if(activity.adapter.getHasError()){
					activity.refreshListView.onRefreshComplete();
				}
				break;
			}
			case 1600:  {
				activity.messageHandler.sendEmptyMessage(1000);					 
				break;
			}
			default:  {
				break;
			}
		}
	}

}
