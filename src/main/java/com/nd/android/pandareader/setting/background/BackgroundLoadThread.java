package com.nd.android.pandareader.setting.background;

final class BackgroundLoadThread extends Thread {
	final BackgroundManager manager;

	BackgroundLoadThread(BackgroundManager backgroundManager) {
		manager = backgroundManager;
	}

	@Override
	public final void run() {
		// Runs off the main thread. Results are handed to the UI only through the handler.
		BackgroundCatalog backGourndCatalog = new BackgroundCatalog();
		manager.backgrounds = backGourndCatalog.loadItems();
		manager.pageCount = backGourndCatalog.getPageCount();
		manager.handler.sendEmptyMessage(0);
		// pageItems is sized to hold the whole catalog.
		manager.pageItems = new BackgroundItem[manager.backgrounds.length];
	}
}
