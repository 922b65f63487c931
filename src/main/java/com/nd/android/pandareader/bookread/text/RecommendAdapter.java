/*
 * Binds recommendation items into rows that show a cover and a title. getView keeps a row's image
 * when its tag still matches the item URL and the bitmap is not recycled. Otherwise it takes a
 * drawable from drawableCache, or shows a default cover and starts a BitmapLoadThread.
 * loadCoverBitmap decodes a cover from a JPEG cache under /temp and creates that cache file on a
 * miss. recycleCache frees every cached bitmap that can still be reached.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.NdAppraiseRecommendData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class RecommendAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts as null, so setItems must be called before the list queries the adapter, because
	 * getCount and getView read it directly.
	 */
	private ArrayList items = null;

	public RecommendAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Keyed by icon URL. Values are read as a SoftReference to a Drawable, so the garbage
	 * collector may clear them, and a cleared entry counts as a miss.
	 */
	HashMap drawableCache = new HashMap();

	static Bitmap loadCoverBitmap(String fileName) {
		Bitmap bitmap = null;
		// The cache file name comes from fileName via FirstRunChecker.getFileName, with a .jpg
		// suffix.
		String imagePath = BookFileUtils.findExistingPath("/temp/" + FirstRunChecker.getFileName(fileName) + ".jpg");

		// A zero-length cache file is treated as missing and rebuilt from the source.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// ARGB_4444 uses two bytes per pixel, half of ARGB_8888. Any Throwable from decoding,
			// including OutOfMemoryError, is logged and null is returned.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;

			try {
				bitmap = BitmapFactory.decodeFile(imagePath, options);
			} catch (Throwable e) {
				Logger.debug(e);
			}
		} else {
			// On a miss the source is decoded and, if that succeeds, written to the cache path as
			// a quality-100 JPEG before being returned.
			bitmap = AppUtils.decodeBitmap(fileName, -1, -1);
			if (bitmap != null) {
				String savedPath = BookFileUtils.resolvePath("/temp/" + FirstRunChecker.getFileName(fileName) + ".jpg", 20 * 1024 * 1024);
				if (!TextUtils.isEmpty(savedPath)) {
					File file = new File(savedPath);
					if (file.exists()) {
						file.delete();
					}
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// If the cache file cannot be opened, the decoded bitmap is still
						// returned, just not cached.
						return bitmap;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Every value is cast to a SoftReference holding a BitmapDrawable. Cleared references and
	 * already recycled bitmaps are skipped, and the map itself is not emptied.
	 */
	public final void recycleCache() {
		if (drawableCache != null) {
			for (Object key : drawableCache.keySet()) {
				Drawable draw = (Drawable) ((SoftReference) drawableCache.get(key)).get();
				if (draw != null) {
					Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A newly inflated row drops its layout background; a recycled convertView is used as it
		// is.
		if (convertView == null) {
			view = View.inflate(context, R.layout.appraise_recommend_item, null);
			view.setBackgroundDrawable(null);
		} else {
			view = convertView;
		}
		NdAppraiseRecommendData.RecommendData item = (NdAppraiseRecommendData.RecommendData) items.get(position);

		final String iconUrl = item.resImg;
		RecommendCoverView imageView = (RecommendCoverView) view.findViewById(R.id.img_recommend);
		imageView.setTextSize(AppUtils.spToPx(10));

		boolean loadImage = false;
		Object tag = imageView.getTag();
		String str = null;
		// A view seen for the first time has no String tag, so str stays null and a load is
		// forced.
		if (tag instanceof String) {
			str = (String) tag;
		} else {
			imageView.setTag(iconUrl);
		}
		// Reload when there is no earlier URL tag, when the URL differs ignoring case, or when the
		// current bitmap was recycled, for example by recycleCache.
		if (str == null || !str.equalsIgnoreCase(iconUrl) || (imageView != null && imageView.getDrawable() != null && (((BitmapDrawable) imageView.getDrawable()).getBitmap()) != null && (((BitmapDrawable) imageView.getDrawable()).getBitmap().isRecycled()))) {
			loadImage = true;
		}
		if (loadImage) {
			Drawable draw = null;

			if (drawableCache.containsKey(iconUrl)) {
				SoftReference ref = (SoftReference) drawableCache.get(iconUrl);
				draw = (Drawable) ref.get();
				// A cached drawable that DrawableUtil reports as invalid is treated as a miss.
				if (draw != null && DrawableUtil.isInvalid(draw)) {
					draw = null;
				}
			}

			if (draw != null) {
				imageView.setImageDrawable(draw);
				loadImage = false;
				imageView.hideText();
			} else {
				// The item name is set for the placeholder, but hideText follows at once, so only
				// the default cover shows.
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_cover_recommend));
				imageView.setText(item.resName);
				loadImage = true;
				imageView.hideText();
			}
			if (loadImage) {
				// The position tag replaces the URL tag, so the next getView for this view finds
				// no String tag and decides again. The loader is started with the URL, the view
				// and the row position.
				imageView.setTag(position);

				new BitmapLoadThread(this, iconUrl, imageView, position).start();
			}
		}
		TextView textView = (TextView) view.findViewById(R.id.tv_recommend);
		textView.setText(item.resName);
		return view;
	}

}
