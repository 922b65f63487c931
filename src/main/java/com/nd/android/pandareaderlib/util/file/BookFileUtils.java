package com.nd.android.pandareaderlib.util.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Where the app keeps its files. The app folder (named by {@link #setBaseDir}) stands on two
 * roots: the primary one on the external storage, and a secondary one in the app's internal
 * storage, used when the external storage is missing or full. Paths handed in are relative to the
 * app folder ("/temp/x.xml" and "temp/x.xml" alike); a path already under one of the roots is
 * taken as it is.
 */
public final class BookFileUtils {

    /** The external storage, without a trailing separator. */
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The external storage with a trailing separator: the primary root of the app folder. */
    public static String primaryRoot = storageRoot + "/";

    /** The app's internal storage with a trailing separator: the secondary root. */
    public static String secondaryRoot = internalRoot();

    /**
     * A removable storage besides the external one, without a trailing separator; without one, the
     * internal storage, the other root the app folder (and so the shelf) may stand on.
     */
    public static String extraStorageRoot = extraRoot();

    private static String baseDir = AppConfig.getInstance().getBaseDir();

    private static String packageName;

    private BookFileUtils() {
    }

    private static String internalRoot() {
        Context context = ApplicationInit.appContext;
        if (context != null) {
            return context.getFilesDir().getAbsolutePath() + "/";
        }
        return "/data/data/" + (packageName == null ? "" : packageName + "/") + "files/";
    }

    private static String extraRoot() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary == null || secondary.length() == 0) {
            return secondaryRoot.substring(0, secondaryRoot.length() - 1);
        }
        String first = secondary.split(":")[0];
        return first.endsWith("/") ? first.substring(0, first.length() - 1) : first;
    }

    public static void setBaseDir(String dir) {
        baseDir = dir;
    }

    /** The app's package, which names its internal storage; the roots are looked up again. */
    public static void setPackageName(String name) {
        packageName = name;
        secondaryRoot = internalRoot();
        extraStorageRoot = extraRoot();
    }

    public static String getPrimaryDirName() {
        return baseDir;
    }

    public static String getSecondaryDirName() {
        return baseDir;
    }

    /** The app folder as seen from {@link #storageRoot}: the shelf shows its contents. */
    public static String getShelfDir() {
        return "/" + baseDir;
    }

    /** The app folder as seen from {@link #extraStorageRoot}. */
    public static String getExtraShelfDir() {
        return "/" + baseDir;
    }

    /** The shelf folder on {@link #storageRoot}: what the shelf's folders go up to. */
    public static String getStorageRoot() {
        return storageRoot + getShelfDir();
    }

    /** The shelf folder on {@link #extraStorageRoot}. */
    public static String getExtraStorageRoot() {
        return extraStorageRoot + getExtraShelfDir();
    }

    /** The app folder on the external storage. */
    public static String getExternalPath() {
        return primaryRoot + baseDir;
    }

    /** The app folder in the internal storage. */
    public static String getInternalPath() {
        return secondaryRoot + baseDir;
    }

    /** The app folder in use: on the external storage while it is mounted, else the internal one. */
    public static String getRootPath() {
        return externalUsable() ? getExternalPath() : getInternalPath();
    }

    private static boolean externalUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && new File(storageRoot).canWrite();
    }

    /** Creates the app folder on both roots if missing. */
    public static void prepare() {
        if (externalUsable()) {
            new File(getExternalPath()).mkdirs();
        }
        new File(getInternalPath()).mkdirs();
    }

    private static boolean isUnderRoot(String path) {
        return path.startsWith(primaryRoot) || path.startsWith(secondaryRoot)
                || (extraStorageRoot.length() > 0 && path.startsWith(extraStorageRoot + "/"));
    }

    private static String join(String dir, String relative) {
        if (relative.startsWith("/")) {
            return dir + relative;
        }
        return dir + "/" + relative;
    }

    /**
     * Where the path is: the copy that exists (the external one first), else the place it gets on
     * the folder in use; null for a file outside the app folder (an absolute path to a file that
     * is there), which resolves to no place in it.
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        if (isUnderRoot(path)) {
            return path;
        }
        String external = join(getExternalPath(), path);
        if (externalUsable() && new File(external).exists()) {
            return external;
        }
        String internal = join(getInternalPath(), path);
        if (new File(internal).exists()) {
            return internal;
        }
        if (new File(path).isAbsolute() && new File(path).isFile()) {
            return null;
        }
        return join(getRootPath(), path);
    }

    /**
     * Where to write a file of about {@code size} bytes: an existing copy's place, else the
     * external folder when it has the room, else the internal one. Null when neither has room.
     */
    public static String resolvePath(String path, long size) {
        if (path == null) {
            return null;
        }
        if (isUnderRoot(path)) {
            return path;
        }
        FileInfo info = getFileInfo(path, size);
        if (info.mainExists) {
            return info.mainPath;
        }
        if (info.backupExists) {
            return info.backupPath;
        }
        if (externalUsable() && hasRoom(storageRoot, size)) {
            return info.mainPath;
        }
        if (hasRoom(secondaryRoot, size)) {
            return info.backupPath;
        }
        return null;
    }

    private static boolean hasRoom(String root, long size) {
        if (size <= 0) {
            return true;
        }
        try {
            File dir = new File(root);
            while (dir != null && !dir.exists()) {
                dir = dir.getParentFile();
            }
            if (dir == null) {
                return false;
            }
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBytes() >= size;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The path on both roots, and whether it exists on each. */
    public static FileInfo getFileInfo(String path, long size) {
        FileInfo info = new FileInfo();
        if (path != null && isUnderRoot(path)) {
            info.mainPath = path;
            info.backupPath = path;
        } else {
            String relative = path == null ? "" : path;
            info.mainPath = join(getExternalPath(), relative);
            info.backupPath = join(getInternalPath(), relative);
        }
        info.mainExists = new File(info.mainPath).exists();
        info.backupExists = !info.mainExists && new File(info.backupPath).exists();
        info.exists = info.mainExists || info.backupExists;
        return info;
    }

    public static boolean exists(String path) {
        return path != null && getFileInfo(path, 0L).exists;
    }

    /** The path of the copy that exists, or null. */
    public static String findExistingPath(String path) {
        if (path == null) {
            return null;
        }
        FileInfo info = getFileInfo(path, 0L);
        return info.exists ? info.getPath() : null;
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes data to the file, making its folder; a file that could not be written whole is deleted. */
    public static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    file.delete();
                }
            }
        }
    }

    /** The file's text: UTF-8 when it reads as such, else GBK. Null when it cannot be read. */
    public static String readText(String path) {
        String resolved = resolvePath(path);
        if (resolved == null) {
            return null;
        }
        File file = new File(resolved);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            try {
                return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
            } catch (CharacterCodingException e) {
                return new String(data, "GBK");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }
    }
}
