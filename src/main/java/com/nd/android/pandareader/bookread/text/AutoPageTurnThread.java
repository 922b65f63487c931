/*
 * Background loop that moves the reader forward on its own while activity.autoScroll is true,
 * reading pace and style from settings and driving textDraw directly. Before the loop it forces
 * scroll style 3 in turn-page mode 1 and sets the screen timeout to -1. The finally block restores
 * both, the timeout only when isEnable is set, and clears autoScrolling. Any exception, including
 * an interrupted sleep, is logged and ends the loop.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.Logger;

final class AutoPageTurnThread extends Thread {
    final TextViewerActivity activity;
    AutoPageTurnThread(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.textDraw.prepareAutoScroll();
        int height = (int) this.activity.textDraw.getScrollHeight();
        // A height of -1 outside mode 1 means nothing can scroll yet, so load message 1 is sent
        // and the thread exits before any setting changes.
        if (this.activity.settings.getTurnPageMode() != 1 && height == -1) {
            this.activity.loadHandler.sendEmptyMessage(1);
            return;
        }
        int screenTimeout = SavePower.getSystemScreenTimeout(this.activity.getBaseContext());
        int lastScrollSpeedType = this.activity.settings.getScrollStyle();
        try {
            int scrollSpeed = this.activity.settings.getAutoScrollSpeed();
            if (this.activity.settings.getTurnPageMode() == 1) {
                this.activity.settings.setScrollStyle(3);
            }
            int scrollSpeedType = this.activity.settings.getScrollStyle();
            // Setting isLoading true makes the next pass recompute delay and step from the current
            // settings.
            this.activity.isLoading = true;
            SavePower.getInstance();
            SavePower.setScreenTimeout(this.activity.getBaseContext(), -1);
            int step = 1;
            boolean go = true;
            while (this.activity.autoScroll) {
                if (this.activity.isLoading) {
                    scrollSpeed = this.activity.settings.getAutoScrollSpeed();
                    if (scrollSpeedType == 0) {
                        // Element 0 of the pair is the pixel step and element 1 the delay in ms.
                        int[] result = TextViewerActivity.computeScrollParams(this.activity, scrollSpeed);
                        scrollSpeed = result[1];
                        step = result[0];
                    } else {
                        // Line and page styles keep the pixel style's pace: the delay between two
                        // moves is the time that pace takes for a screen's height.
                        int[] result = TextViewerActivity.computeScrollParams(this.activity, scrollSpeed);
                        // Example: height 800 with step 2 and delay 30 gives 800 * 30 / 2 = 12000
                        // ms between moves.
                        scrollSpeed = (int) this.activity.textDraw.getScrollHeight() * result[1] / result[0];
                        step = 1;
                    }
                    this.activity.isLoading = false;
                }

                // A 350 ms delay becomes three 100 ms sleeps, each followed by a stop check, then
                // one 50 ms sleep.
                int loopCount = scrollSpeed / 100;
                for (int i = 0; i < loopCount; i++) {
                    sleep(100);
                    if (this.activity.textDraw == null || !this.activity.autoScroll) {
                        return;
                    }
                }
                if (scrollSpeed % 100 != 0) {
                    sleep((long) (scrollSpeed % 100));
                }
                if (this.activity.textDraw == null || !this.activity.autoScroll) {
                    return;
                }
                // parseHandler gets message 0 before every move, in every style.
                this.activity.parseHandler.sendEmptyMessage(0);
                switch (scrollSpeedType) {
                    case 0:
                        go = this.activity.textDraw.scrollBy(step);
                        break;
                    case 1: {
                        // scrolls one page in three parts
                        int currentHeight = (int) this.activity.textDraw.getScrollHeight();
                        // A height of 0 keeps the previous step, while -1 sends load message 1 and
                        // stops.
                        if (currentHeight != 0) {
                            step = currentHeight;
                        }
                        Logger.error(step);
                        if (step == -1) {
                            this.activity.loadHandler.sendEmptyMessage(1);
                            go = false;
                            break;
                        }
                        // The page is split into two smooth moves and a jump that always sum to
                        // step: 900 gives 400, 400 and 100, and 10 gives 5 (the minimum), 4 and 1.
                        int pageInterval = (step * 20) / 45;
                        if (pageInterval < 5) {
                            pageInterval = 5;
                        }
                        int pos = (step - pageInterval) - ((step * 20) / 45);
                        if (!this.activity.textDraw.smoothScrollBy((float) pageInterval)) {
                            go = false;
                            break;
                        }
                        sleep(120);
                        if (!this.activity.textDraw.smoothScrollBy((float) ((step * 20) / 45))) {
                            go = false;
                            break;
                        }
                        sleep(100);
                        go = this.activity.textDraw.scrollBy(pos);
                        break;
                    }
                    case 2:
                        go = this.activity.textDraw.turnPageAuto();
                        sleep(100);
                        break;
                    case 3:
                        go = this.activity.textDraw.turnPage(false);
                        sleep(100);
                        break;
                    // An unknown style clears autoScroll, so the loop ends after this pass.
                    default:
                        this.activity.autoScroll = false;
                        break;
                }
                // A move that reports false ends the thread, and finally still runs.
                if (!go) {
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            this.activity.autoScrolling = false;
            if (this.activity.isEnable) {
                SavePower.getInstance();
                SavePower.setScreenTimeout(this.activity.getBaseContext(), screenTimeout);
            }
            if (this.activity.settings.getTurnPageMode() == 1) {
                this.activity.settings.setScrollStyle(lastScrollSpeedType);
            }
        }
    }
}
