package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The NDB licence check: a copy opens only on a device it is licensed to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileKeyProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An NDB comic head (see MobileKeyProvider) licensed to the given device keys, no pages. */
    private File comic(String... licensedKeys) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("NDB1".getBytes(StandardCharsets.US_ASCII));
        writeShort(out, 1);
        out.write(2);
        out.write(0);
        writeString(out, "A comic");
        writeString(out, "77");
        writeShort(out, licensedKeys.length);
        for (String key : licensedKeys) {
            writeString(out, key);
        }
        writeShort(out, 1);
        writeString(out, "Chapter 1");
        writeInt(out, 0);
        writeShort(out, 0);
        writeShort(out, -1);
        File file = folder.newFile();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(out.toByteArray());
        stream.close();
        return file;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, (value >> 16) & 0xFFFF);
    }

    private static void writeString(ByteArrayOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeShort(out, bytes.length);
        out.write(bytes);
    }

    @Test
    public void aCopyLicensedToAnotherDeviceIsRefused() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String otherDevice = "0123456789ABCDEF0123456789ABCDEF";
        assertFalse(otherDevice.equals(MobileKeyProvider.getMobileKey(context)));

        MobileKeyProvider book = MobileKeyProvider.open(comic(otherDevice).getPath());
        assertTrue(book.isValid());
        assertEquals(2, book.getType());
        assertEquals("A comic", book.getName());
        assertFalse(book.isAuthorized(context));
    }

    @Test
    public void aCopyWithoutLicenceIsRefused() throws IOException {
        MobileKeyProvider book = MobileKeyProvider.open(comic().getPath());
        assertTrue(book.isValid());
        assertFalse(book.isAuthorized(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFileThatIsNoBookIsNeitherValidNorAuthorized() throws IOException {
        File file = folder.newFile();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write("PK\u0003\u0004 not a book".getBytes(StandardCharsets.US_ASCII));
        stream.close();

        MobileKeyProvider book = MobileKeyProvider.open(file.getPath());
        assertFalse(book.isValid());
        assertFalse(book.isAuthorized(RuntimeEnvironment.getApplication()));
    }
}
