/*
 * Runs on the handler's looper after a reload request: it hides the waiting box and rebinds the
 * adapter to the freshly loaded list, limited to the current pageSize.
 */
package com.nd.android.pandareader.setting.color;

final class TypefaceRefreshRunnable implements Runnable {
	TypefaceRefreshRunnable(TypefaceLoadThread loadThread) {
		this.loadThread = loadThread;
	}
	
	final TypefaceLoadThread loadThread;
	
	@Override
	public final void run() {
		loadThread.handler.activity.hideWaiting();
		loadThread.handler.activity.adapter.setItemCount(loadThread.handler.activity.pageSize);
		loadThread.handler.activity.adapter.setTypefaces(loadThread.handler.activity.typefaceList);
		loadThread.handler.activity.adapter.notifyDataSetChanged();
	}

}
