/*
 * Lets a bound client drive SmartSplitChapter: a callback registered after the split finished is
 * told of completion at once, and start launches a split thread only when unfinished and none
 * runs.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * SmartSplitChapter's binder.
 */
final class SplitBinderImpl extends SplitBinder {
	final SmartSplitChapter service;

	SplitBinderImpl(SmartSplitChapter service) {
		this.service = service;
	}

	@Override
	final void setCallback(SplitCallback callback) {
		service.callback = callback;
		if (service.finished) {
			service.notifyComplete();
		}
	}

	@Override
	final void start() {
		// Checking both guards keeps a second bind from starting a duplicate split.
		if (!service.finished && !SmartSplitChapter.isSplitting()) {
			service.startSplitThread();
		}
	}

	@Override
	final void stop() {
		SmartSplitChapter.stopSplit();
	}

	@Override
	final int getProgress() {
		return service.progress;
	}
}
