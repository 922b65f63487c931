package com.nd.android.pandareader.bookread.text;

import android.os.Binder;

/**
 * The binder of SmartSplitChapter: a client registers its callback, starts the split of the bound
 * file and may stop it.
 */
abstract class SplitBinder extends Binder {
	abstract void setCallback(SplitCallback callback);

	abstract void start();

	abstract void stop();

	abstract int getProgress();
}
