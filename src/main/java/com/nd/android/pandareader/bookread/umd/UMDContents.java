package com.nd.android.pandareader.bookread.umd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.content.ChapterListActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.umd.UmdChapter;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a UMD book ("absolutePath"): a comic book goes on to the comic reader, a text book shows
 * its chapters and the chosen one opens in the text reader at the chapter's start. The chapters
 * of the book opened last stay here for the text reader's chapter steps. Positions are char
 * indexes into the book's text (UmdParser.getContent), as the text reader counts them; the book's
 * table counts bytes of UTF-16LE, two a char.
 */
public class UMDContents extends ChapterListActivity {
    private static String chapterPath;
    private static UmdChapterList chapters;

    private String filePath;

    /**
     * mode 1: the start of the chapter before the one holding position; mode 2: the start of the
     * chapter after it. -1 when there is no such chapter.
     */
    public static synchronized int findChapter(int position, int mode) {
        if (chapters == null) {
            return -1;
        }
        int current = chapterAt(position);
        int target = mode == 1 ? current - 1 : current + 1;
        if (target < 0 || target >= chapters.size()) {
            return -1;
        }
        return start(chapters.get(target));
    }

    /** The title of the chapter holding the offset, or null. */
    public static synchronized String getChapterName(long offset) {
        if (chapters == null) {
            return null;
        }
        int index = chapterAt(offset);
        return index < 0 ? null : chapters.get(index).getTitle();
    }

    /** The last chapter starting at or before the offset; -1 before the first one. */
    private static int chapterAt(long offset) {
        int index = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (start(chapters.get(i)) > offset) {
                break;
            }
            index = i;
        }
        return index;
    }

    /** The chapter's first char in the book's text. */
    private static int start(UmdChapter chapter) {
        return chapter.getOffset() / 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("absolutePath");
        UmdParser parser = new UmdParser();
        try {
            parser.parse(filePath);
        } catch (IOException e) {
            Logger.error(e);
            Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (parser.getType() == UmdParser.TYPE_COMIC) {
            Intent intent = new Intent(this, ComicActivity.class);
            intent.setData(Uri.fromFile(new File(filePath)));
            startActivity(intent);
            finish();
            return;
        }
        synchronized (UMDContents.class) {
            chapterPath = filePath;
            chapters = parser.getChapters();
        }
        loadContent();
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        UmdChapterList list;
        synchronized (UMDContents.class) {
            list = chapters;
        }
        List<String> names = new ArrayList<String>();
        for (UmdChapter chapter : list) {
            names.add(chapter.getTitle());
        }
        long location = getIntent().getLongExtra("read_location", getIntent().getLongExtra("totalOffset", -1));
        int selected = -1;
        if (location >= 0) {
            synchronized (UMDContents.class) {
                selected = chapterAt(location);
            }
        }
        showChapters(names, selected);
    }

    @Override
    protected final void openChapter(int index) {
        UmdChapter chapter;
        synchronized (UMDContents.class) {
            if (chapters == null || !filePath.equals(chapterPath) || index >= chapters.size()) {
                return;
            }
            chapter = chapters.get(index);
        }
        Intent intent = new Intent(this, TextViewerActivity.class);
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("chapterName", chapter.getTitle());
        intent.putExtra("location", (long) start(chapter));
        intent.putExtra("sectOffset", 0);
        intent.putExtra("actualOffset", 0);
        startActivity(intent);
        finish();
    }
}
