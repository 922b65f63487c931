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

    @Test
    public void aCopyLicensedToAnotherDeviceIsRefused() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String otherDevice = "0123456789ABCDEF0123456789ABCDEF";
        assertFalse(otherDevice.equals(MobileKeyProvider.getMobileKey(context)));

        MobileKeyProvider book = MobileKeyProvider.open(new NdbWriter(2, "A comic").licensedTo(otherDevice)
                .chapter("Chapter 1", 0).write(folder.newFile()).getPath());
        assertTrue(book.isValid());
        assertEquals(2, book.getType());
        assertEquals("A comic", book.getName());
        assertFalse(book.isAuthorized(context));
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
