package com.nd.android.pandareaderlib.parser.ndb.model;

import android.content.Context;

import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

/**
 * A text NDB book (type 1): its chapters, and its text, which is the text objects of its pages
 * one after another. A chapter's offset is its start in that text.
 */
public final class NdbBook {
    private final MobileKeyProvider document;

    public NdbBook(MobileKeyProvider document) {
        this.document = document;
    }

    public final ChapterList getChapters() {
        ChapterList chapters = new ChapterList();
        chapters.addAll(document.getChapterNames());
        return chapters;
    }

    public final int[] getChapterOffsets() {
        return document.getChapterOffsets();
    }

    /** The whole text, null when the copy is not licensed to this device. */
    public final String getText(Context context) {
        if (!document.isAuthorized(context)) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < document.getPageCount(); i++) {
            PageLoader page = document.getPage(i);
            if (page == null) {
                continue;
            }
            for (PageContent object : page.getObjects()) {
                if (object instanceof CompressedText) {
                    String part = ((CompressedText) object).getText();
                    if (part != null) {
                        text.append(part);
                    }
                }
            }
        }
        return text.toString();
    }
}
