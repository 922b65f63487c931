package com.nd.android.pandareader.chapter.loader;

import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader.zone.novelzone.ChapterItemData;

/**
 * Told by ChapterLoadThread which chapter of an online book to open next: the chapter of the given
 * order among chapters, read with parser (reload when the reader asked to load it again).
 */
public interface ChapterLoader {
    void loadChapterById(ChapterCatalog parser, ChapterItemData[] chapters, int order, boolean reload);
}
