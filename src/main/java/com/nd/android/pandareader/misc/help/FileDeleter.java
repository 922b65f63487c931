package com.nd.android.pandareader.misc.help;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.setting.ReadingSettings;
import com.nd.android.pandareader.setting.SettingSchemeLoader;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Locale;

/**
 * File housekeeping: deleting trees (optionally filtered, cancellable through {@link #cancelled}),
 * copying files and assets, and setting up the app folder's defaults.
 */
public final class FileDeleter {

    /** Set to stop a running {@link #delete(File, FileFilter)}. */
    public static volatile boolean cancelled = false;

    /** Set while a cache clean-up runs. */
    public static volatile boolean running = false;

    private FileDeleter() {
    }

    /**
     * Deletes, below {@code root} (and the root itself when it is a file), every file the filter
     * accepts, then the folders left empty. Returns the bytes freed.
     */
    public static long delete(File root, FileFilter filter) {
        long freed = 0L;
        if (root == null || !root.exists() || cancelled) {
            return freed;
        }
        if (root.isFile()) {
            if (filter == null || filter.accept(root)) {
                long length = root.length();
                if (root.delete()) {
                    freed += length;
                }
            }
            return freed;
        }
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (cancelled) {
                    break;
                }
                freed += delete(child, filter);
            }
        }
        String[] left = root.list();
        if (left != null && left.length == 0 && (filter == null || filter.accept(root))) {
            root.delete();
        }
        return freed;
    }

    /** Deletes the file or the whole folder at the path. */
    public static void delete(String path) {
        if (!TextUtils.isEmpty(path)) {
            delete(new File(path), null);
        }
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, null);
            }
        }
    }

    /** Deletes the files below the folder last changed more than {@code age} milliseconds ago. */
    public static void deleteOlderThan(File dir, long age) {
        final long limit = System.currentTimeMillis() - age;
        delete(dir, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.lastModified() < limit;
            }
        });
    }

    /** Every file and folder below {@code root} that the filter accepts, folders before their contents. */
    public static LinkedList listFiles(File root, FileFilter filter) {
        LinkedList result = new LinkedList();
        LinkedList<File> pending = new LinkedList<File>();
        pending.add(root);
        while (!pending.isEmpty()) {
            File[] children = pending.removeFirst().listFiles(filter);
            if (children == null) {
                continue;
            }
            for (File child : children) {
                result.add(child);
                if (child.isDirectory()) {
                    pending.add(child);
                }
            }
        }
        return result;
    }

    /**
     * The entries of {@code dir} the filter accepts; with {@code recursive} also everything below
     * them (folders before their contents). Empty when the folder cannot be read.
     */
    public static File[] listFiles(File dir, FileFilter filter, boolean recursive) {
        if (recursive) {
            LinkedList list = listFiles(dir, filter);
            return (File[]) list.toArray(new File[list.size()]);
        }
        File[] files = dir == null ? null : dir.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    /** A size in bytes for display: "B", "K", "M" or "G" with up to two decimals. */
    public static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + "B";
        }
        String[] units = { "K", "M", "G" };
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024.0;
            unit++;
        } while (value >= 1024.0 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** A name usable as a file or folder name: characters a file system refuses become '_'. */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    /** The file name at the end of an address's path, or the default when it has none. */
    public static String getFileNameFromUrl(String url, String defaultName) {
        if (TextUtils.isEmpty(url)) {
            return defaultName;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? defaultName : name;
    }

    public static void ensureDir(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).mkdirs();
        }
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            return copy(in, to);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            close(in);
        }
    }

    /** Copies an asset of the app to the path. */
    public static boolean copyAsset(Context context, String assetName, String to) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return copy(in, to);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            close(in);
        }
    }

    private static boolean copy(InputStream in, String to) throws IOException {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        return true;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }

    /** Makes the saved scheme in the folder the current reading scheme. */
    public static void applyScheme(File schemeDir) {
        ReadingSettings settings = SettingSchemeLoader.loadScheme(schemeDir);
        if (settings != null) {
            ReadingSettings.saveCurrent(settings);
        }
    }

    /** Saves the schemes that come with the app into the scheme folder, each under its name. */
    public static void copyDefaults(ReadingSettings[] schemes) {
        if (schemes == null) {
            return;
        }
        for (ReadingSettings scheme : schemes) {
            if (scheme != null && !TextUtils.isEmpty(scheme.getPath())) {
                File dir = new File(BookFileUtils.resolvePath("/SettingScheme/" + scheme.getPath()));
                dir.mkdirs();
                SettingSchemeLoader.saveScheme(dir, scheme);
            }
        }
    }

    /** After the old app folder moved into place, the reading history follows it. */
    public static void upgradeHistory() {
        FavoriteDao dao = new FavoriteDao();
        dao.onRenamed(FileBrowser.oldRootPath, BookFileUtils.getExternalPath());
    }
}
