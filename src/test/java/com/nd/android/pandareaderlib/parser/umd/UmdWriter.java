/*
 * Builds a UMD book in an in-memory buffer as a sequence of '#' header records and '$' data
 * chunks, which save then writes to a file. The constructor writes a 4-byte magic number and the
 * type and title headers. writeText and writeComic add content chunks, then finish adds the block
 * index, chapter offsets and chapter titles as directive chunks and a closing length header. Every
 * chunk takes the next check number from nextCheck, and the index and directive headers refer to
 * chunks by that number. Calls must run in this order: blocks, then finish, then save.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * Writes small UMD books for the tests, in the layout UmdParser reads: text blocks are
 * zlib-compressed UTF-16LE with U+2029 paragraph ends, comic blocks are page images.
 */
public final class UmdWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Shared by block and directive, so every chunk written by one writer gets a distinct check
     * number starting at 0x1000.
     */
    private int nextCheck = 0x1000;

    UmdWriter(int type, String title) {
        writeInt(0xDE9A9B89);
        // The type header's payload is the type byte followed by two zero bytes.
        header(0x01, new byte[]{(byte) type, 0, 0});
        header(0x02, title.getBytes(StandardCharsets.UTF_16LE));
    }

    public static void writeText(File file, String title, String[] chapterTitles, String[] chapterTexts) throws IOException {
        UmdWriter w = new UmdWriter(UmdParser.TYPE_TEXT, title);
        StringBuilder text = new StringBuilder();
        int[] offsets = new int[chapterTexts.length];
        for (int i = 0; i < chapterTexts.length; i++) {
            // Offsets are byte positions in UTF-16LE text, two bytes per char; replacing '\n' with
            // U+2029 keeps the length, so an offset taken before the append stays valid, e.g. a
            // 23-char first chapter puts the second at 46.
            offsets[i] = text.length() * 2;
            text.append(chapterTexts[i].replace('\n', '\u2029'));
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_16LE);
        // Header 0x0B carries the total uncompressed byte length of the text.
        w.header(0x0B, intBytes(bytes.length));
        // two blocks, to check they are joined in index order
        int half = (bytes.length / 4) * 2;
        // half is rounded down to a multiple of 2 so no UTF-16 unit is split, e.g. 62 bytes gives
        // (62 / 4) * 2 = 30; each half is deflated as its own stream.
        int first = w.block(deflate(bytes, 0, half));
        int second = w.block(deflate(bytes, half, bytes.length - half));
        w.finish(new int[]{first, second}, offsets, chapterTitles);
        w.save(file);
    }

    public static void writeComic(File file, String title, String[] chapterTitles, int[] chapterPages, byte[][] pages) throws IOException {
        UmdWriter w = new UmdWriter(UmdParser.TYPE_COMIC, title);
        int[] checks = new int[pages.length];
        for (int i = 0; i < pages.length; i++) {
            // Comic page images are stored as raw chunks without compression.
            checks[i] = w.block(pages[i]);
        }
        // For a comic the offsets passed to finish are page indices, not byte positions.
        w.finish(checks, chapterPages, chapterTitles);
        w.save(file);
    }

    /**
     * Writes three directives: 0x81 lists block check numbers in order, 0x83 the 4-byte offsets,
     * 0x84 the titles, then header 0x0C with the final file size.
     */
    private void finish(int[] blockChecks, int[] offsets, String[] titles) {
        int[] ints = blockChecks;
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        for (int c : ints) {
            index.write(intBytes(c), 0, 4);
        }
        directive(0x81, index.toByteArray());
        ByteArrayOutputStream offs = new ByteArrayOutputStream();
        for (int o : offsets) {
            offs.write(intBytes(o), 0, 4);
        }
        directive(0x83, offs.toByteArray());
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String t : titles) {
            byte[] b = t.getBytes(StandardCharsets.UTF_16LE);
            // Each title is prefixed with one byte holding its UTF-16LE byte count, of which write
            // keeps only the low 8 bits.
            names.write(b.length);
            names.write(b, 0, b.length);
        }
        directive(0x84, names.toByteArray());
        // A header with a 4-byte payload is 1 + 2 + 1 + 1 + 4 = 9 bytes, so out.size() + 9 is the
        // file length once this header is written.
        header(0x0C, intBytes(out.size() + 9));
    }

    /**
     * The header naming the check number comes first, then the chunk holding the data under that
     * number.
     */
    private void directive(int id, byte[] data) {
        int check = nextCheck++;
        header(id, intBytes(check));
        dataChunk(check, data);
    }

    /**
     * A block chunk has no header of its own; the returned check number is what finish lists in
     * the 0x81 index.
     */
    private int block(byte[] data) {
        int check = nextCheck++;
        dataChunk(check, data);
        return check;
    }

    /**
     * Header layout: '#', a 2-byte id low byte first, a zero byte, then one length byte counting
     * the 5-byte prefix plus data, e.g. the 10-byte title "Tales" gives 15.
     */
    private void header(int id, byte[] data) {
        out.write('#');
        out.write(id & 0xFF);
        out.write(id >> 8);
        out.write(0);
        out.write(data.length + 5);
        out.write(data, 0, data.length);
    }

    private void dataChunk(int check, byte[] data) {
        out.write('$');
        writeInt(check);
        // The length includes the 9-byte prefix of '$', the check number and the length itself.
        writeInt(data.length + 9);
        out.write(data, 0, data.length);
    }

    private void writeInt(int v) {
        out.write(intBytes(v), 0, 4);
    }

    private void save(File file) throws IOException {
        FileOutputStream f = new FileOutputStream(file);
        try {
            f.write(out.toByteArray());
        } finally {
            f.close();
        }
    }

    static byte[] intBytes(int v) {
        // Little-endian: the low byte comes first.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] deflate(byte[] data, int offset, int length) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, offset, length);
        deflater.finish();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Loops until the compressor is finished, draining up to 1024 bytes per call; end then
        // frees its native memory.
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            result.write(buffer, 0, n);
        }
        deflater.end();
        return result.toByteArray();
    }
}
