package com.nd.android.pandareader.common;

import android.text.TextUtils;

import com.nd.android.pandareader.bookread.book.Book;

import java.net.URLDecoder;

/**
 * Reads the book an action link points at. Book links carry the book in their query:
 * {@code bookid} (or {@code id}), {@code bookname} (or {@code name}) and {@code siteid}.
 */
public final class BookParser {

    private BookParser() {
    }

    /** The book of a reading link, or null when the link names no book. */
    public static Book parseBook(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String id = param(url, "bookid");
        if (id == null) {
            id = param(url, "id");
        }
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Book book = new Book();
        book.setBookId(id);
        String name = param(url, "bookname");
        book.setName(name != null ? name : param(url, "name"));
        book.setSiteId(param(url, "siteid"));
        return book;
    }

    /**
     * The resource index of a visit link: its {@code index} (or {@code id}) parameter, or the
     * link itself when it is a bare index.
     */
    public static String parsePath(String url) {
        if (url == null) {
            return null;
        }
        String index = param(url, "index");
        if (index == null) {
            index = param(url, "id");
        }
        if (index != null) {
            return index;
        }
        String trimmed = url.trim();
        return trimmed.contains("?") || trimmed.contains("=") ? null : trimmed;
    }

    /** The address an action carried, decoded when it came percent-encoded. */
    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("http%3A") || trimmed.startsWith("https%3A") || trimmed.startsWith("HTTP%3A")) {
            return decode(trimmed);
        }
        return trimmed;
    }

    /** The decoded value of a query parameter (name without case), or null. */
    private static String param(String url, String key) {
        int query = url.indexOf('?');
        String params = query >= 0 ? url.substring(query + 1) : url;
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
