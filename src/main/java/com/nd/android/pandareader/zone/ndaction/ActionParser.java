package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.FavoriteNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One action request in the {@code ndaction:} grammar: {@code ndaction:name(parameters)}, where
 * the name is matched without case and the parameter string goes to the name's ParamParser
 * (NdActionRegistry), which stores its parts here: the first part as the URL, a second as the
 * section, named ones as parameters. An action can also be put together in code.
 */
public class ActionParser {
    public static final String PREFIX = "ndaction:";

    private static final AtomicInteger nextRequestId = new AtomicInteger(1);

    private final String source;
    private final int requestId;
    private String actionName;
    private String url;
    private String section;
    private final HashMap<String, String> params = new HashMap<String, String>();
    private String shareText;
    private String mode;
    private int type;
    private int favoriteType = -1;
    private FavoriteRecord favoriteRecord;
    private FavoriteNoteItem favoriteNote;
    private BookMark bookMark;

    /**
     * source is the text the action was parsed from, null or empty for an action built in code.
     * Actions parsed from one text share a request id; built ones each get their own.
     */
    public ActionParser(String source) {
        this.source = source;
        this.requestId = TextUtils.isEmpty(source) ? -nextRequestId.getAndIncrement() : source.hashCode();
    }

    public static ActionParser parse(String text) {
        return parse(text, PREFIX);
    }

    /**
     * Reads prefix + name + "(" + parameters + ")"; a null prefix means "ndaction:". The
     * parentheses may be left out when there are no parameters. Returns null for any other text.
     */
    public static ActionParser parse(String text, String prefix) {
        if (prefix == null) {
            prefix = PREFIX;
        }
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (!trimmed.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return null;
        }
        String body = trimmed.substring(prefix.length());
        String name;
        String param;
        int open = body.indexOf('(');
        if (open < 0) {
            name = body;
            param = "";
        } else {
            int close = body.lastIndexOf(')');
            if (close < open) {
                return null;
            }
            name = body.substring(0, open);
            param = body.substring(open + 1, close);
        }
        name = name.trim().toLowerCase(Locale.ENGLISH);
        if (name.length() == 0) {
            return null;
        }
        ActionParser parser = new ActionParser(trimmed);
        parser.actionName = name;
        NdActionRegistry.execute(parser, name, param);
        return parser;
    }

    /** Equal texts give equal ids, so the router can tell a repeated tap on the same link. */
    public int getRequestId() {
        return requestId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /** The first parameter: the URL (or id) the action works on. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The part of the URL after its '?', empty when it has none. */
    public String getQuery() {
        if (url == null) {
            return "";
        }
        int question = url.indexOf('?');
        return question < 0 ? "" : url.substring(question + 1);
    }

    /** The second parameter, such as the chapter of a read action. */
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** What the action was started from: 0 a history record, 1 a bookmark, 2 a note, -1 none. */
    public int getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(int favoriteType) {
        this.favoriteType = favoriteType;
    }

    public FavoriteRecord getFavoriteRecord() {
        return favoriteRecord;
    }

    public void setFavoriteRecord(FavoriteRecord favoriteRecord) {
        this.favoriteRecord = favoriteRecord;
    }

    public FavoriteNoteItem getFavoriteNote() {
        return favoriteNote;
    }

    public void setFavoriteNote(FavoriteNoteItem favoriteNote) {
        this.favoriteNote = favoriteNote;
    }

    public BookMark getBookMark() {
        return bookMark;
    }

    public void setBookMark(BookMark bookMark) {
        this.bookMark = bookMark;
    }

    /** Two actions are equal when they name the same action with the same parameters. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActionParser)) {
            return false;
        }
        ActionParser that = (ActionParser) other;
        return TextUtils.equals(actionName, that.actionName) && TextUtils.equals(url, that.url)
                && TextUtils.equals(section, that.section) && params.equals(that.params)
                && TextUtils.equals(shareText, that.shareText);
    }

    @Override
    public int hashCode() {
        return (actionName == null ? 0 : actionName.hashCode()) * 31 + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return !TextUtils.isEmpty(source) ? source : PREFIX + actionName;
    }
}
