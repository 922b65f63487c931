/*
 * Reads one text block of a page record from a DataReader: layout fields, a font name, a hint, and
 * then a deflate stream whose start position is saved so the text can be inflated later. parse
 * reads the header in order and then either skips the compressed bytes or calls loadData. loadData
 * seeks back to the saved offset, inflates at most originalSize bytes, decodes them to a string
 * and removes carriage returns; for HTML blocks it also turns newlines into <br/>. getText loads
 * on demand, and recycle drops only the decoded text, so the next getText inflates again.
 */
package com.nd.android.pandareaderlib.parser.ndb.item;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.io.TextDecoder;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class CompressedText extends PageContent {
    /**
     * Upper limit on inflated bytes; loadData stops writing once this many have been produced.
     */
    private int originalSize;
    private int compressedSize;
    private String content;


    protected byte type;
    protected String fontName;
    public byte align;
    protected byte style;

    public int startX;
    public int startY;

    protected short linkId = -1;
    /**
     * Bit mask read by the is* methods: 1 bold, 2 italic, 4 underlined, 64 HTML.
     */
    protected byte flags;
    protected String hint;
    protected short index;

    public final boolean isBold() {
        return (flags & 1) != 0;
    }

    public final boolean isItalic() {
        return (flags & 2) != 0;
    }

    public final boolean isUnderlined() {
        return (flags & 4) != 0;
    }

    public final boolean isHtml() {
        return (this.flags & 64) != 0;
    }

    @Override
    public final boolean parse(DataReader file, int version,
    		boolean excludeContentData) throws IOException {
        this.left = file.readShort();
        this.top = file.readShort();
        this.height = file.readShort();
        this.width = file.readShort();
        this.index = file.readShort();
        this.type = file.readByte();
        this.flags = file.readByte();
        // Each string is preceded by its length as a short, read here before readString consumes
        // that many bytes.
        this.fontName = readString(file, file.readShort(), version);
        this.align = file.readByte();
        this.style = file.readByte();
        this.startX = file.readInt();
        this.startY = file.readInt();
        this.linkId = file.readShort();
        this.hint = readString(file, file.readShort(), version);

        this.compressedSize = file.readInt();
        this.originalSize = file.readInt();
        // Negative sizes are rejected before they can reach the skip below or the byte array
        // allocated in loadData.
        if (this.compressedSize < 0 || this.originalSize < 0) {
            throw new IOException("Invalid text block size");
        }
        // The compressed text starts right here; remember where for lazy loading.
        this.offset = (int) file.getPosition();

        // Moving past the compressed bytes keeps the reader aligned for the next item, while
        // content stays null until getText or loadData.
        if (excludeContentData) {
            file.skip(this.compressedSize);
            return true;
        }
        return loadData(file);

    }

    @Override
    public final boolean loadData(DataReader file)
            throws IOException {
        // Once content is set, further calls return true without touching the file; recycle clears
        // it again.
        if (this.content == null) {
            file.seek((long) this.offset);
            byte[] compressedData = new byte[this.compressedSize];
            file.read(compressedData);
            Inflater decompresser = new Inflater();
            decompresser.setInput(compressedData);
            ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                // Each inflate call asks for at most the bytes still missing, so an originalSize
                // of 5000 gives a 4096-byte read and then at most 904. The loop also ends when the
                // stream finishes or inflate yields nothing, and in that case the text gathered so
                // far is kept.
                while (decompressed.size() < this.originalSize && !decompresser.finished()) {
                    int count = decompresser.inflate(buffer, 0,
                            Math.min(buffer.length, this.originalSize - decompressed.size()));
                    if (count <= 0) {
                        break;
                    }
                    decompressed.write(buffer, 0, count);
                }
            } catch (DataFormatException e) {
                Logger.error(e);
                return false;
            } finally {
                // end() releases the inflater's native memory on every path, including the error
                // return.
                decompresser.end();
            }
            byte[] temp = decompressed.toByteArray();
            String str = TextDecoder.decode(temp);
            // Carriage returns are removed first, so CRLF pairs become single newlines before the
            // HTML conversion below.
            str = str.replace("\r", "");
            this.content = str;
            if ((this.content != null) && (isHtml())) {
                this.content = this.content.replaceAll("\n", "<br/>");
            }
        }
        return true;
    }

    @Override
    public final void recycle() {
        super.recycle();
        this.content = null;
    }

    @Override
    public final void skip(DataReader file)
            throws IOException {
        // Mirrors parse without storing anything: the first 12 bytes cover the four position and
        // size shorts, the index, the type and the flags. The second 12 bytes cover align, style,
        // startX, startY and linkId.
        file.skip(12);
        int size = file.readShort();
        file.skip(size);
        file.skip(12);
        int hintSize = file.readShort();
        file.skip(hintSize);

        int dataSize = file.readInt();
        file.skip(4);
        file.skip(dataSize);
    }

    public final String getText() {
        if (this.content == null) {
            try {
                // load is the inherited loader; it uses the reader set as source, or the shared
                // reader when none is set. An IOException is logged and the method returns
                // whatever content holds, possibly null.
                load(this.source != null ? this.source : MobileKeyProvider.getInstance().getReader());
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return this.content;
    }

    @Override
    public final void clear() {
        super.clear();
        this.fontName = null;
        this.hint = null;
    }
}
