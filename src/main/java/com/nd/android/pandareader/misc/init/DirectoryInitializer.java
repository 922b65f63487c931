/*
 * Prepares the app's working directories under the primary root and the secondary root. For each
 * root it removes an empty TXT folder and moves the old root directory into place or creates the
 * root. It then creates the subfolders, adds a default background image and font, can copy default
 * books, and applies a setting scheme. An exception skips the remaining steps for that root, but
 * the loop still moves on to the next root.
 */
package com.nd.android.pandareader.misc.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.setting.color.FontDataService;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;

public final class DirectoryInitializer {

    public static boolean initDirectories(Context context, boolean copyDefaultBooks) {
        String[] dir = new String[]{
                BookFileUtils.primaryRoot + BookFileUtils.getPrimaryDirName() + "/",
                BookFileUtils.secondaryRoot + BookFileUtils.getSecondaryDirName() + "/"
        };
        for (int i = 0; i < dir.length; i ++) {
            // The indexes matter below: 0 is the root, 1 (RSS) and 7 (RssNews) are only removed
            // when empty, and 6 is the font folder.
            File[] files = new File[]{
                    new File(dir[i]),
                    new File(dir[i] + "RSS"),
                    new File(dir[i] + "download"),
                    new File(dir[i] + "temp"),
                    new File(dir[i] + "covers"),
                    new File(dir[i] + "Images"),
                    new File(dir[i] + FontDataService.fontDirName),
                    new File(dir[i] + "RssNews"),
                    new File(dir[i] + "lib"),
                    new File(dir[i] + "download/backup")
            };
            Logger.debug("create createFile");
            try {
                File txtDir = new File(dir[i] + "TXT");
                // The TXT folder is deleted when it is empty or cannot be listed; File.delete
                // removes only empty directories.
                if (txtDir.exists() && ((txtDir.list() == null) || (txtDir.list().length <= 0))) {
                    txtDir.delete();
                }
                File oldDir = new File(FileBrowser.oldRootPath);
                // After a successful rename on the first root, the old directory is gone, so the
                // second root takes the mkdir branch.
                if (oldDir.exists()) {
                    oldDir.renameTo(files[0]);
                    SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    boolean isUpdate = settings.getBoolean("history_update", false);
                    if (!isUpdate) {
                        FileDeleter.upgradeHistory();
                        // The flag is written only after upgradeHistory returns, so an exception
                        // there leaves it false and the upgrade runs again on the next call.
                        settings.edit().putBoolean("history_update", true).commit();
                    }
                } else if (!files[0].exists()) {
                    files[0].mkdir();
                }
                // Starts at 1 because the root was handled above; RSS and RssNews are deleted if
                // empty and never created, and every other folder is created with its parents if
                // missing.
                for (int j = 1; j < files.length; j++) {
                    if ((j == 1) || (j == 7)) {
                        File f = files[j];
                        File[] fs = f.listFiles();
                        if ((fs != null) && (fs.length == 0)) {
                            f.delete();
                        }
                    } else if (!files[j].exists()) {
                        files[j].mkdirs();
                    }
                }

                // An empty font folder resets the reading background to default.jpg with index -1
                // in the "font" preferences; a folder that cannot be listed skips this.
                if ((files[6].list() != null) && (files[6].list().length == 0)) {
                    SharedPreferences settings = context.getSharedPreferences("font", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("backgroundpic", "default.jpg");
                    editor.putInt("backgroundpic_index", -1);
                    editor.commit();
                }

                // The asset is copied only when default.jpg is absent.
                String file = dir[i] + "Images/default.jpg";
                if (new File(file).exists());
                else FileDeleter.copyAsset(context, "TextBackImage/12/image.jpg", file);

                // The file name comes from a string resource plus ".ttf" and is read through the
                // application-wide context, not the parameter.
                String fontName = ApplicationInit.appContext.getString(R.string.default_font_name) + ".ttf";
                String fontPath = dir[i] + FontDataService.fontDirName + "/" + fontName;
                File fontFile = new File(fontPath);
                if (!fontFile.exists()) {
                    // A TTF already under temp is copied directly; otherwise the zip under temp is
                    // used, copied from assets first if it is missing, then unzipped into temp/.
                    String fontFilePath = BookFileUtils.resolvePath("/temp/FZLTH.TTF");
                    boolean find = false;
                    if ((!TextUtils.isEmpty(fontFilePath)) && (fontFile = new File(fontFilePath)).exists()
                            && (fontFile.isFile())) {
                        FileDeleter.copyFile(fontFilePath, fontPath);
                        find = true;
                    }
                    if (!find) {
                        String fontZipPath = BookFileUtils.resolvePath("/temp/FZLTH.zip");
                        if (!TextUtils.isEmpty(fontZipPath)) {
                            fontFile = new File(fontZipPath);
                            if ((!fontFile.exists()) || (!fontFile.isFile()))
                                FileDeleter.copyAsset(context, "font/FZLTH.ZIP", fontZipPath);
                            ArchiveUtils.unzip(fontZipPath, "temp/", "FZLTH");
                            // Copies from the same TTF path that was checked first.
                            FileDeleter.copyFile(fontFilePath, fontPath);
                        }
                    }
                }

                if (copyDefaultBooks) {
                    String[] bookFiles = context.getResources().getStringArray(R.array.default_books_filename);
                    String[] bookNames = context.getResources().getStringArray(R.array.default_books_name);
                    // Stops at the shorter array; entry l of default_books_filename is the asset
                    // and entry l of default_books_name is the target name, so existing books are
                    // left as they are.
                    for (int l = 0; (l < bookFiles.length) && (l < bookNames.length); l++) {
                        File bookFile = new File(dir[i] + bookNames[l]);
                        if (!bookFile.exists()) {
                            FileDeleter.copyAsset(context, bookFiles[l], dir[i] + bookNames[l]);
                            BookShelfManager.resetFile(bookFile);
                        }
                    }
                }

                String schemeName = context.getString(R.string.otherSetting_label_defaultScheme);
                File scheme = new File(dir[i] + "SettingScheme/" + schemeName);
                File defScheme = new File(dir[i] + "SettingScheme/default");
                // Uses the scheme named by the default-scheme label, falls back to the "default"
                // folder, and applies nothing if neither exists.
                if (!scheme.exists()) {
                    if (defScheme.exists()) {
                        FileDeleter.applyScheme(defScheme);
                    }
                } else {
                    FileDeleter.applyScheme(scheme);
                }

            } catch (Exception e) {
                Logger.error(e);
            }

        }

        // Failures are only logged, so the result does not tell callers whether setup succeeded.
        return true;
    }
}
