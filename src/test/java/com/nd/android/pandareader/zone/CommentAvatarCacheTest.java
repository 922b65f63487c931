package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** A comment avatar (the stub server's) is cached where the adapters look for it, so it loads again from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentAvatarCacheTest {

	@Test
	public void aDownloadedAvatarIsReadBackFromTheCache() throws Exception {
		// The cache needs room on the storage to write to.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		String url = StubServer.start() + "Images/avatar.png";
		assertNotNull(new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1));
		File cached = new File(BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(url) + "_new.png", 20971520L));
		assertTrue(cached.isFile());
		// Another adapter loads what lies there, not the server's picture.
		FileOutputStream out = new FileOutputStream(cached);
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(2, new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1).getWidth());
	}

	@Test
	public void anEmptyCacheFileIsFetchedAgain() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		String url = StubServer.start() + "Images/avatar.png";
		File cached = new File(BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(url) + "_new.png", 20971520L));
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		assertNotNull(new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1));
	}
}
