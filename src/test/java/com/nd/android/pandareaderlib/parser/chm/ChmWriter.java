/*
 * Assembles a CHM container in memory and writes it in one pass: headers, then one directory
 * chunk, then every file's bytes back to back. Three internal entries for the compressed section
 * come first and the added files follow in insertion order, all placed in content section 0 at
 * increasing offsets. The directory lists the same files in case-insensitive name order, each
 * entry giving the name, section 0, an offset and a length in CHM's variable-length integers.
 * Header offsets are computed from the fixed part sizes.
 */
package com.nd.android.pandareaderlib.parser.chm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a small CHM book for the tests: an ITSF v3 container with one PMGL directory chunk,
 * the given files stored uncompressed in content section 0, and the LZX control data, reset
 * table and an empty compressed stream that a CHM reader expects to find.
 */
public final class ChmWriter {
    /**
     * The size of the single PMGL directory chunk, 4096 bytes; every directory entry has to fit in
     * it.
     */
    private static final int CHUNK = 0x1000;
    /**
     * Insertion order decides where each file lands in the content; adding a name again replaces
     * its text.
     */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public ChmWriter add(String name, String text) {
        files.put(name, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public void write(File file) throws IOException {
        Map<String, byte[]> all = new LinkedHashMap<String, byte[]>();
        // The internal entries are put first, so they come before the added files in the content.
        all.put("::DataSpace/Storage/MSCompressed/Content", lzxStream());
        all.put("::DataSpace/Storage/MSCompressed/ControlData", controlData());
        all.put("::DataSpace/Storage/MSCompressed/Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable", resetTable());
        all.putAll(files);

        List<String> names = new ArrayList<String>(all.keySet());
        // Directory entries are sorted case-insensitively while the content keeps insertion order;
        // the offsets map links the two.
        java.util.Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        Map<String, Integer> offsets = new LinkedHashMap<String, Integer>();
        for (String name : all.keySet()) {
            offsets.put(name, content.size());
            content.write(all.get(name));
        }
        // Each entry is the name length, the UTF-8 name, section number 0, the offset into the
        // content and the length.
        for (String name : names) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            encint(entries, n.length);
            entries.write(n);
            encint(entries, 0);
            encint(entries, offsets.get(name));
            encint(entries, all.get(name).length);
        }
        byte[] chunk = new byte[CHUNK];
        put(chunk, 0, "PMGL".getBytes(StandardCharsets.US_ASCII));
        // The free space is what the 0x14-byte header and the entries leave of the chunk; 0x0C and
        // 0x10 hold -1 because there is no previous or next chunk.
        int free = CHUNK - 0x14 - entries.size();
        le(chunk, 4, free);
        le(chunk, 0x0C, -1);
        le(chunk, 0x10, -1);
        put(chunk, 0x14, entries.toByteArray());
        // The entry count goes little-endian into the chunk's last two bytes.
        chunk[CHUNK - 2] = (byte) names.size();
        chunk[CHUNK - 1] = (byte) (names.size() >> 8);

        byte[] itsp = new byte[0x54];
        put(itsp, 0, "ITSP".getBytes(StandardCharsets.US_ASCII));
        le(itsp, 4, 1);
        le(itsp, 8, 0x54);
        le(itsp, 0x0C, 0x0A);
        le(itsp, 0x10, CHUNK);
        le(itsp, 0x14, 2);
        // Depth 1 and root index -1 mean there is no PMGI index chunk; chunk 0 is both the first
        // and the last PMGL chunk, and the chunk count is 1.
        le(itsp, 0x18, 1);
        le(itsp, 0x1C, -1);
        le(itsp, 0x20, 0);
        le(itsp, 0x24, 0);
        le(itsp, 0x28, -1);
        le(itsp, 0x2C, 1);
        le(itsp, 0x30, 0x0409);
        put(itsp, 0x34, guid(0x5D02926A, 0x212E, 0x11D0, 0x9DF9, 0x00A0C922E6ECL));
        le(itsp, 0x44, 0x54);
        le(itsp, 0x48, -1);
        le(itsp, 0x4C, -1);
        le(itsp, 0x50, -1);

        // Section 0 follows the 0x60-byte ITSF header at 96, and the directory follows it at
        // 96+24=120, 84+4096=4180 bytes long, so the data starts at byte 4300.
        int section0 = 0x60;
        int section1 = section0 + 0x18;
        int directoryLength = 0x54 + CHUNK;
        int dataOffset = section1 + directoryLength;
        long fileSize = dataOffset + content.size();

        byte[] itsf = new byte[0x60];
        put(itsf, 0, "ITSF".getBytes(StandardCharsets.US_ASCII));
        le(itsf, 4, 3);
        le(itsf, 8, 0x60);
        le(itsf, 0x0C, 1);
        le(itsf, 0x14, 0x0409);
        put(itsf, 0x18, guid(0x7C01FD10, 0x7BAA, 0x11D0, 0x9E0C, 0x00A0C922E6ECL));
        put(itsf, 0x28, guid(0x7C01FD11, 0x7BAA, 0x11D0, 0x9E0C, 0x00A0C922E6ECL));
        le64(itsf, 0x38, section0);
        le64(itsf, 0x40, 0x18);
        le64(itsf, 0x48, section1);
        le64(itsf, 0x50, directoryLength);
        // The content offset at 0x58 belongs to the 0x60-byte version 3 header written above.
        le64(itsf, 0x58, dataOffset);

        byte[] header0 = new byte[0x18];
        le(header0, 0, 0x01FE);
        // Header section 0 records the total file size at offset 8.
        le64(header0, 8, fileSize);

        FileOutputStream out = new FileOutputStream(file);
        // The parts go out in the order the offsets assume; the finally block closes the stream
        // even when a write fails.
        try {
            out.write(itsf);
            out.write(header0);
            out.write(itsp);
            out.write(chunk);
            out.write(content.toByteArray());
        } finally {
            out.close();
        }
    }

    private static byte[] controlData() {
        // The first word, 6, counts the 4-byte words after it: 6*4=24, plus itself, is 0x1C.
        byte[] b = new byte[0x1C];
        le(b, 0, 6);
        put(b, 4, "LZXC".getBytes(StandardCharsets.US_ASCII));
        le(b, 8, 2);
        le(b, 0x0C, 2);
        le(b, 0x10, 2);
        le(b, 0x14, 1);
        return b;
    }

    private static byte[] resetTable() {
        // A 0x28-byte header is followed by one 8-byte entry, 0x28+8=0x30; that entry holds 0, the
        // only reset point. The compressed length at 0x18 is taken from lzxStream, so the two
        // always agree, and the uncompressed length is 0.
        byte[] b = new byte[0x30];
        le(b, 0, 2);
        le(b, 4, 1);
        le(b, 8, 8);
        le(b, 0x0C, 0x28);
        le64(b, 0x10, 0);
        le64(b, 0x18, lzxStream().length);
        le64(b, 0x20, 0x8000);
        le64(b, 0x28, 0);
        return b;
    }

    /** An LZX stream with nothing compressed in it: section 1 holds no file. */
    private static byte[] lzxStream() {
        return new byte[16];
    }

    /**
     * The GUID layout puts a, b and c little-endian, d big-endian in bytes 8-9, and the 48-bit e
     * big-endian in bytes 10-15; d=0x9DF9 gives 9D then F9.
     */
    private static byte[] guid(int a, int b, int c, int d, long e) {
        byte[] g = new byte[16];
        le(g, 0, a);
        g[4] = (byte) b;
        g[5] = (byte) (b >> 8);
        g[6] = (byte) c;
        g[7] = (byte) (c >> 8);
        g[8] = (byte) (d >> 8);
        g[9] = (byte) d;
        for (int i = 0; i < 6; i++) {
            g[10 + i] = (byte) (e >> (8 * (5 - i)));
        }
        return g;
    }

    /**
     * Writes 7-bit groups most significant first, setting the top bit on all but the last: 300
     * becomes 0x82 0x2C, and 0 becomes a single 0x00. Five groups cover all 32 bits, since >>>
     * shifts in zeros.
     */
    private static void encint(ByteArrayOutputStream out, int value) {
        int[] groups = new int[5];
        int n = 0;
        do {
            groups[n++] = value & 0x7F;
            value >>>= 7;
        } while (value != 0);
        for (int i = n - 1; i >= 0; i--) {
            out.write(groups[i] | (i > 0 ? 0x80 : 0));
        }
    }

    private static void put(byte[] b, int at, byte[] src) {
        System.arraycopy(src, 0, b, at, src.length);
    }

    /**
     * Lowest byte first, so -1 fills all four bytes with 0xFF.
     */
    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void le64(byte[] b, int at, long v) {
        for (int i = 0; i < 8; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
