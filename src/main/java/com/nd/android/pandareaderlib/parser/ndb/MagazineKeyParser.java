package com.nd.android.pandareaderlib.parser.ndb;

/**
 * Builds and reads book keys: the virtual paths that stand for an online book in the history,
 * bookmark and library tables. Type 201 is an online text book, 203 an online magazine.
 * <p>
 * A key reads {@code ndbook://<type>/<id>/<name>}; a key that also carries a reading position
 * reads {@code ndbook://<type>/<id>@<chapterIndex>,<location>,<sectOffset>/<name>}. Any other
 * string parses as no key: type 0 and not valid.
 */
public final class MagazineKeyParser {
    public static final int TYPE_BOOK = 201;
    public static final int TYPE_MAGAZINE = 203;

    private static final String SCHEME = "ndbook://";

    private final String key;
    private String header;
    private int type;
    private long magazineId;
    private String magazineName;
    private int chapterIndex;
    private long location;
    private int sectOffset;

    public MagazineKeyParser(String key) {
        this.key = key;
        parse();
    }

    public static String buildKey(int type, long id, String name) {
        return SCHEME + type + '/' + id + '/' + (name == null ? "" : name);
    }

    /** A key of type 201 that also records the chapter and the position inside it. */
    public static String buildKey(long id, int chapterIndex, long location, int sectOffset, String name) {
        return SCHEME + TYPE_BOOK + '/' + id + '@' + chapterIndex + ',' + location + ',' + sectOffset + '/'
                + (name == null ? "" : name);
    }

    private void parse() {
        if (key == null || !key.startsWith(SCHEME)) {
            return;
        }
        int typeEnd = key.indexOf('/', SCHEME.length());
        int idEnd = typeEnd < 0 ? -1 : key.indexOf('/', typeEnd + 1);
        if (idEnd < 0) {
            return;
        }
        try {
            int parsedType = Integer.parseInt(key.substring(SCHEME.length(), typeEnd));
            String idPart = key.substring(typeEnd + 1, idEnd);
            int at = idPart.indexOf('@');
            if (at >= 0) {
                String[] position = idPart.substring(at + 1).split(",");
                if (position.length != 3) {
                    return;
                }
                chapterIndex = Integer.parseInt(position[0]);
                location = Long.parseLong(position[1]);
                sectOffset = Integer.parseInt(position[2]);
                idPart = idPart.substring(0, at);
            }
            magazineId = Long.parseLong(idPart);
            type = parsedType;
        } catch (NumberFormatException e) {
            return;
        }
        header = key.substring(0, idEnd);
        magazineName = key.substring(idEnd + 1);
    }

    /** True when the string is a book key. */
    public boolean isValid() {
        return type != 0;
    }

    /** 201, 203, or 0 when the string is no book key. */
    public int getType() {
        return type;
    }

    public boolean isMagazine() {
        return type == TYPE_MAGAZINE;
    }

    /**
     * True when the key lacks the book's name: a reader opened by the key alone finds the book's
     * record under the whole key (type, id and name), so such a key cannot open it.
     */
    public boolean isIncomplete() {
        return magazineName == null || magazineName.length() == 0;
    }

    /** The key without the book name, or null when the string is no book key. */
    public String getHeader() {
        return header;
    }

    public long getMagazineId() {
        return magazineId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getLocation() {
        return location;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    @Override
    public String toString() {
        return key;
    }
}
