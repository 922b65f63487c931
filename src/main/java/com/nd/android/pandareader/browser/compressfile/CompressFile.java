package com.nd.android.pandareader.browser.compressfile;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An opened archive (ZIP or RAR) whose entries are read from the shelf: their names, and single
 * entries extracted to the temp folder for a viewer to open.
 */
public abstract class CompressFile {
    protected final String path;

    protected CompressFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Every entry name in archive order; extract(name, index) takes positions in this list. */
    public abstract ArrayList<String> getEntryNames();

    /** The names of the entries that are files (folders left out), in archive order. */
    public ArrayList<String> getFileList() {
        ArrayList<String> files = new ArrayList<String>();
        for (String name : getEntryNames()) {
            if (!isFolder(name)) {
                files.add(name);
            }
        }
        return files;
    }

    /**
     * Writes the entry at index of getEntryNames (named name) to the temp folder under its name
     * and returns that file's path.
     */
    public abstract String extract(String name, int index) throws IOException;

    /** As extract(name, index), for viewers that go on without the entry: null when it fails. */
    public String extractEntry(String name, int index) {
        try {
            return extract(name, index);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the entry called name to the temp folder; an existing copy is kept unless overwrite.
     * Returns the copy's path, null when the entry is missing or cannot be read.
     */
    public String extract(String name, boolean overwrite) {
        int index = getEntryNames().indexOf(name);
        if (index < 0) {
            return null;
        }
        File target = tempFile(name);
        if (!overwrite && target.isFile() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        try {
            return extract(name, index);
        } catch (IOException e) {
            return null;
        }
    }

    protected abstract boolean isFolder(String name);

    /**
     * Where an entry is extracted to: /temp/ + its name (backslashes as separators); a name that
     * would lead outside the temp folder is kept in it with its separators turned into underscores.
     */
    protected static File tempFile(String name) {
        File dir = new File(BookFileUtils.getRootPath(), "temp");
        File file = new File(dir, name.replace('\\', File.separatorChar));
        if (!isInside(dir, file)) {
            file = new File(dir, name.replace('\\', '_').replace('/', '_'));
        }
        file.getParentFile().mkdirs();
        return file;
    }

    private static boolean isInside(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
