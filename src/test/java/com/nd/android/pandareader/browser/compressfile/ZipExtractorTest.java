/*
 * Checks ZipExtractor.extractTo. Entries unpack under the target folder together with their
 * subfolders. An entry named with ../ makes the call throw IOException, and no file appears
 * outside the target. The zip helper builds archives from alternating names and texts.
 */
package com.nd.android.pandareader.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unpacking the magazine ad package.
 */
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments come in name and text pairs written as UTF-8. An odd count reads past the end of
     * the array.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = folder.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void entriesAreUnpackedWithTheirFolders() throws IOException {
        // The target folder ad is not created in advance, and neither is pages inside it.
        File dest = new File(folder.getRoot(), "ad");
        new ZipExtractor(zip("a.png", "A", "pages/b.png", "B").getPath()).extractTo(dest.getPath());
        assertEquals("A", new String(Files.readAllBytes(new File(dest, "a.png").toPath()), "UTF-8"));
        assertEquals("B", new String(Files.readAllBytes(new File(dest, "pages/b.png").toPath()), "UTF-8"));
    }

    @Test
    public void anEntryLeavingTheFolderIsRefused() throws IOException {
        File dest = new File(folder.getRoot(), "ad");
        try {
            // Resolved against ad, this name lands in the temporary root, which is exactly where
            // the catch block looks.
            new ZipExtractor(zip("../evil.txt", "x").getPath()).extractTo(dest.getPath());
            // Reached only if extractTo returned without throwing.
            fail();
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }
}
