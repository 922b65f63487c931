/*
 * Wraps a read-only RandomAccessFile that keeps one shared file pointer: seek, skip and
 * getPosition move or report it, and each read continues where the last one stopped. Shorts and
 * ints are built low byte first.
 */
package com.nd.android.pandareaderlib.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access reading of a book file's records. Numbers are little-endian.
 */
public final class DataReader implements Closeable {
    private final RandomAccessFile file;

    public DataReader(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public long getPosition() throws IOException {
        return file.getFilePointer();
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    public void skip(int count) throws IOException {
        // Moving past the end is allowed, but a read from there throws EOFException.
        file.seek(file.getFilePointer() + count);
    }

    /** Fills buffer completely; fewer bytes left in the file is an EOFException. */
    public void read(byte[] buffer) throws IOException {
        file.readFully(buffer);
    }

    public byte readByte() throws IOException {
        return file.readByte();
    }

    public short readShort() throws IOException {
        int low = file.read();
        int high = file.read();
        // read() gives -1 at end of file, so the OR is negative if any byte is missing, and a
        // partial value is never returned.
        if ((low | high) < 0) {
            throw new EOFException();
        }
        // Example: bytes 0x34 then 0x12 give 0x1234.
        return (short) (low | (high << 8));
    }

    public int readInt() throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        int b2 = file.read();
        int b3 = file.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        // The high byte shifted by 24 lands in the sign bit, so bytes FF FF FF FF give -1.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
