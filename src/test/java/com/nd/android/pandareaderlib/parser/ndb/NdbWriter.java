/*
 * Builds an NDB book in memory and writes it to a file for tests. The builder calls licensedTo,
 * chapter, picturePage and textPage collect header lists and fully encoded page byte arrays. write
 * then lays out a header with an ASCII tag, version short, type, name, key list, chapter list and
 * a page offset table, and appends the pages in the order they were added. The table holds
 * absolute file positions computed from the pages already stored, so every page must be added
 * before write is called. All numbers are written low byte first through short16 and int32.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Writes NDB books for the tests in the layout MobileKeyProvider and the page records read
 * (little-endian; strings are a short byte length then UTF-8). Pages hold text objects
 * (CompressedText) and picture objects (PictureBlock).
 */
public final class NdbWriter {
    private final int type;
    private final String name;
    private final List<String> licensedKeys = new ArrayList<String>();
    /**
     * chapterNames and chapterOffsets are parallel lists filled together by chapter, so index i of
     * one matches index i of the other.
     */
    private final List<String> chapterNames = new ArrayList<String>();
    private final List<Integer> chapterOffsets = new ArrayList<Integer>();
    /**
     * Each entry is a finished page, head and objects, ready to be copied after the offset table.
     */
    private final List<byte[]> pages = new ArrayList<byte[]>();

    /** type: 1 text, 2 comic, 3 magazine. */
    public NdbWriter(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public NdbWriter licensedTo(String deviceKey) {
        licensedKeys.add(deviceKey);
        return this;
    }

    public NdbWriter chapter(String chapterName, int offset) {
        chapterNames.add(chapterName);
        chapterOffsets.add(offset);
        return this;
    }

    /** A page with the given label whose only object is a picture. */
    public NdbWriter picturePage(String label, byte[] picture, int width, int height) throws IOException {
        // A picture object is the kind byte 2, then height before width, a zero short, a 4-byte
        // byte count and the raw picture bytes.
        ByteArrayOutputStream page = pageHead(label, 1);
        page.write(2);
        short16(page, height);
        short16(page, width);
        short16(page, 0);
        int32(page, picture.length);
        page.write(picture);
        pages.add(page.toByteArray());
        return this;
    }

    /** A page with the given label whose only object is a text. */
    public NdbWriter textPage(String label, String text) throws IOException {
        ByteArrayOutputStream page = pageHead(label, 1);
        // Kind byte 1 marks a text object; the zeros, empty strings and -1 short up to the
        // compressed data are fixed values this writer always uses.
        page.write(1);
        for (int i = 0; i < 5; i++) {
            short16(page, 0);
        }
        page.write(0);
        page.write(0);
        string(page, "");
        page.write(0);
        page.write(0);
        int32(page, 0);
        int32(page, 0);
        short16(page, -1);
        string(page, "");
        byte[] raw = text.getBytes(StandardCharsets.UTF_8);
        byte[] packed = deflate(raw);
        // The compressed length comes before the uncompressed UTF-8 length, followed by the
        // deflated bytes.
        int32(page, packed.length);
        int32(page, raw.length);
        page.write(packed);
        pages.add(page.toByteArray());
        return this;
    }

    /**
     * Page head layout: a zero short, the label written twice, another zero short, then the object
     * count; both callers pass 1.
     */
    private static ByteArrayOutputStream pageHead(String label, int objects) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        short16(page, 0);
        string(page, label);
        string(page, label);
        short16(page, 0);
        short16(page, objects);
        return page;
    }

    public File write(File file) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write("NDB1".getBytes(StandardCharsets.US_ASCII));
        short16(head, 1);
        head.write(type);
        head.write(0);
        string(head, name);
        string(head, "");
        short16(head, licensedKeys.size());
        for (String key : licensedKeys) {
            string(head, key);
        }
        short16(head, chapterNames.size());
        for (int i = 0; i < chapterNames.size(); i++) {
            string(head, chapterNames.get(i));
            int32(head, chapterOffsets.get(i));
        }
        short16(head, pages.size());
        // The first page starts after the bytes written so far, one 4-byte offset per page and the
        // 2-byte -1 terminator; e.g. a 40-byte head with two pages puts page one at 40 + 8 + 2 =
        // 50 and page two at 50 plus page one's length.
        int pageStart = head.size() + 4 * pages.size() + 2;
        for (byte[] page : pages) {
            int32(head, pageStart);
            pageStart += page.length;
        }
        short16(head, -1);
        for (byte[] page : pages) {
            head.write(page);
        }
        // The whole book is written in one call, and the finally block closes the stream even if
        // that write fails.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(head.toByteArray());
        } finally {
            out.close();
        }
        return file;
    }

    private static void short16(ByteArrayOutputStream out, int value) {
        // Only the low 16 bits are kept, so -1 becomes FF FF and values above 65535 are cut down.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Low half first, so 0x12345678 is written as 78 56 34 12.
     */
    private static void int32(ByteArrayOutputStream out, int value) {
        short16(out, value & 0xFFFF);
        short16(out, (value >> 16) & 0xFFFF);
    }

    private static void string(ByteArrayOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length prefix counts UTF-8 bytes, not characters; "é" gives 2.
        short16(out, bytes.length);
        out.write(bytes);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Each deflate call fills at most 1024 bytes, so this loops until the compressor reports
        // the stream finished; end frees its native memory.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
