/*
 * Accepts a file when its absolute path ends with the given suffix plus ".xml.bck", the name
 * backupCatalogCache gives a renamed cache file.
 */
package com.nd.android.pandareader.zone.novelzone;

import java.io.File;
import java.io.FileFilter;

final class BackupFileFilter implements FileFilter {
   private final String suffix;

   BackupFileFilter(String suffix) {
      this.suffix = suffix;
   }

   public final boolean accept(File file) {
      return file.getAbsolutePath().endsWith(this.suffix + ".xml.bck");
   }
}
