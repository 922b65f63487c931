package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.browser.compare.CacheComparator;
import com.nd.android.pandareader.browser.compare.FileTimeComparator;
import com.nd.android.pandareader.browser.compare.PinyinFileComparator;
import com.nd.android.pandareader.browser.compare.ReadProgressComparator;
import com.nd.android.pandareader.favorite.PathListener;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shelf file helpers: the first run of a version, book titles, cache and cover file names, and
 * renaming, deleting and sorting shelf files.
 */
public final class FirstRunChecker {
    /** renameFile's answer when the file could not be renamed. */
    public static final int RENAME_FAILED = -1;

    private static final String PREFS = "SYSTEM_SETTING";
    private static final String KEY_FIRST_RUN = "first_run_version";

    private static CacheComparator[] comparators;

    private FirstRunChecker() {
    }

    /** True once mark has recorded the first run of the installed version. */
    public static boolean isFirstRun(Context context) {
        String version = context.getString(R.string.version);
        return version.equals(prefs(context).getString(KEY_FIRST_RUN, null));
    }

    /**
     * The first run of a new version: the shelf's home page copies under /temp were written by
     * the version before and are removed so the new ones are used.
     */
    public static void check(Context context) {
        if (isFirstRun(context)) {
            return;
        }
        File[] pages = new File(BookFileUtils.getRootPath(), "temp").listFiles();
        if (pages != null) {
            for (File page : pages) {
                if (page.isFile() && page.getName().toLowerCase(Locale.ENGLISH).startsWith("home.htm")) {
                    page.delete();
                }
            }
        }
    }

    public static void mark(Context context) {
        prefs(context).edit().putString(KEY_FIRST_RUN, context.getString(R.string.version)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The title a file name stands for: the name without its folder and extension. */
    public static String getTitle(String name) {
        if (name == null) {
            return null;
        }
        String title = name.substring(name.lastIndexOf('/') + 1);
        int dot = title.lastIndexOf('.');
        return dot > 0 ? title.substring(0, dot) : title;
    }

    /** Shows the title of the book at path in at most nameStyle lines (at least one). */
    public static void showBookName(String path, TextView view, int nameStyle) {
        view.setMaxLines(Math.max(1, nameStyle));
        view.setText(new File(path).isDirectory() ? new File(path).getName() : getTitle(path));
    }

    /** A file name for what is cached from a URL (an image, a cover). */
    public static String getFileName(String url) {
        return md5(url);
    }

    /** The key of the cache files that belong to the book at path. */
    public static String toCacheKey(String path) {
        return md5(path);
    }

    /** The key the book's cache files get when the path is written with other letter case. */
    public static String toAlternateCacheKey(String path) {
        return md5(path.toLowerCase(Locale.ENGLISH));
    }

    /** The cache key a cache file is named after: its name without the extension. */
    public static String toBookKey(String cacheFileName) {
        int dot = cacheFileName.lastIndexOf('.');
        return dot > 0 ? cacheFileName.substring(0, dot) : cacheFileName;
    }

    /** Where the cover of the book at path is cached. */
    public static String getCoverPath(String path) {
        return new File(new File(BookFileUtils.getRootPath(), "covers"), toCacheKey(path) + ".jpg").getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The question asked before the file or folder is deleted. */
    public static String getDeleteHint(File file, Context context) {
        if (file.isDirectory()) {
            return context.getString(R.string.shelf_delete_folder_hint, file.getName(), countFiles(file));
        }
        return context.getString(R.string.shelf_delete_book_hint, getTitle(file.getName()));
    }

    private static int countFiles(File folder) {
        int count = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                count += child.isDirectory() ? countFiles(child) : 1;
            }
        }
        return count;
    }

    /**
     * Renames file to newPath and tells the PathListener entries of listeners. Returns 1 for a
     * folder, 0 for a file, RENAME_FAILED when the rename did not happen.
     */
    public static int renameFile(File file, String newPath, List listeners) {
        String oldPath = file.getAbsolutePath();
        boolean folder = file.isDirectory();
        if (!file.exists() || new File(newPath).exists() || !file.renameTo(new File(newPath))) {
            return RENAME_FAILED;
        }
        if (listeners != null) {
            for (Object listener : listeners) {
                if (listener instanceof PathListener) {
                    ((PathListener) listener).onRenamed(oldPath, newPath);
                }
            }
        }
        return folder ? 1 : 0;
    }

    /**
     * Deletes file (a folder only when empty) and tells the listeners; null listeners are
     * skipped. With a context, a failure is shown as a toast.
     */
    public static boolean deleteBookFile(Context context, PathListener syncListener, File file,
            PathListener... listeners) {
        String path = file.getAbsolutePath();
        if (file.exists() && !file.delete()) {
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.shelf_delete_failed, file.getName()),
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (syncListener != null) {
            syncListener.onDeleted(path);
        }
        for (PathListener listener : listeners) {
            if (listener != null) {
                listener.onDeleted(path);
            }
        }
        return true;
    }

    /**
     * Sorts the files and folders of a shelf folder the way the settings ask: by name, by time
     * or by last reading (the sort mode, as the sort dialog stores it), ascending or descending
     * (the sort order).
     */
    public static void sortFiles(String folderPath, ArrayList files, ArrayList folders) {
        SettingManager settings = SettingManager.getInstance();
        CacheComparator comparator = comparator(settings.getSortMode());
        comparator.clearCache();
        Collections.sort(files, comparator);
        Collections.sort(folders, comparator);
        if (settings.getSortOrder() == 1) {
            Collections.reverse(files);
            Collections.reverse(folders);
        }
    }

    private static synchronized CacheComparator comparator(int order) {
        if (comparators == null) {
            comparators = new CacheComparator[]{new PinyinFileComparator(), new FileTimeComparator(),
                    new ReadProgressComparator()};
        }
        return comparators[order >= 0 && order < comparators.length ? order : 0];
    }

    /** Puts the folders ahead of the files, in files. */
    public static void mergeFiles(ArrayList folders, ArrayList files) {
        files.addAll(0, folders);
    }
}
