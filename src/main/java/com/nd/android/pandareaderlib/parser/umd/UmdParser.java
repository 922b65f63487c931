package com.nd.android.pandareaderlib.parser.umd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a UMD book. The file starts with the magic 89 9B 9A DE and continues with chunks, all
 * numbers little-endian:
 * <ul>
 * <li>'#', a 2-byte id, a flag byte and a length byte counting the whole chunk; the rest is the
 * chunk's data. Id 1 holds the book type (1 text, 2 comic), 2 the title and 3 the author
 * (UTF-16LE), 0x0B the text length and 0x0C ends the file. Ids 0x81 (block index), 0x83 (chapter
 * offsets) and 0x84 (chapter titles) carry a 4-byte check number, 0x82 (cover) a type byte and
 * then the check number: their data follows in the '$' chunk with that number.</li>
 * <li>'$', a 4-byte check number and a 4-byte length counting the whole chunk; the rest is the
 * data. A '$' chunk no header asked for is a content block: zlib-compressed UTF-16LE text in a
 * text book, one page image in a comic book. The block index lists the check numbers of the
 * blocks in reading order; without it the file order is used.</li>
 * </ul>
 * The chapter offsets count bytes of the text in a text book and pages in a comic book. The text
 * marks paragraph ends with U+2029.
 */
public final class UmdParser {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_COMIC = 2;

    private static final int MAGIC = 0xDE9A9B89;

    private String path;
    private int type;
    private String title;
    private String author;
    private int contentLength;
    private byte[] cover;
    private final UmdChapterList chapters = new UmdChapterList();
    /** Offset and length of each content block, in reading order. */
    private final List<long[]> blocks = new ArrayList<long[]>();

    public final void parse(String path) throws IOException {
        this.path = path;
        type = 0;
        title = null;
        author = null;
        cover = null;
        chapters.clear();
        blocks.clear();

        Map<Integer, Integer> pending = new HashMap<Integer, Integer>();
        Map<Integer, long[]> checked = new HashMap<Integer, long[]>();
        List<long[]> unnamed = new ArrayList<long[]>();
        int[] blockIndex = null;
        int[] offsets = null;
        List<String> titles = null;

        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            if (readInt(file) != MAGIC) {
                throw new IOException("not a UMD file");
            }
            boolean end = false;
            while (!end) {
                int mark = file.read();
                if (mark < 0) {
                    break;
                }
                if (mark == '#') {
                    int id = readShort(file);
                    file.read(); // flag
                    int length = file.read();
                    if (length < 5) {
                        throw new IOException("bad UMD chunk " + id);
                    }
                    byte[] data = new byte[length - 5];
                    file.readFully(data);
                    switch (id) {
                    case 0x01:
                        type = data.length > 0 ? data[0] : 0;
                        break;
                    case 0x02:
                        title = new String(data, StandardCharsets.UTF_16LE);
                        break;
                    case 0x03:
                        author = new String(data, StandardCharsets.UTF_16LE);
                        break;
                    case 0x0B:
                        contentLength = toInt(data, 0);
                        break;
                    case 0x0C:
                        end = true;
                        break;
                    case 0x81:
                    case 0x83:
                    case 0x84:
                        pending.put(toInt(data, 0), id);
                        break;
                    case 0x82:
                        pending.put(toInt(data, 1), id);
                        break;
                    default:
                        break;
                    }
                } else if (mark == '$') {
                    int check = readInt(file);
                    long length = readInt(file) & 0xFFFFFFFFL;
                    if (length < 9 || file.getFilePointer() + length - 9 > file.length()) {
                        throw new IOException("bad UMD data chunk");
                    }
                    long[] block = {file.getFilePointer(), length - 9};
                    Integer id = pending.remove(check);
                    if (id == null) {
                        checked.put(check, block);
                        unnamed.add(block);
                        file.seek(block[0] + block[1]);
                        continue;
                    }
                    byte[] data = new byte[(int) block[1]];
                    file.readFully(data);
                    if (id == 0x81) {
                        blockIndex = toInts(data);
                    } else if (id == 0x83) {
                        offsets = toInts(data);
                    } else if (id == 0x84) {
                        titles = toTitles(data);
                    } else {
                        cover = data;
                    }
                } else {
                    throw new IOException("bad UMD chunk mark " + mark);
                }
            }
        } catch (EOFException e) {
            throw new IOException("truncated UMD file", e);
        } finally {
            file.close();
        }
        if (type != TYPE_TEXT && type != TYPE_COMIC) {
            throw new IOException("unknown UMD type " + type);
        }

        if (blockIndex != null) {
            for (int check : blockIndex) {
                long[] block = checked.get(check);
                if (block != null) {
                    blocks.add(block);
                }
            }
        } else {
            blocks.addAll(unnamed);
        }
        if (offsets != null) {
            for (int i = 0; i < offsets.length; i++) {
                String name = (titles != null && i < titles.size()) ? titles.get(i) : "";
                chapters.add(new UmdChapter(name, offsets[i]));
            }
        }
    }

    public final int getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    public final String getAuthor() {
        return author;
    }

    /** The text length in bytes that the book declares. */
    public final int getContentLength() {
        return contentLength;
    }

    public final byte[] getCover() {
        return cover;
    }

    public final UmdChapterList getChapters() {
        return chapters;
    }

    public final int getChapterCount() {
        return chapters.size();
    }

    public final int getBlockCount() {
        return blocks.size();
    }

    /** The stored bytes of content block index: a page image in a comic book. */
    public final byte[] readBlock(int index) throws IOException {
        long[] block = blocks.get(index);
        byte[] data = new byte[(int) block[1]];
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(block[0]);
            file.readFully(data);
        } finally {
            file.close();
        }
        return data;
    }

    /** The whole text of a text book, paragraph ends as '\n'. */
    public final String getContent() throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int i = 0; i < blocks.size(); i++) {
            Inflater inflater = new Inflater();
            try {
                inflater.setInput(readBlock(i));
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    text.write(buffer, 0, count);
                }
            } catch (DataFormatException e) {
                throw new IOException("bad UMD text block " + i, e);
            } finally {
                inflater.end();
            }
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_16LE).replace('\u2029', '\n');
    }

    private static int readShort(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        if ((b0 | b1) < 0) {
            throw new EOFException();
        }
        return b0 | (b1 << 8);
    }

    private static int readInt(RandomAccessFile file) throws IOException {
        byte[] b = new byte[4];
        file.readFully(b);
        return toInt(b, 0);
    }

    private static int toInt(byte[] b, int at) throws IOException {
        if (b.length < at + 4) {
            throw new IOException("short UMD chunk");
        }
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8) | ((b[at + 2] & 0xFF) << 16)
                | ((b[at + 3] & 0xFF) << 24);
    }

    private static int[] toInts(byte[] data) throws IOException {
        int[] values = new int[data.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = toInt(data, i * 4);
        }
        return values;
    }

    /** Each title is a length byte followed by that many bytes of UTF-16LE. */
    private static List<String> toTitles(byte[] data) {
        List<String> titles = new ArrayList<String>();
        int at = 0;
        while (at < data.length) {
            int length = data[at++] & 0xFF;
            length = Math.min(length, data.length - at);
            titles.add(new String(data, at, length, StandardCharsets.UTF_16LE));
            at += length;
        }
        return titles;
    }
}
