/*
 * Opens an EPUB zip and builds two lists from it: the table of contents as an EpubChapterList and
 * the spine of section paths. open reads META-INF/container.xml, then the package document it
 * names, then the NCX or navigation document, and closes the zip before it returns. The last
 * reader opened is cached in a static field. setChapterIndex and getSection then work only on the
 * two parsed lists. Every path goes through resolve, so chapter hrefs and spine entries are all
 * relative to the book root and can be compared as plain strings.
 */
package com.nd.android.pandareader.bookread.epub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the structure of an EPUB book: META-INF/container.xml names the package document, whose
 * spine gives the reading order of the sections and whose NCX (EPUB 2) or navigation document
 * (EPUB 3) gives the nested table of contents. The book opened last is kept until release.
 */
public final class EpubReader {
    /**
     * Shared by open and release under the class lock; a failed open sets it to null, so the book
     * opened before it is dropped as well.
     */
    private static EpubReader current;

    private final String path;
    private final EpubChapterList chapterList;
    /** Section paths (relative to the book root) in reading order. */
    private final List<String> spine;

    private EpubReader(String path, EpubChapterList chapterList, List<String> spine) {
        this.path = path;
        this.chapterList = chapterList;
        this.spine = spine;
    }

    /** The book at path, null when it is no readable EPUB. */
    public static synchronized EpubReader open(String path) {
        // The cache check compares path strings exactly, so the same file reached through a
        // different spelling is read again.
        if (current != null && current.path.equals(path)) {
            return current;
        }
        try {
            // The zip is closed inside open; the reader keeps only the parsed lists, so no file
            // handle stays open after open returns.
            ZipFile zip = new ZipFile(new File(path));
            try {
                current = read(path, zip);
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            // Any exception ends up here, including a missing entry, bad XML, or a container
            // without a rootfile (first returns null, and getAttribute on it throws).
            current = null;
        }
        return current;
    }

    /** Forgets the book opened last. */
    public static synchronized void release() {
        current = null;
    }

    public EpubChapterList getChapterList() {
        return chapterList;
    }

    /** Marks the chapter last read: the chapters above it in the contents are shown expanded. */
    public void setChapterIndex(int index) {
        List<EpubChapter> chapters = chapterList.getChapters();
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        // Walks backwards and treats each chapter shallower than the current level as the next
        // ancestor. Example: levels [1,2,3,2,3] at index 4 expand index 3 (level becomes 2) and
        // then index 0 (level becomes 1, which stops the loop). Nothing is ever collapsed.
        int level = chapters.get(index).getLevel();
        for (int i = index - 1; i >= 0 && level > 1; i--) {
            EpubChapter chapter = chapters.get(i);
            if (chapter.getLevel() < level) {
                chapter.setExpanded(true);
                level = chapter.getLevel();
            }
        }
    }

    /** The section (position in the reading order) a chapter of the contents starts in; 0 if unknown. */
    public int getSection(int chapterIndex) {
        List<EpubChapter> chapters = chapterList.getChapters();
        if (chapterIndex < 0 || chapterIndex >= chapters.size()) {
            return 0;
        }
        String href = chapters.get(chapterIndex).getHref();
        // Spine entries name whole documents, so the fragment is cut: "text/ch1.xhtml#s2" becomes
        // "text/ch1.xhtml". An href that is not in the spine gives 0, the same result as the first
        // section.
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        int section = spine.indexOf(href);
        return section < 0 ? 0 : section;
    }

    private static EpubReader read(String path, ZipFile zip) throws Exception {
        Document container = parse(zip, "META-INF/container.xml");
        Element rootfile = first(container.getDocumentElement(), "rootfile");
        String opfPath = rootfile.getAttribute("full-path");
        // Keeps the trailing slash, so "OEBPS/content.opf" gives "OEBPS/" and a package at the
        // root gives "".
        String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Element pkg = parse(zip, opfPath).getDocumentElement();

        HashMap<String, String> hrefs = new HashMap<String, String>();
        String ncx = null;
        String nav = null;
        // The "*" namespace matches item elements in any namespace; this depends on parse making
        // the parser namespace-aware.
        NodeList items = pkg.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String href = resolve(opfDir, item.getAttribute("href"));
            hrefs.put(item.getAttribute("id"), href);
            // If several manifest items match, the last one wins for both ncx and nav.
            if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
                ncx = href;
            }
            if (item.getAttribute("properties").contains("nav")) {
                nav = href;
            }
        }
        List<String> spine = new ArrayList<String>();
        NodeList itemrefs = pkg.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < itemrefs.getLength(); i++) {
            // An itemref whose idref is not in the manifest is skipped, so spine positions count
            // only the sections that resolved.
            String href = hrefs.get(((Element) itemrefs.item(i)).getAttribute("idref"));
            if (href != null) {
                spine.add(href);
            }
        }
        // Takes the first element with local name "title" anywhere in the package; with none, the
        // zip's file name is used.
        Element title = first(pkg, "title");
        String bookName = title != null ? title.getTextContent().trim() : new File(path).getName();
        EpubChapterList chapters = new EpubChapterList(bookName);
        // When a book has both, the NCX is used and the navigation document is ignored.
        if (ncx != null) {
            Element navMap = first(parse(zip, ncx).getDocumentElement(), "navMap");
            // NCX content src values are relative to the NCX's own folder, not to the package's.
            String ncxDir = ncx.contains("/") ? ncx.substring(0, ncx.lastIndexOf('/') + 1) : "";
            addNavPoints(navMap, 1, ncxDir, chapters);
        } else if (nav != null) {
            String navDir = nav.contains("/") ? nav.substring(0, nav.lastIndexOf('/') + 1) : "";
            // first accepts null, so a document with no nav or no ol passes null down and
            // addNavItems adds nothing.
            Element list = first(first(parse(zip, nav).getDocumentElement(), "nav"), "ol");
            addNavItems(list, 1, navDir, chapters);
        }
        // An empty contents is replaced by one level-1 chapter per spine section, each named by
        // its file name.
        if (chapters.getChapters().isEmpty()) {
            for (int i = 0; i < spine.size(); i++) {
                chapters.add(new EpubChapter(new File(spine.get(i)).getName(), spine.get(i), 1));
            }
        }
        return new EpubReader(path, chapters, spine);
    }

    private static void addNavPoints(Element parent, int level, String dir, EpubChapterList chapters) {
        // Only direct navPoint children are visited, and the recursion adds 1 to the level. The
        // result is pre-order, which EpubChapterList.add needs in order to mark parents.
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "navPoint".equals(((Element) node).getLocalName())) {
                Element point = (Element) node;
                // first searches all descendants in document order, so it finds this point's own
                // label and content when they come before its nested points.
                Element label = first(point, "text");
                Element content = first(point, "content");
                chapters.add(new EpubChapter(label == null ? "" : label.getTextContent().trim(),
                        content == null ? "" : resolve(dir, content.getAttribute("src")), level));
                addNavPoints(point, level + 1, dir, chapters);
            }
        }
    }

    private static void addNavItems(Element list, int level, String dir, EpubChapterList chapters) {
        for (Node node = list == null ? null : list.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "li".equals(((Element) node).getLocalName())) {
                // An li with no link adds no entry, but its nested ol is still read, one level
                // deeper.
                Element link = first((Element) node, "a");
                if (link != null) {
                    chapters.add(new EpubChapter(link.getTextContent().trim(), resolve(dir, link.getAttribute("href")), level));
                }
                addNavItems(first((Element) node, "ol"), level + 1, dir, chapters);
            }
        }
    }

    /**
     * Searches all descendants, not just children, and returns null for a null parent, so calls
     * can be chained.
     */
    private static Element first(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /** A path relative to dir made relative to the book root ("a/../b" → "b"). */
    private static String resolve(String dir, String href) {
        // A leading "/" means the book root. Example: dir "OEBPS/text/" with href "../img/a.png"
        // becomes "OEBPS/text/../img/a.png". The ".." removes "text", giving "OEBPS/img/a.png". A
        // ".." above the root and any empty segment are dropped.
        String joined = href.startsWith("/") ? href.substring(1) : dir + href;
        List<String> parts = new ArrayList<String>();
        for (String part : joined.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.equals(".") && part.length() > 0) {
                parts.add(part);
            }
        }
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(part);
        }
        return path.toString();
    }

    private static Document parse(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        // The exception makes open return null instead of a reader with part of the book.
        if (entry == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getLocalName and getElementsByTagNameNS would not match,
        // and every lookup would find nothing.
        factory.setNamespaceAware(true);
        setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // These settings stop the book's XML from loading external entities or DTDs while it is
        // parsed.
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputStream in = zip.getInputStream(entry);
        try {
            return factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /** Sets a parser feature where the platform parser knows it; other parsers keep their defaults. */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String name, boolean value) {
        // Each feature is tried on its own, so a parser that rejects one still gets the rest.
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // feature not recognised by this parser
        }
    }
}
