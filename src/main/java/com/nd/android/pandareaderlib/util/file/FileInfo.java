package com.nd.android.pandareaderlib.util.file;

/**
 * A path of the app folder on its two roots ({@link BookFileUtils#getFileInfo}): the place on the
 * external storage (main) and in the internal storage (backup), and which of them holds the file.
 */
public final class FileInfo {

    public String mainPath;

    public boolean mainExists;

    public String backupPath;

    /** Set only when the file is in the backup place and not in the main one. */
    public boolean backupExists;

    /** Whether the file is in either place. */
    public boolean exists;

    /** The place that holds the file: the main one unless only the backup one does. */
    public String getPath() {
        return backupExists ? backupPath : mainPath;
    }
}
