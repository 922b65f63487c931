/*
 * Reads a composed page object: its box as four shorts, then a counted list of parts, each made by
 * its kind byte and parsed in turn, in file order. loadData loads each part's content and stops
 * with false at the first that fails. skip passes over the same record without keeping parts.
 * recycle is passed on to each part.
 */
package com.nd.android.pandareaderlib.parser.ndb.layer;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;
import com.nd.android.pandareaderlib.parser.ndb.item.PictureBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page object of pictures and texts laid out together (object kind 3). Record: left, top, width,
 * height (shorts), then a short count of parts, each a kind byte (1 text, 2 picture) and the
 * part's record; the parts' positions are inside this object.
 */
public final class ComposeLayer extends PageContent {
    public static final int KIND_COMPOSE = 3;

    private final List<PageContent> parts = new ArrayList<PageContent>();

    @Override
    public final boolean parse(DataReader file, int version, boolean excludeContentData) throws IOException {
        left = file.readShort();
        top = file.readShort();
        width = file.readShort();
        height = file.readShort();
        // The offset is taken after the box, so it points at the parts count, not at the start of
        // the record.
        offset = (int) file.getPosition();
        // Clearing keeps a second parse from adding to the parts of the first.
        parts.clear();
        int count = file.readShort();
        for (int i = 0; i < count; i++) {
            PageContent part = newPart(file.readByte());
            part.parse(file, version, excludeContentData);
            parts.add(part);
        }
        return true;
    }

    @Override
    public final boolean loadData(DataReader file) throws IOException {
        for (PageContent part : parts) {
            if (!part.load(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void skip(DataReader file) throws IOException {
        // The 8 bytes are the box's four shorts: left, top, width and height.
        file.skip(8);
        int count = file.readShort();
        for (int i = 0; i < count; i++) {
            // A part object is still built so that its own skip knows how long its record is; an
            // unknown kind throws here just as in parse.
            newPart(file.readByte()).skip(file);
        }
    }

    public final List<PageContent> getParts() {
        return parts;
    }

    @Override
    public final void recycle() {
        for (PageContent part : parts) {
            part.recycle();
        }
    }

    /**
     * Only kinds 1 and 2 pass, so a composed part (kind 3) inside a composed object ends parsing
     * with an IOException.
     */
    private static PageContent newPart(int kind) throws IOException {
        if (kind == PageLoader.KIND_TEXT) {
            return new CompressedText();
        } else if (kind == PageLoader.KIND_PICTURE) {
            return new PictureBlock();
        }
        throw new IOException("unknown part kind " + kind);
    }
}
