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
		// pageItems is sized to hold the whole catalog, before the grid that fills it is built.
		manager.pageItems = new BackgroundItem[manager.backgrounds.length];
		manager.handler.sendEmptyMessage(0);
	}
}
