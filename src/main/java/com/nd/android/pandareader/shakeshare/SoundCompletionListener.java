package com.nd.android.pandareader.shakeshare;

import android.media.MediaPlayer;

/**
 * Frees the player once the download sound has played.
 */
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	final ShakeShareActivity activity;

	SoundCompletionListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
