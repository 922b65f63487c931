/*
 * Shows a dialog-style screen, 85% of the screen width, that states how much cache can be cleared,
 * and provides the static helpers that measure and remove that cache. clearCache resets the shared
 * counters and the FileDeleter flags, then builds the cachedPaths index of bookshelf files. It
 * then sums, over each configured cache root, the sizes of the files that a per-root filter
 * accepts, and drops the index when done. onCreate only reads the static cacheSize, so clearCache
 * must run before the activity starts for the notice to be current. deleteAll and
 * clearAppraisedInfo are the removal helpers, and button clicks go to ClearCacheClickListener.
 */
package com.nd.android.pandareader.setting;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.BookDatabase;
import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.misc.help.ProgressListener;
import com.nd.android.pandareaderlib.util.Logger;
import android.text.TextUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;

public class ClearCacheActivity extends BaseActivity {

    /**
     * Book paths taken from the "absolutePath" and "real_path" intent extras in onCreate.
     */
    String absolutePath;
    String realPath;
    ProgressListener cleanCallback = new ClearCacheCallback(this);
    Button cancelButton;

    /**
     * Static totals shared between clearCache, which fills them, and onCreate, which shows
     * cacheSize; clearCache resets both to zero at the start of each pass.
     */
    public static long cacheSize = 0, cacheFileCount = 0;

    private Button clearOkButton;

    /**
     * Re-reads the cachePath string array on every call and hands it, with the root being scanned
     * and the current book paths, to a new ClearCacheFileFilter.
     */
    public static FileFilter createPathFilter(String path, String currentFilePath, String currentRealPath) {

        String[] protectDir = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);

        return new ClearCacheFileFilter(currentFilePath, currentRealPath, path, protectDir);
    }

    /**
     * Returns the cachePath entries in array order, each resolved through
     * BookFileUtils.resolvePath; clearCache skips any entry that resolves to an empty string.
     */
    public static LinkedList getCachePaths() {
        LinkedList protectDir = new LinkedList();
        String[] cachePaths = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);
        for (int i = 0; i < cachePaths.length; i++) {
            String path = BookFileUtils.resolvePath(cachePaths[i]);
            protectDir.add(path);
        }

        return protectDir;
    }

    public static void clearCache(String absoluteFilePath, String filePath) {
        cacheSize = 0;
        cacheFileCount = 0;
        // Clears any earlier cancel request and marks a run in progress before the scan starts.
        FileDeleter.cancelled = false;
        FileDeleter.running = true;

        LinkedList lineList = getCachePaths();

        // The index is filled before any root is filtered and set back to null once all roots are
        // done.
        buildCacheIndex();

        while (lineList.isEmpty() == false) {
            // 先清除当前路径的临时文件
            String path = (String) lineList.removeFirst();
            if (TextUtils.isEmpty(path) == false) {
                File rootFile = new File(path);
                // Each root gets its own filter built from the current book paths; cacheSize adds
                // up the sizes of the files each filter would let go, across all roots. Nothing is
                // deleted before the user confirms.
                cacheSize += measure(FileDeleter.listFiles(rootFile, createPathFilter(path, absoluteFilePath, filePath)));
            }
        }

        // Drops the index map once every root has been measured; resetCachedPaths does the same.
        cachedPaths = null;
    }

    /** Total length of the files in the list. */
    static long measure(LinkedList files) {
        long size = 0;
        for (Object file : files) {
            // Only regular files add to the total, so directories in the list count as zero; for
            // example, files of 100 and 250 bytes plus one directory give 350.
            if (((File) file).isFile()) {
                size += ((File) file).length();
            }
        }
        return size;
    }

    /** Deletes the files in the list and returns the bytes freed. */
    static long deleteAll(LinkedList files) {
        long freed = 0;
        for (Object item : files) {
            File file = (File) item;
            // The length is read before deleting, because File.length returns 0 once the file is
            // gone.
            long length = file.length();
            // The cancel flag is checked per file, so a cancel stops the remaining deletions
            // without ending the loop; a failed delete adds nothing to the freed total.
            if (file.isFile() && !FileDeleter.cancelled && file.delete()) {
                freed += length;
            }
        }
        return freed;
    }

    // 清空 AppraisedInfo 表
    static void clearAppraisedInfo() {
        BookDatabase helper = new BookDatabase(ApplicationInit.appContext);
        try {
            helper.open();
            if (helper.database != null) {
                try {
                    helper.database.execSQL("Delete From AppraisedInfo;");
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
            return;
        } finally {
            helper.close();
        }
    }

    static void resetCachedPaths() {
        cachedPaths = null;
    }

    /**
     * Maps each key to itself and is used as a set; it is null outside a clearCache pass.
     */
    static HashMap cachedPaths = null;
    static File cacheRootDir = null;

    /**
     * Walks the book root with BookShelfFileFilter. Each file is stored under both FirstRunChecker
     * keys, and each directory under its BookCoverCache cover key. Any exception is logged and
     * leaves the map only partly filled.
     */
    static void buildCacheIndex() {
        try {
            cachedPaths = new HashMap(1024);
            File cacheRoot = new File(BookFileUtils.getRootPath());
            LinkedList indexedFileList = FileDeleter.listFiles(cacheRoot, new BookShelfFileFilter());
            while (indexedFileList.isEmpty() == false) {
                File f = (File) indexedFileList.removeFirst();
                if (f.isFile()) {
                    String gbaPath = FirstRunChecker.toCacheKey(f.getAbsolutePath());
                    cachedPaths.put(gbaPath, gbaPath);

                    gbaPath = FirstRunChecker.toAlternateCacheKey(f.getAbsolutePath());
                    cachedPaths.put(gbaPath, gbaPath);
                } else if (f.isDirectory()) {
                    String key = BookCoverCache.getInstance().getCoverKey(f, true);
                    cachedPaths.put(key, key);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private View.OnClickListener clickListener = new ClearCacheClickListener(this);

    @Override
    protected void enterAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cache_clear);

        /**
         * 这一块是对话框和屏幕宽度的处理
         */
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a display 1080 pixels wide gives a dialog 918 pixels wide.
        p.width = (int) (d.getWidth() * 0.85F); // 宽度设置为屏幕的0.85 按屏幕空间分配
        getWindow().setAttributes(p);

        absolutePath = getIntent().getStringExtra("absolutePath");
        realPath = getIntent().getStringExtra("real_path");
        clearOkButton = (Button) findViewById(R.id.btn_clear_ok);
        clearOkButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_clear_cancle).setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(R.id.btn_pg_cancel);
        cancelButton.setOnClickListener(clickListener);

        String cacheClearNotice = this.getString(R.string.tv_clear_notice);
        // Fills the notice template with cacheSize formatted by FileDeleter.formatSize, i.e. the
        // figure from the most recent clearCache pass.
        cacheClearNotice = String.format(cacheClearNotice, FileDeleter.formatSize(cacheSize));
        TextView tv = (TextView) findViewById(R.id.tv_clear_notice);
        tv.setText(cacheClearNotice);
    }
}
