package com.nd.android.pandareader.autoread;

import android.app.Activity;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.Locale;

/**
 * Reads the book aloud with the device's text-to-speech: the text of the page on screen, then the
 * page turns and the next one is read, up to the end of the text. A tap while reading shows a small
 * panel to pause, go on or stop.
 */
public class AutoReadController {
	private static final String UTTERANCE = "page";

	private final Activity activity;
	private final TextDraw textDraw;
	private final ReadListener listener;
	private TextToSpeech tts;
	private boolean ready;
	private boolean running;
	private boolean paused;
	private boolean pendingPlay;
	private float rate = 1.0f;
	private LinearLayout menu;
	private Rect area;

	public AutoReadController(Activity activity, TextDraw textDraw, ReadListener listener) {
		this.activity = activity;
		this.textDraw = textDraw;
		this.listener = listener;
	}

	/** Starts the speech engine; reading can be asked for before it is ready. */
	public final void initialize() {
		if (tts != null) {
			return;
		}
		tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
				if (ready) {
					tts.setLanguage(Locale.getDefault());
					tts.setSpeechRate(rate);
					if (pendingPlay) {
						pendingPlay = false;
						speakPage();
					}
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nextPage();
					}
				});
			}

			@Override
			public void onError(String utteranceId) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stop();
					}
				});
			}
		});
	}

	/** Speech speed, 1 normal. */
	public final void setSpeechRate(float rate) {
		this.rate = rate;
		if (tts != null) {
			tts.setSpeechRate(rate);
		}
	}

	/** Starts reading at the page on screen. */
	public final void play(boolean fromMenu, boolean resume) {
		initialize();
		running = true;
		paused = false;
		listener.setAutoRead(true);
		listener.onReadStarted();
		if (ready) {
			speakPage();
		} else {
			pendingPlay = true;
		}
	}

	private void speakPage() {
		if (!running || paused || tts == null) {
			return;
		}
		String text = textDraw.getPageText();
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE);
	}

	/** The page was read: turn it, or stop at the end of the text. */
	final void nextPage() {
		if (!running || paused) {
			return;
		}
		if (!listener.isAutoRead() || !textDraw.pageDown()) {
			stop();
		}
	}

	/** The page on screen changed while reading: read the new one. */
	public final void onPageChanged() {
		speakPage();
	}

	public final void pause() {
		if (running && !paused) {
			paused = true;
			if (tts != null) {
				tts.stop();
			}
		}
	}

	public final void resume() {
		if (running && paused) {
			paused = false;
			speakPage();
		}
	}

	public final void stop() {
		boolean was = running;
		running = false;
		paused = false;
		pendingPlay = false;
		listener.setAutoRead(false);
		if (tts != null) {
			tts.stop();
		}
		hideMenu();
		if (was) {
			listener.onReadStopped();
		}
	}

	/** Stops and forgets the engine; a later play starts it again. */
	public final void reset() {
		stop();
		release();
	}

	public final void release() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		ready = false;
	}

	public final boolean isRunning() {
		return running;
	}

	/** Keys wait while the engine starts for a play asked for. */
	public final boolean isActive() {
		return pendingPlay;
	}

	/** 3 while nothing is read, 1 while reading, 2 while paused. */
	public final int getLineCount() {
		return !running ? 3 : paused ? 2 : 1;
	}

	/** The area of the text, for the panel to keep clear of. */
	public final void attach(Rect area) {
		this.area = area;
	}

	/** Shows the reading panel. */
	public final void show() {
		if (menu == null) {
			menu = new LinearLayout(activity);
			menu.setOrientation(LinearLayout.HORIZONTAL);
			menu.setBackgroundColor(0xcc000000);
			Button pause = new Button(activity);
			pause.setText(R.string.listen_pause);
			pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (paused) {
						resume();
					} else {
						pause();
					}
					hideMenu();
				}
			});
			Button stop = new Button(activity);
			stop.setText(R.string.listen_stop);
			stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stop();
				}
			});
			menu.addView(pause);
			menu.addView(stop);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(menu, lp);
		}
		menu.setVisibility(View.VISIBLE);
	}

	public final boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public final void hideMenu() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	/** While reading, a tap on the text shows or hides the panel; true when the touch was used. */
	public final boolean onTouch(MotionEvent event) {
		if (!running) {
			return false;
		}
		if (isMenuShowing() && event.getY() >= menu.getTop()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isMenuShowing()) {
				hideMenu();
			} else {
				show();
			}
		}
		return true;
	}

	/** Back while reading stops it; true when the key was used. */
	public final boolean handleKey(int keyCode) {
		if (running && keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			return true;
		}
		return false;
	}

	final Rect getArea() {
		return area;
	}
}
