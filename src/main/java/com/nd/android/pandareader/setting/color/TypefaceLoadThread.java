/*
 * Loads up to pageSize fonts on a background thread, merges in the state of pending type-12
 * downloads, then tells the handler what to show. Unless a reload was requested, it sends 1700,
 * then either 1100 to show the list or, if the page added no fonts, shrinks pageSize back and
 * stops paging. Last, it resumes any pending payment action.
 */
package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class TypefaceLoadThread  extends Thread {
	TypefaceLoadThread(TypefaceHandler handler) {
			this.handler = handler;
		}

	final TypefaceHandler handler;

	@Override
	public final void run() {
		try {
			// When purchaseInProgress is set, as TypefaceRefreshCallback sets it, the waiting box
			// is not shown.
			if(!handler.activity.purchaseInProgress){
				handler.activity.messageHandler.sendEmptyMessage(1300);//显示等待框
			}
			handler.activity.typefaceList = FontDataService.loadTypefaces(handler.activity.pageSize, true);
			//获取下载状态的字体
			handler.activity.pendingFonts = MagazineStore.getAllDownloads(ApplicationInit.appContext);
			// A download matches a font when its key equals label_typeface + "_" + the font's file
			// name. The matched font then takes the download's state and progress.
			for(int i = 0; i < handler.activity.pendingFonts.size(); i++){
				if(handler.activity.pendingFonts.get(i).getType() == 12){
					for (int j = 0; j < handler.activity.typefaceList.size(); j++) {
						String title = ApplicationInit.appContext.getString(R.string.label_typeface)+"_"+handler.activity.typefaceList.get(j).getDownloadUrl();
						if(handler.activity.pendingFonts.get(i).getKey().equals(title)){
							handler.activity.typefaceList.get(j).setStatus(handler.activity.pendingFonts.get(i).getState());
							handler.activity.typefaceList.get(j).setLineSpacing(handler.activity.pendingFonts.get(i).getProgress());// 把行间距用作进度
						}
					}
				}
			}							
			// A reload request posts a TypefaceRefreshRunnable to bind the list and returns,
			// skipping paging and the pending payment.
			if(handler.activity.needReload){
				handler.activity.messageHandler.post(new TypefaceRefreshRunnable(this));
				handler.activity.updateLoadingState();
				return;
			}
			handler.activity.messageHandler.sendEmptyMessage(1700);
			// The list must have grown past the previous page. For example, with pageSize 30, 25
			// fonts are shown, but 20 fonts means no new page arrived, so pageSize drops back to
			// 20 and paging stops.
			if(handler.activity.typefaceList.size() > (handler.activity.pageSize - 10)){
				handler.activity.messageHandler.sendEmptyMessage(1100);
			}else{
				handler.activity.pageSize = handler.activity.pageSize - 10;
				handler.activity.purchaseInProgress = false;
				handler.activity.messageHandler.sendEmptyMessage(1900);
				handler.activity.messageHandler.sendEmptyMessage(1400);
			}
			if(handler.activity.pendingAction != 0 && handler.activity.paymentTask != null){
				// For action 7040, the pending payment's font takes its pay state from the
				// matching freshly loaded entry before the pay prompt shows. Any pending action is
				// cleared afterwards.
				if(handler.activity.pendingAction == 7040){
					TypefaceEntity entity = (TypefaceEntity) handler.activity.paymentTask.getPayment();
					if(entity != null && handler.activity.typefaceList != null && !handler.activity.typefaceList.isEmpty()){
						for (TypefaceEntity fontEntity : handler.activity.typefaceList) {
							if(fontEntity == null){
								continue;
							}
							if(fontEntity.equals(entity)){
								entity.setPayState(fontEntity.getPayState());
								break;
							}
						}
					}
					handler.activity.paymentTask.showPayPrompt();
				}
				TypefaceActivity.clearPendingAction(handler.activity);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

}
