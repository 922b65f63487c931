/*
 * Value holder for a reading position made of an index, an offset and an actual offset, each set
 * separately, with a getter only for the actual offset and all three shown by toString.
 */
package com.nd.android.pandareader.bookread.text;

public final class ReadPosition {
    private int index;
    private long offset;
    private long actualOffset;

    public final long getActualOffset() {
        return this.actualOffset;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final void setActualOffset(long actualOffset) {
        this.actualOffset = actualOffset;
    }

    @Override
    public final String toString() {
        return "index: " + this.index + ", offset: " + this.offset + ", actualOffset: " + this.actualOffset;
    }
}
