package com.nd.android.pandareader.common;

/**
 * Told what the auto page-turn panel was asked for.
 */
public interface PageTurnListener {
	/** Auto turning is to stop. */
	void onStop();

	/** The speed setting was changed while turning goes on. */
	void onSpeedChanged();
}
