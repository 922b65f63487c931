/*
 * Reads ZIP archives through java.util.zip and, via the nested RarArchive, RAR archives through
 * junrar, both behind CompressFile's entry names and indexed extraction. getArchive picks the
 * reader from the file's extension and hands it out only if its entry list can be read. Each
 * reader reads its entry list once and caches it, while each extract call reopens the archive and
 * walks to the entry by position. unzip unpacks a whole downloaded ZIP into a folder, and
 * buildIntent turns a ZIP's text entries into a chapter list for the text reader.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A ZIP archive (java.util.zip; names not marked as UTF-8 are read as GBK), and the archive
 * helpers: opening a ZIP or RAR file, unpacking a downloaded ZIP, listing its entries and opening
 * its first text entry in the reader.
 */
public class ArchiveUtils extends CompressFile {
    /**
     * Passed to every ZipFile opened here; ZipFile uses this charset only for names whose UTF-8
     * flag is unset, so flagged names still decode as UTF-8.
     */
    private static final Charset NAME_CHARSET = Charset.forName("GBK");

    /**
     * Cached entry list, null until the first successful read; a failed read leaves it null, so
     * the next call tries again.
     */
    private ArrayList<String> entryNames;

    /**
     * Opens nothing; the file is first read by getEntryNames or extract.
     */
    public ArchiveUtils(String path) {
        super(path);
    }

    /** A ZIP (.zip, .cbz, any other) or RAR (.rar, .cbr) archive, null when it cannot be read. */
    public static CompressFile getArchive(String path) {
        // A null path, a missing file or a folder gives null before any reader is built.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // Locale.ENGLISH keeps the lower-casing independent of the device locale (the Turkish
        // dotless i, for one), so the extension test behaves the same everywhere.
        String lower = path.toLowerCase(Locale.ENGLISH);
        // Only .rar and .cbr go to junrar; every other extension, .zip and .cbz included, is tried
        // as a ZIP.
        CompressFile archive = lower.endsWith(".rar") || lower.endsWith(".cbr") ? new RarArchive(path)
                : new ArchiveUtils(path);
        // Reading the entry list here both checks that the archive opens and fills the cache the
        // caller will use next.
        return archive.getEntryNames() == null ? null : archive;
    }

    @Override
    public ArrayList<String> getEntryNames() {
        if (entryNames == null) {
            try {
                // The ZipFile is opened, read and closed within this call; none stays open between
                // calls.
                ZipFile zip = new ZipFile(new File(path), NAME_CHARSET);
                try {
                    ArrayList<String> names = new ArrayList<String>();
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        // Names are kept in enumeration order, folder entries (ending in '/')
                        // included, so position i here is the index extract later walks to.
                        names.add(entries.nextElement().getName());
                    }
                    // Assigned only after the whole enumeration succeeded, so a partial list is
                    // never cached.
                    entryNames = names;
                } finally {
                    zip.close();
                }
            } catch (IOException e) {
                // Null tells getArchive, listEntries and buildIntent that the archive is
                // unreadable.
                return null;
            }
        }
        return entryNames;
    }

    @Override
    protected boolean isFolder(String name) {
        // ZIP folder entries end in '/', the same test ZipEntry.isDirectory makes.
        return name.endsWith("/");
    }

    @Override
    public String extract(String name, int index) throws IOException {
        // The archive is reopened on every call, and the entry is found by position rather than by
        // name, so two entries with the same name still resolve to the one the caller picked.
        ZipFile zip = new ZipFile(new File(path), NAME_CHARSET);
        try {
            ZipEntry entry = entryAt(zip, index);
            // An index past the end, a negative index or a folder entry becomes an IOException,
            // which extractEntry and extract(name, overwrite) turn into null.
            if (entry == null || entry.isDirectory()) {
                throw new IOException("no file entry " + index + " in " + path);
            }
            // The output path comes from the given name, not from the entry's own name.
            File target = tempFile(name);
            // copy closes the entry stream itself; the ZipFile is closed afterwards in the finally
            // block.
            copy(zip.getInputStream(entry), target);
            return target.getAbsolutePath();
        } finally {
            zip.close();
        }
    }

    /**
     * Counts from 0 through the same enumeration order getEntryNames used, so index i is element i
     * of that list; a negative or too large index gives null.
     */
    private static ZipEntry entryAt(ZipFile zip, int index) {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        for (int i = 0; entries.hasMoreElements(); i++) {
            ZipEntry entry = entries.nextElement();
            if (i == index) {
                return entry;
            }
        }
        return null;
    }

    /** The names of the file entries of the ZIP at path, null when it cannot be read. */
    public static String[] listEntries(String path) {
        // getEntryNames fills the cache first, then getFileList drops the folder entries from it.
        ArchiveUtils zip = new ArchiveUtils(path);
        return zip.getEntryNames() == null ? null : zip.getFileList().toArray(new String[0]);
    }

    /**
     * Unpacks the ZIP at zipPath into directory (relative paths lie under the storage root). A
     * ZIP of one file gives directory/name plus the entry's extension (unless name already ends
     * with it, as a font's file name does); a ZIP of several gives
     * directory/name/ holding the entries. Answers code 0, or -1 when the ZIP cannot be read or
     * written out.
     */
    public static ResultMessage unzip(String zipPath, String directory, String name) {
        // A relative directory d resolves to BookFileUtils.getRootPath()/d; an absolute one is
        // used as it is.
        File dir = new File(directory);
        if (!dir.isAbsolute()) {
            dir = new File(BookFileUtils.getRootPath(), directory);
        }
        try {
            ZipFile zip = new ZipFile(new File(zipPath), NAME_CHARSET);
            try {
                // Folder entries are skipped; folders come into being from the parent paths of the
                // files written.
                List<ZipEntry> files = new ArrayList<ZipEntry>();
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        files.add(entry);
                    }
                }
                for (ZipEntry entry : files) {
                    File target;
                    // With exactly one file the entry's own folders are dropped and only the
                    // extension of its last path part is kept.
                    if (files.size() == 1) {
                        String entryName = new File(entry.getName()).getName();
                        int dot = entryName.lastIndexOf('.');
                        String ext = dot >= 0 ? entryName.substring(dot) : "";
                        // Example: entry "x/book.TXT" with name "novel" gives directory/novel.TXT,
                        // while name "novel.txt" passes the case-insensitive test and is kept as
                        // is; an entry without a dot has ext "", which every name ends with.
                        boolean hasExt = name != null && name.toLowerCase().endsWith(ext.toLowerCase());
                        target = new File(dir, hasExt ? name : name + ext);
                    } else {
                        // With several files each keeps its path inside the ZIP, under
                        // directory/name.
                        target = new File(new File(dir, name), entry.getName());
                    }
                    // The canonical target must lie strictly below dir, so an entry path leading
                    // out through ".." aborts the whole unzip with code -1; files already written
                    // stay on disk.
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("entry outside the target folder: " + entry.getName());
                    }
                    // Creates the entry's parent folders, and dir itself, before writing.
                    target.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), target);
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // Any I/O failure, including the path check above, is reported only as code -1.
            return new ResultMessage(-1);
        }
        return new ResultMessage(0);
    }

    /**
     * An intent that opens the first text entry of the ZIP at zipPath in the reader, with the
     * archive's other text entries as its chapter list; null when it holds no text entry.
     */
    public static Intent buildIntent(Activity activity, String zipPath, Bundle extras) throws IOException {
        ArchiveUtils zip = new ArchiveUtils(zipPath);
        // Unlike getArchive, an unreadable ZIP here is an exception rather than null.
        ArrayList<String> names = zip.getEntryNames();
        if (names == null) {
            throw new IOException("cannot read " + zipPath);
        }
        // Endings come from the fileEndingText resource and are compared case-insensitively.
        String[] textEndings = activity.getResources().getStringArray(R.array.fileEndingText);
        ArrayList<String> chapters = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        // i is the position in the full entry list, folders included, so each id is what
        // extract(name, index) expects.
        for (int i = 0; i < names.size(); i++) {
            String lower = names.get(i).toLowerCase(Locale.ENGLISH);
            for (String ending : textEndings) {
                if (lower.endsWith(ending.toLowerCase(Locale.ENGLISH))) {
                    chapters.add(names.get(i));
                    ids.add(Integer.toString(i));
                    // break stops at the first matching ending, so an entry is added once even
                    // when several endings match.
                    break;
                }
            }
        }
        if (chapters.isEmpty()) {
            return null;
        }
        // A given extras bundle is filled in place and keeps its other keys.
        Bundle bundle = extras == null ? new Bundle() : extras;
        bundle.putString("absolutePath", zipPath);
        bundle.putString("compressFileAbsolutePath", zipPath);
        // The first text entry in archive order opens first; filePosition 0 points at it in the
        // chapter lists.
        bundle.putString("chapterName", chapters.get(0));
        bundle.putInt("chapterIndex", Integer.parseInt(ids.get(0)));
        bundle.putString("from", "RARBrowser");
        bundle.putStringArrayList("filePathList", chapters);
        // fileList gets its own copy of the names, so the two list keys hold separate objects.
        bundle.putStringArrayList("fileList", new ArrayList<String>(chapters));
        bundle.putStringArrayList("compressEntryIdList", ids);
        bundle.putInt("filePosition", 0);
        Intent intent = new Intent(activity, TextViewerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Copies until read returns no more bytes, then closes the output and the input, even on
     * failure; the caller hands over in.
     */
    static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** A RAR archive, read through junrar. */
    static final class RarArchive extends CompressFile {
        /**
         * Same caching rule as the ZIP reader: null until a read succeeds.
         */
        private ArrayList<String> entryNames;

        RarArchive(String path) {
            super(path);
        }

        @Override
        public ArrayList<String> getEntryNames() {
            if (entryNames == null) {
                try {
                    Archive rar = new Archive(new File(path));
                    try {
                        ArrayList<String> names = new ArrayList<String>();
                        for (FileHeader header : rar.getFileHeaders()) {
                            // Folder headers get a trailing backslash so isFolder can recognise
                            // them from the name alone.
                            names.add(header.isDirectory() ? header.getFileName() + "\\" : header.getFileName());
                        }
                        entryNames = names;
                    } finally {
                        rar.close();
                    }
                } catch (IOException | RarException e) {
                    // Both I/O errors and junrar's RarException mean unreadable: null, and nothing
                    // is cached.
                    return null;
                }
            }
            return entryNames;
        }

        @Override
        protected boolean isFolder(String name) {
            return name.endsWith("\\");
        }

        @Override
        public String extract(String name, int index) throws IOException {
            try {
                // Reopens the RAR per call; index is the header position, the order getEntryNames
                // listed.
                Archive rar = new Archive(new File(path));
                try {
                    List<FileHeader> headers = rar.getFileHeaders();
                    // Range and folder checks throw before any temp file is created.
                    if (index < 0 || index >= headers.size() || headers.get(index).isDirectory()) {
                        throw new IOException("no file entry " + index + " in " + path);
                    }
                    File target = tempFile(name);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        rar.extractFile(headers.get(index), out);
                    } finally {
                        out.close();
                    }
                    return target.getAbsolutePath();
                } finally {
                    rar.close();
                }
            } catch (RarException e) {
                // RarException is wrapped so callers only ever handle IOException.
                throw new IOException(e);
            }
        }
    }
}
