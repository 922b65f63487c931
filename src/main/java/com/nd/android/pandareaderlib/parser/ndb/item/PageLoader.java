package com.nd.android.pandareaderlib.parser.ndb.item;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.io.DataReader;
import com.nd.android.pandareaderlib.parser.ndb.layer.ComposeLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of an NDB book. Record: flags (short; bit n is flag n), label and title (each a short
 * byte length then UTF-8), the page's hot spots (short count, PageAction records), and its
 * objects (short count, each a kind byte — 1 text, 2 picture, 3 composed — then the object's record). An
 * online magazine keeps each page in a file of its own, read with load(path).
 */
public class PageLoader extends PageContent {
    public static final int KIND_TEXT = 1;
    public static final int KIND_PICTURE = 2;

    private final int type;
    private short flags;
    private String label;
    private String title;
    private final List<PageAction> actions = new ArrayList<PageAction>();
    private final List<PageContent> objects = new ArrayList<PageContent>();
    private DataReader ownReader;

    public PageLoader() {
        this(0);
    }

    /** type: the kind of page an online magazine says it is (0 a normal page). */
    public PageLoader(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Reads the page file at path; its objects load their content from it when needed. */
    public void load(String path) throws IOException {
        release();
        ownReader = new DataReader(new File(path));
        source = ownReader;
        parse(ownReader, 1, true);
    }

    @Override
    public boolean parse(DataReader file, int version, boolean excludeContentData) throws IOException {
        source = file;
        offset = (int) file.getPosition();
        flags = file.readShort();
        label = readString(file, file.readShort(), version);
        title = readString(file, file.readShort(), version);
        actions.clear();
        int actionCount = file.readShort();
        for (int i = 0; i < actionCount; i++) {
            PageAction action = new PageAction();
            action.parse(file, version, excludeContentData);
            actions.add(action);
        }
        objects.clear();
        int objectCount = file.readShort();
        for (int i = 0; i < objectCount; i++) {
            int kind = file.readByte();
            PageContent object;
            if (kind == KIND_TEXT) {
                object = new CompressedText();
            } else if (kind == KIND_PICTURE) {
                object = new PictureBlock();
            } else if (kind == ComposeLayer.KIND_COMPOSE) {
                object = new ComposeLayer();
            } else {
                throw new IOException("unknown object kind " + kind + " on page at " + offset);
            }
            object.source = file;
            object.parse(file, version, excludeContentData);
            objects.add(object);
        }
        return true;
    }

    @Override
    public boolean loadData(DataReader file) throws IOException {
        for (PageContent object : objects) {
            if (!object.load(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void skip(DataReader file) throws IOException {
        file.skip(2);
        file.skip(file.readShort());
        file.skip(file.readShort());
        int actionCount = file.readShort();
        for (int i = 0; i < actionCount; i++) {
            new PageAction().skip(file);
        }
        int objectCount = file.readShort();
        for (int i = 0; i < objectCount; i++) {
            int kind = file.readByte();
            (kind == KIND_TEXT ? new CompressedText() : kind == ComposeLayer.KIND_COMPOSE ? new ComposeLayer()
                    : new PictureBlock()).skip(file);
        }
    }

    /** The reader the page and its objects load their content from. */
    public DataReader getArchive() {
        return source;
    }

    public boolean hasFlag(short flag) {
        return (flags & (1 << flag)) != 0;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public List<PageAction> getActions() {
        return actions;
    }

    public List<PageContent> getObjects() {
        return objects;
    }

    /** The page's picture: its first picture object's, null when it has none. */
    public Drawable getDrawable() {
        for (PageContent object : objects) {
            if (object instanceof PictureBlock) {
                return ((PictureBlock) object).getDrawable();
            }
        }
        return null;
    }

    @Override
    public void recycle() {
        for (PageContent object : objects) {
            object.recycle();
        }
    }

    @Override
    public void release() {
        recycle();
        if (ownReader != null) {
            try {
                ownReader.close();
            } catch (IOException e) {
                // closing a read-only file
            }
            ownReader = null;
        }
    }
}
