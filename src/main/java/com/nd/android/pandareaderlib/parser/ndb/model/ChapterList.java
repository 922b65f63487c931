package com.nd.android.pandareaderlib.parser.ndb.model;

import java.util.ArrayList;

/**
 * The chapter names of an NDB book, in book order.
 */
public final class ChapterList extends ArrayList<String> {
}
