/*
 * Opens a local book file on a worker thread: it reads the file's index, saves a reading record,
 * picks a reader screen by provider type and a start position from a saved favorite or the
 * requested section, then posts the Intent to the action's progressHandler as what 2. Type 1 opens
 * the text viewer, 3 the magazine reader and 2 the comic reader, and other types post nothing.
 * Progress is hidden with what 0 after the open attempt.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.record.ReadingRecordHelper;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.parser.ndb.index.NdbIndex;

final class ReadMetaThread extends Thread
{
	final ReadMetaNdAction action;
	private final ActionParser params;

	ReadMetaThread(ReadMetaNdAction action, ActionParser params)
	{
		this.action = action;
		this.params = params;
	}

	@Override
	public final void run()
	{
		String bookPath = action.bookFile.getAbsolutePath();

		String section = params.getSection();
		// init runs before open; a null or invalid provider only shows a toast.
		MobileKeyProvider.init();
		MobileKeyProvider provider = MobileKeyProvider.open(bookPath);
		if (provider != null && provider.isValid()){
			// 保存记录
			ReadingRecordHelper.saveRecord(this.params, action.bookFile
					.getAbsolutePath(), provider.getIndex());
		
			Intent intent = null;
			NdbIndex index = provider.getIndex();
			int sectionIndex = 0;
			int sectionOffset = 0;
			long location = 0;
			int actualOffset = 0;
			int type = provider.getType();
			FavoriteDao favoriteDao = null;
			try
			{
				favoriteDao = new FavoriteDao();
				favoriteDao.open();
				// When a favorite record exists for the same path, it overrides the
				// section-derived start position in each of the three branches.
				FavoriteRecord r = favoriteDao.findByPath(bookPath);
				if (type == 1)
				{
					if (!TextUtils.isEmpty(section) && TextUtils.isDigitsOnly(section)) // 章节
					{
						// A digits-only section too large for an int throws here; the catch below
						// logs it, and no Intent is posted.
						sectionIndex = Integer.parseInt(section);
					}
				    
					// Clamped to the range 0 to the last section. The result indexes
					// getOffsets().
					if (sectionIndex > index.getSections().size() - 1)
					{
						sectionIndex = index.getSections().size() - 1;
					}
					if (sectionIndex < 0)
					{
						sectionIndex = 0;
					}
					// With five sections and section "9", clamping gives 4, so reading starts at
					// the fifth offset.
					location = index.getOffsets()[sectionIndex];
					if (r != null)
					{
						location = r.getLocation();
						sectionOffset = r.getSectOffset();
						actualOffset = r.getActualOffset();
					}
					// sectOffset and actualOffset stay 0 unless a favorite record supplies them.
					intent = new Intent(action.getActivity(), TextViewerActivity.class);
					intent.putExtra("absolutePath", bookPath);
					intent.putExtra("location", location);
					intent.putExtra("sectOffset", sectionOffset);
					intent.putExtra("actualOffset", actualOffset);
					
					if (null != action.progressHandler)
					{
						action.progressHandler.sendMessage(action.progressHandler.obtainMessage(2, intent));
					}
				}
				else if (type == 3)
				{
					intent = new Intent(action.getActivity(), MagazineActivity.class);

					if (r != null)
						intent.putExtra("sectOffset", r.getSectOffset());
					else
					{
						// Sections here count from 1: "3" becomes sectOffset 2, "dir" gives -1
						// with showdir, and empty or other text gives -1.
						if (!TextUtils.isEmpty(section)) // 章节
						{
							if (section.equals("dir"))
							{
								intent.putExtra("sectOffset", -1);
								intent.putExtra("showdir", true);
							}
							else if (TextUtils.isDigitsOnly(section))
							{
								intent.putExtra("sectOffset", Integer.parseInt(section) - 1);
							}
							else
							{
								intent.putExtra("sectOffset", -1);
							}
						}
						else
						{
							intent.putExtra("sectOffset", -1);
						}
					}

					// The magazine reader also gets the ndb MIME type, while the comic reader gets
					// only the file Uri.
					intent.setDataAndType(Uri.fromFile(action.bookFile), "nd.android.file/ndb");
					if (null != action.progressHandler)
					{
						action.progressHandler.sendMessage(action.progressHandler.obtainMessage(2, intent));
					}
				}
				else if (type == 2)
				{
					intent = new Intent(action.getActivity(), ComicActivity.class);
					if (r != null)
						intent.putExtra("sectOffset", r.getSectOffset());
					else
					{
						// Same section rules as the magazine branch.
						if (!TextUtils.isEmpty(section)) // 章节
						{
							if (section.equals("dir"))
							{
								intent.putExtra("sectOffset", -1);
								intent.putExtra("showdir", true);
							}
							else if (TextUtils.isDigitsOnly(section))
							{
								intent.putExtra("sectOffset", Integer.parseInt(section) - 1);
							}
							else
							{
								intent.putExtra("sectOffset", -1);
							}
						}
						else
						{
							intent.putExtra("sectOffset", -1);
						}
					}
					intent.setData(Uri.fromFile(action.bookFile));

					if (null != action.progressHandler)
					{
						action.progressHandler.sendMessage(action.progressHandler.obtainMessage(2, intent));
					}
				}
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
			finally
			{
				// The DAO is closed even when an exception was logged.
				if (null != favoriteDao)
				{
					favoriteDao.close();
					favoriteDao = null;
				}
			}
		}
		else
		{
			ToastUtil.show(R.string.can_not_open_ndb);
		}

		// Sent after both the reader and toast paths, so the progress indicator is hidden either
		// way.
		action.progressHandler.sendEmptyMessage(0);
	}
}
