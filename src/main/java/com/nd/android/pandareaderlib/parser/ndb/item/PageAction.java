package com.nd.android.pandareaderlib.parser.ndb.item;

import com.nd.android.pandareaderlib.io.DataReader;

import java.io.IOException;

/**
 * A hot spot on a page or picture: a rectangle and what touching it does. Type 1 opens object
 * targetObject of the page; type 2 turns to targetPage. Record: x, y, width, height (shorts),
 * type (byte), targetPage, targetObject (shorts).
 */
public final class PageAction {
    public static final int TYPE_PAGE = 2;
    public static final int TYPE_OBJECT = 1;

    private short x;
    private short y;
    private short width;
    private short height;
    public int type;
    public int targetPage;
    public int targetObject;

    public void parse(DataReader file, int version, boolean excludeContentData) throws IOException {
        x = file.readShort();
        y = file.readShort();
        width = file.readShort();
        height = file.readShort();
        type = file.readByte();
        targetPage = file.readShort();
        targetObject = file.readShort();
    }

    public void skip(DataReader file) throws IOException {
        file.skip(13);
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    public short getWidth() {
        return width;
    }

    public short getHeight() {
        return height;
    }
}
