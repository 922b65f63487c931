/*
 * Loads the background catalog on a worker thread and hands the items to the ColorSetting screen
 * that started it by assigning that screen's backgrounds field.
 */
package com.nd.android.pandareader.setting.color;

import com.nd.android.pandareader.setting.background.BackgroundCatalog;

/**
 * 背景加载工作线程
 * 
 */
final class BackgroundLoadThread extends Thread {

    /**
     * 配色页面对象
     */
    final ColorSetting setting;

    BackgroundLoadThread(ColorSetting colorSetting) {
        super();
        this.setting = colorSetting;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {
        // 加载背景目录
        BackgroundCatalog catalog = new BackgroundCatalog();
        // The array is assigned in one step once loadItems returns. Until then the screen's
        // backgrounds field stays null, and nothing here tells the screen that it changed.
        setting.backgrounds = catalog.loadItems();

    }
}
