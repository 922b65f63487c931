package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.chapterdownload.ChapterState;

/**
 * What a chapter loader asks the reader's draw handler to open: a chapter file (path) or the
 * state of an online chapter, whether it comes from the previous chapter (the next one was
 * loaded, ChapterLoadThread) or from the next one (ChapterPrefetchThread), and how to place the
 * reading position in it.
 */
public final class LoadRequest {
    private boolean previous;
    private String path;
    private ChapterState chapterState;
    private boolean fromStart;
    private int jumpMode;
    private boolean keepPosition;
    private String direction;

    public boolean isPrevious() {
        return previous;
    }

    public void setPrevious() {
        previous = true;
    }

    public void setNext() {
        previous = false;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ChapterState getChapterState() {
        return chapterState;
    }

    public void setChapterState(ChapterState chapterState) {
        this.chapterState = chapterState;
    }

    /** True to open the chapter at its start rather than at its end. */
    public boolean isFromStart() {
        return fromStart;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public int getJumpMode() {
        return jumpMode;
    }

    public void setJumpMode(int jumpMode) {
        this.jumpMode = jumpMode;
    }

    public boolean isKeepPosition() {
        return keepPosition;
    }

    public void setKeepPosition(boolean keepPosition) {
        this.keepPosition = keepPosition;
    }

    /** "1" or "-1": the way to load again after a login (the reader's login request code). */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
