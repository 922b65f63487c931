package com.nd.android.pandareader.bookread.ndb.effect;

/**
 * Ends the effect after the frame that drew its last step.
 */
final class FinishRunnable implements Runnable {
    final EffectView view;

    FinishRunnable(EffectView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.finishEffect();
    }
}
