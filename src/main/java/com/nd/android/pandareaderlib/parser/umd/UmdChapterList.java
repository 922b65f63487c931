package com.nd.android.pandareaderlib.parser.umd;

import java.util.ArrayList;

/**
 * The chapters of a UMD book in file order.
 */
public final class UmdChapterList extends ArrayList<UmdChapter> {
}
