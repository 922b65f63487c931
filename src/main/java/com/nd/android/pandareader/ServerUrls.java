package com.nd.android.pandareader;

import java.net.URI;

/**
 * Addresses of the reader's services. Every server address of the app is built through
 * {@link #server(String)}: when the system property {@code pandareader.server} is set (for example
 * {@code http://127.0.0.1:8080/}), its scheme, host and port replace those of the address; path and
 * query stay as written.
 */
public final class ServerUrls {

    /** System property naming the server that replaces the hosts of all service addresses. */
    public static final String SERVER_PROPERTY = "pandareader.server";

    public static final String baseUrl = server("http://reader.example/");

    public static final String SHAKE_UPLOAD_FILE = server("http://shake.reader.example/Shake/UploadFile.ashx");

    public static final String SHAKE_COUNT = server("http://shake.reader.example/Shake/Count.ashx");

    public static final String SHAKE_FILE_SERVICE = server("http://shake.reader.example/Shake/FileService.ashx");

    static final String COMMENT_URL = server("http://reader.example/Comment/Chapter.aspx");

    static final String AD_VERSION_URL = server("http://ad.reader.example/Ad/Version.ashx");

    private ServerUrls() {
    }

    /**
     * Returns the address with scheme, host and port taken from {@code pandareader.server} when
     * that property is set, else unchanged.
     */
    public static String server(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().length() == 0) {
            return url;
        }
        URI target = URI.create(server.trim());
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', start + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        StringBuilder sb = new StringBuilder(target.getScheme()).append("://").append(target.getHost());
        if (target.getPort() >= 0) {
            sb.append(':').append(target.getPort());
        }
        return sb.append(rest).toString();
    }

    /** The page with the comments on one chapter of a book. */
    public static String fetchComment(String bookName, String chapterName) {
        return new StringBuilder(COMMENT_URL).append("?bookname=").append(encode(bookName)).append("&chaptername=")
                .append(encode(chapterName)).toString();
    }

    /** The magazine advert version query for the stored version and the screen size. */
    public static String buildVersionUrl(String version, int width, int height) {
        return new StringBuilder(AD_VERSION_URL).append("?ver=").append(encode(version)).append("&width=")
                .append(width).append("&height=").append(height).toString();
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}
