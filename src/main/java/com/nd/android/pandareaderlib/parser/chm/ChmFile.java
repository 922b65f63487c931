package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.io.TextDecoder;

import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open CHM book (the ITSF container is read by tika's ChmExtractor). Its contents come from the
 * first .hhc sitemap: every object's Name and Local parameters, in document order. Open books are
 * kept per path until closeAll.
 */
public final class ChmFile {
    private static final Map<String, ChmFile> openFiles = new HashMap<String, ChmFile>();

    private static final Pattern OBJECT = Pattern.compile("<object[^>]*>(.*?)</object>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"?([^\"\\s>]+)\"?\\s+value\\s*=\\s*\"([^\"]*)\"",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
            Pattern.CASE_INSENSITIVE);

    private final ChmExtractor extractor;
    /** Entries by their lower-cased name without the leading '/'. */
    private final Map<String, DirectoryListingEntry> entries = new LinkedHashMap<String, DirectoryListingEntry>();
    private List<CHMIndex> index;

    private ChmFile(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            extractor = new ChmExtractor(in);
        } catch (Exception e) {
            throw new IOException("not a CHM file: " + path, e);
        } finally {
            in.close();
        }
        for (DirectoryListingEntry entry : extractor.getChmDirList().getDirectoryListingEntryList()) {
            entries.put(normalize(entry.getName()), entry);
        }
    }

    public static synchronized ChmFile open(String path) throws IOException {
        ChmFile file = openFiles.get(path);
        if (file == null) {
            file = new ChmFile(path);
            openFiles.put(path, file);
        }
        return file;
    }

    /** Drops every open book and the data it holds. */
    public static synchronized void closeAll() {
        openFiles.clear();
    }

    /** The names of the files inside the book, without the leading '/'. */
    public final List<String> getEntryNames() {
        return new ArrayList<String>(entries.keySet());
    }

    /**
     * The bytes of a file in the book, or null when it has none of that name. A link's anchor
     * ("#...") and a "mk:@MSITStore:book.chm::" prefix are ignored.
     */
    public final byte[] getEntry(String link) throws IOException {
        DirectoryListingEntry entry = entries.get(normalize(link));
        if (entry == null) {
            return null;
        }
        try {
            return extractor.extractChmEntry(entry);
        } catch (Exception e) {
            throw new IOException("cannot extract " + link, e);
        }
    }

    /**
     * The entries of the book's contents that lead to a page of the book, in order; empty when it
     * has no sitemap. A chapter index is a position in this list.
     */
    public final synchronized List<CHMIndex> getIndex() throws IOException {
        if (index == null) {
            List<CHMIndex> sitemap = new ArrayList<CHMIndex>();
            for (String name : entries.keySet()) {
                if (name.endsWith(".hhc")) {
                    parseSitemap(decode(getEntry(name)), sitemap);
                    break;
                }
            }
            List<CHMIndex> pages = new ArrayList<CHMIndex>();
            for (CHMIndex entry : sitemap) {
                if (entry.getLink() != null && entries.containsKey(normalize(entry.getLink()))) {
                    pages.add(entry);
                }
            }
            index = pages;
        }
        return index;
    }

    /** The HTML of a page of the book, or null when the book has no such page. */
    public final String getPage(String link) throws IOException {
        byte[] data = getEntry(link);
        return data == null ? null : decode(data);
    }

    static void parseSitemap(String sitemap, List<CHMIndex> list) {
        Matcher object = OBJECT.matcher(sitemap);
        while (object.find()) {
            String name = null;
            String local = null;
            Matcher param = PARAM.matcher(object.group(1));
            while (param.find()) {
                if ("name".equalsIgnoreCase(param.group(1)) && name == null) {
                    name = unescape(param.group(2));
                } else if ("local".equalsIgnoreCase(param.group(1)) && local == null) {
                    local = unescape(param.group(2));
                }
            }
            if (name != null) {
                list.add(new CHMIndex(name, local));
            }
        }
    }

    private static String normalize(String link) {
        String name = link;
        int store = name.indexOf("::");
        if (store >= 0) {
            name = name.substring(store + 2);
        }
        int anchor = name.indexOf('#');
        if (anchor >= 0) {
            name = name.substring(0, anchor);
        }
        name = name.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name.toLowerCase(Locale.ENGLISH);
    }

    /** The page's declared charset when it names one, else as TextDecoder finds it. */
    static String decode(byte[] data) {
        String ascii = new String(data, StandardCharsets.ISO_8859_1);
        Matcher m = CHARSET.matcher(ascii);
        if (m.find()) {
            try {
                return new String(data, Charset.forName(m.group(1)));
            } catch (Exception e) {
                // unknown charset name: fall through to detection
            }
        }
        return TextDecoder.decode(data);
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end > i && end - i <= 8) {
                String entity = text.substring(i + 1, end);
                String value = null;
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    value = codePoint(entity.substring(2), 16);
                } else if (entity.startsWith("#")) {
                    value = codePoint(entity.substring(1), 10);
                } else if (entity.equals("amp")) {
                    value = "&";
                } else if (entity.equals("lt")) {
                    value = "<";
                } else if (entity.equals("gt")) {
                    value = ">";
                } else if (entity.equals("quot")) {
                    value = "\"";
                } else if (entity.equals("apos")) {
                    value = "'";
                } else if (entity.equals("nbsp")) {
                    value = " ";
                }
                if (value != null) {
                    out.append(value);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String codePoint(String number, int radix) {
        try {
            return new String(Character.toChars(Integer.parseInt(number, radix)));
        } catch (Exception e) {
            return null;
        }
    }
}
