package com.nd.android.pandareader.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.helper.NdbDialogs;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ChapterListActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.ndb.model.ChapterList;
import com.nd.android.pandareaderlib.parser.ndb.model.NdbBook;

/**
 * The chapters of a text NDB book ("ndbtype1filepath"); the chosen one opens in the text reader at
 * the chapter's start. The chapters of the book loaded last stay here for the text reader's
 * chapter steps; their offsets are positions in the book's text.
 */
public class NdbType1Activity extends ChapterListActivity {
    private static String chapterPath;
    private static ChapterList chapterNames;
    private static int[] chapterOffsets;

    private String filePath;

    public static synchronized boolean isChapterLoaded(String path) {
        return path != null && path.equals(chapterPath);
    }

    /** Reads the chapters of the book at path; a file that cannot be read gives none. */
    public static synchronized void loadChapter(String path) {
        NdbParser parser = NdbParser.open(path);
        NdbBook book = parser.getBook();
        chapterPath = path;
        chapterNames = book.getChapters();
        chapterOffsets = book.getChapterOffsets();
    }

    /**
     * mode 1: the start of the chapter before the one holding offset; mode 2: the start of the
     * chapter after it. -1 when there is no such chapter.
     */
    public static synchronized int findChapter(int offset, int mode) {
        if (chapterOffsets == null) {
            return -1;
        }
        int target = chapterAt(offset) + (mode == 1 ? -1 : 1);
        if (target < 0 || target >= chapterOffsets.length) {
            return -1;
        }
        return chapterOffsets[target];
    }

    /** The name of the chapter holding the offset, or null. */
    public static synchronized String getChapterName(long offset) {
        if (chapterOffsets == null) {
            return null;
        }
        int index = chapterAt(offset);
        return index < 0 || index >= chapterNames.size() ? null : chapterNames.get(index);
    }

    private static int chapterAt(long offset) {
        int index = -1;
        for (int i = 0; i < chapterOffsets.length; i++) {
            if (chapterOffsets[i] > offset) {
                break;
            }
            index = i;
        }
        return index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("ndbtype1filepath");
        if (filePath == null || !NdbParser.open(filePath).isValid()) {
            Toast.makeText(this, R.string.can_not_open_ndb, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadChapter(filePath);
        loadContent();
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        long location = getIntent().getLongExtra("totalOffset", getIntent().getLongExtra("read_location", -1));
        int selected;
        ChapterList names;
        synchronized (NdbType1Activity.class) {
            names = chapterNames;
            selected = location >= 0 ? chapterAt(location) : -1;
        }
        showChapters(names, selected);
    }

    @Override
    protected final void openChapter(int index) {
        if (!MobileKeyProvider.open(filePath).isAuthorized(this)) {
            NdbDialogs.showMessage(this, getString(R.string.ndb_not_authorized));
            return;
        }
        int offset;
        String name;
        synchronized (NdbType1Activity.class) {
            if (!isChapterLoaded(filePath) || index >= chapterOffsets.length) {
                return;
            }
            offset = chapterOffsets[index];
            name = chapterNames.get(index);
        }
        Intent intent = new Intent(this, TextViewerActivity.class);
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("chapterName", name);
        intent.putExtra("location", (long) offset);
        intent.putExtra("sectOffset", 0);
        intent.putExtra("actualOffset", 0);
        startActivity(intent);
        finish();
    }
}
