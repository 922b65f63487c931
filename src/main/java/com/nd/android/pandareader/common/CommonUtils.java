package com.nd.android.pandareader.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Building the addresses of server requests: the common client parameters every request carries,
 * single parameters, the session parameter, and the small encodings the action links need.
 */
public final class CommonUtils {

    /** Product id of this client, sent as {@code pid}. */
    public static final String PRODUCT_ID = "1";

    private CommonUtils() {
    }

    /**
     * The address with the client's common parameters appended: product, version, channel,
     * system version, screen resolution, mobile key and session. A parameter already in the
     * address is kept as it is.
     */
    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuffer sb = new StringBuffer(url);
        appendMissing(sb, "pid", PRODUCT_ID);
        appendMissing(sb, "ver", ApplicationInit.versionName);
        appendMissing(sb, "chl", ApplicationInit.channelId);
        appendMissing(sb, "sysver", ApplicationInit.sysVersion);
        appendMissing(sb, "resolution", ApplicationInit.resolution);
        appendMissing(sb, "mobilekey", ApplicationInit.mobileKey);
        appendMissing(sb, "sessionid", currentSessionId());
        return sb.toString();
    }

    /** {@link #buildUrl(String)}; the context is the one the caller builds the request in. */
    public static String buildUrl(Context context, String url) {
        return buildUrl(url);
    }

    private static String currentSessionId() {
        String token = SessionManager.getSessionToken();
        return !TextUtils.isEmpty(token) ? token : ApplicationInit.sessionId;
    }

    private static void appendMissing(StringBuffer sb, String key, String value) {
        if (value == null || hasParam(sb.toString(), key)) {
            return;
        }
        appendParam(sb, key, new String[] { value });
    }

    private static boolean hasParam(String url, String key) {
        int query = url.indexOf('?');
        if (query < 0) {
            return false;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends {@code key=value} to the address, URL-encoded, with '?' or '&' as needed. Several
     * values are joined by commas; no value appends an empty one.
     */
    public static void appendParam(StringBuffer url, String key, String[] values) {
        char last = url.length() > 0 ? url.charAt(url.length() - 1) : '?';
        if (url.indexOf("?") < 0) {
            url.append('?');
        } else if (last != '?' && last != '&') {
            url.append('&');
        }
        url.append(key).append('=');
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    url.append(',');
                }
                url.append(encode(values[i] == null ? "" : values[i]));
            }
        }
    }

    /** The address with its {@code sessionid} replaced by the current session (after a new login). */
    public static String refreshSessionUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String session = currentSessionId();
        String stripped = removeParam(url, "sessionid");
        StringBuffer sb = new StringBuffer(stripped);
        if (session != null) {
            appendParam(sb, "sessionid", new String[] { session });
        }
        return sb.toString();
    }

    /** The address without the session parameter, so it can key a cache across sessions. */
    public static String normalizeUrl(String url) {
        return url == null ? null : removeParam(url, "sessionid");
    }

    private static String removeParam(String url, String key) {
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, query + 1));
        boolean first = true;
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (pair.length() == 0 || name.equalsIgnoreCase(key)) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            sb.append(pair);
            first = false;
        }
        return sb.toString();
    }

    /**
     * An action parameter without surrounding blanks and quotes. A field split out of a quoted
     * list ("'12,3'" gives "'12" and "3'") loses its one quote as well.
     */
    public static String cleanValue(String value) {
        if (value == null) {
            return null;
        }
        String s = value.trim();
        if (s.startsWith("\"") || s.startsWith("'")) {
            s = s.substring(1);
        }
        if (s.endsWith("\"") || s.endsWith("'")) {
            s = s.substring(0, s.length() - 1);
        }
        return s.trim();
    }

    /** A parameter placed inside a quoted script call: backslashes and quotes escaped. */
    public static String formatParam(String param) {
        if (param == null) {
            return null;
        }
        String s = cleanValue(param);
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /** The host of an address, or null when it has none. */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /**
     * The address with blanks and characters outside ASCII percent-encoded; characters that
     * carry the address's structure are kept.
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 0x7E || c < 0x20) {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length()
                        && Character.isLowSurrogate(url.charAt(i + 1)) ? i + 2 : i + 1;
                sb.append(encode(url.substring(i, end)));
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** URL-decodes as UTF-8; null or a malformed value comes back unchanged. */
    public static String urlDecode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            Logger.error(e);
            return value;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
