/*
 * Checks how CommentAdapter.loadBitmap stores an avatar downloaded from the stub server and reads
 * it back later. The test rebuilds the cache path itself from BookFileUtils.resolvePath and
 * FirstRunChecker.getFileName, so that path must match the one the adapter writes. The third test
 * runs one reuse check on the comment, note and reward adapters through a helper that binds a row
 * to an item with an avatar and then to one without. Native graphics mode makes Bitmap encode and
 * decode real PNG data.
 */
package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.setting.SettingsTestSupport;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.NdCommentData;
import com.nd.netprotocol.NdNoteData;
import com.nd.netprotocol.NdRewardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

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
		// The first load finds no cache file and downloads the picture.
		assertNotNull(new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1));
		// The cache path is "/temp/" plus a name derived from the URL plus "_new.png", resolved
		// the same way in all three tests.
		File cached = new File(BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(url) + "_new.png", 20971520L));
		assertTrue(cached.isFile());
		// Another adapter loads what lies there, not the server's picture.
		FileOutputStream out = new FileOutputStream(cached);
		// Overwriting the file with a 2x2 PNG means a width of 2 on the next load proves the new
		// adapter read the cache and did not download again.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(2, new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1).getWidth());
	}

	@Test
	public void anEmptyCacheFileIsFetchedAgain() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		String url = StubServer.start() + "Images/avatar.png";
		// An empty file is left at the cache path; loadBitmap still returns a bitmap, so an empty
		// cache file is not treated as a picture and the avatar is fetched again.
		File cached = new File(BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(url) + "_new.png", 20971520L));
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		assertNotNull(new CommentAdapter(ApplicationInit.appContext).loadBitmap(url, -1, -1));
	}

	@Test
	public void aLateAvatarStaysOffARowReusedForAnotherComment() throws Exception {
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		String url = StubServer.start() + "Images/avatar.png";
		NdCommentData.CommentData withAvatar = new NdCommentData.CommentData();
		withAvatar.nickImgSrc = url;
		CommentAdapter comments = new CommentAdapter(ApplicationInit.appContext);
		// Only the first comment has an avatar URL; the second has none.
		comments.setComments(new ArrayList(Arrays.asList(withAvatar, new NdCommentData.CommentData())));
		assertKeepsItsOwnAvatar(comments);

		NdNoteData.NoteData noteWithAvatar = new NdNoteData.NoteData();
		noteWithAvatar.nickImgUrl = url;
		noteWithAvatar.content = "";
		NdNoteData.NoteData noteWithout = new NdNoteData.NoteData();
		noteWithout.content = "";
		CommentListAdapter notes = new CommentListAdapter(ApplicationInit.appContext);
		notes.setItems(new ArrayList<NdNoteData.NoteData>(Arrays.asList(noteWithAvatar, noteWithout)));
		assertKeepsItsOwnAvatar(notes);

		NdRewardData.RewardData rewardWithAvatar = new NdRewardData.RewardData();
		rewardWithAvatar.nickImgSrc = url;
		RewardAdapter rewards = new RewardAdapter(ApplicationInit.appContext);
		rewards.setItems(new ArrayList(Arrays.asList(rewardWithAvatar, new NdRewardData.RewardData())));
		assertKeepsItsOwnAvatar(rewards);
	}

	/** Row 0 starts loading its avatar; the row is reused for row 1, which has none, before it arrives. */
	private static void assertKeepsItsOwnAvatar(BaseAdapter adapter) {
		// With no view to recycle, the adapter inflates a new row for item 0 and starts loading
		// its avatar.
		View row = adapter.getView(0, null, null);
		// The same view is bound to item 1 before the avatar arrives, and the drawable shown for
		// item 1 is captured right after.
		adapter.getView(1, row, null);
		Drawable shown = ((ImageView) row.findViewById(R.id.img_user)).getDrawable();
		// Once pending work settles, the drawable must still be the same object, so the late
		// avatar for item 0 did not land on the reused row.
		SettingsTestSupport.settle();
		assertSame(shown, ((ImageView) row.findViewById(R.id.img_user)).getDrawable());
	}
}
