/*
 * Lists comment rows for a ListView and fills each row's avatar, VIP and hero images in the
 * background. getView binds the text, shows a placeholder and calls loadImageInto, which either
 * takes a bitmap from the soft-reference cache or starts a BitmapLoadThread with an
 * ImageLoadHandler for that view. loadBitmap tries the cache first, then a PNG file under /temp/,
 * then a blocking download whose holders ImageDownloadCallback receives and waitForResult waits
 * on. Downloaded images are decoded, scaled and rounded when a size is given, written to /temp/
 * and cached, so later requests skip the network.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.net.http.ResponseData;
import com.nd.netprotocol.NdCommentData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class CommentAdapter extends BaseAdapter {
    /**
     * Maps a URL to a SoftReference of its Bitmap, and its three used methods are synchronized for
     * callers on several threads. A referent can be collected at any time, so every read also
     * checks DrawableUtil.isInvalid.
     */
    private HashMap bitmapCache;
    /**
     * Size of the default avatar drawable, used as the target width and height for downloaded
     * avatars.
     */
    private ImageInfo avatarSpec;
    /**
     * Soft reference to the default avatar bitmap, reused as the row placeholder until it is
     * collected.
     */
    private Reference avatarRef = null;
    private Context context;
    /**
     * Raw list whose elements getView casts to NdCommentData.CommentData.
     */
    private ArrayList comments;

	/**
	 * The anonymous HashMap subclass synchronizes get, containsKey and put, the only map methods
	 * this class calls.
	 */
	public CommentAdapter(Context paramContext) {
		this.context = paramContext;
		this.bitmapCache = new HashMap() {
			public synchronized Object get(Object key) {
				return super.get(key);
			}

			public synchronized boolean containsKey(Object key) {
				return super.containsKey(key);
			}

			public synchronized Object put(Object key, Object value) {
				return super.put(key, value);
			}
		};
		this.avatarSpec = DrawableUtil.getImageInfo(R.drawable.default_avatar);
	}

    // Blocks while the download callback has not yet replaced the pending code -90.
    private static void waitForResult(ResultMessage paramResultMessage) {
        if (paramResultMessage == null) return;
        while (paramResultMessage.getCode() == -90) {
            try {
                // Polls every 100 ms, and an interrupt is only logged, so the caller waits as long
                // as the code stays -90.
                Thread.sleep(100L);
            } catch (Exception localException) {
                Logger.error(localException);
            }
        }
    }

    /**
     * Empty URLs are ignored. A usable cached bitmap is shown at once; otherwise a
     * BitmapLoadThread loads it and the handler shows it, unless the view has been given another
     * URL since.
     */
    private void loadImageInto(String paramString, ImageView paramImageView, int paramInt1, int paramInt2) {
        // The tag is set before the empty check, so an empty URL still replaces whatever URL the
        // view was waiting for.
        paramImageView.setTag(paramString);
        if (TextUtils.isEmpty(paramString)) return;
        if ((this.bitmapCache.containsKey(paramString)) && (!DrawableUtil.isInvalid((Bitmap) ((Reference) this.bitmapCache.get(paramString)).get()))) {
            paramImageView.setImageBitmap((Bitmap) ((Reference) this.bitmapCache.get(paramString)).get());
            paramImageView.setVisibility(View.VISIBLE);
        } else {
            new BitmapLoadThread(this, paramString, paramInt1, paramInt2, new ImageLoadHandler(this, paramImageView)).start();
        }
    }

    /**
     * Returns the bitmap for a URL and blocks the calling thread while a download runs. It tries
     * the cache, then the saved PNG, then a download that is decoded, scaled to width by height
     * with rounded corners when both are positive, saved and cached. It returns null when no data
     * arrives or the decode fails.
     */
    public final Bitmap loadBitmap(String paramString, int paramInt1, int paramInt2) {
        Bitmap object;
        // A cache hit needs both a key and a referent that DrawableUtil.isInvalid accepts; a
        // collected soft reference falls through to the disk path.
        if ((this.bitmapCache.containsKey(paramString)) && (!DrawableUtil.isInvalid((Bitmap) ((Reference) this.bitmapCache.get(paramString)).get()))) {
            object = (Bitmap) ((Reference) this.bitmapCache.get(paramString)).get();
        } else {
            String str1;
            StringBuilder localStringBuilder = new StringBuilder("/temp/");
            // Example: a URL whose FirstRunChecker.getFileName result is abc becomes
            // /temp/abc_new.png, which resolvePath maps to the file checked below; an empty result
            // goes to the download instead.
            str1 = FirstRunChecker.getFileName(paramString) + "_new.png";
            localStringBuilder.append(str1);
            String str3 = localStringBuilder.toString();
            String str4 = BookFileUtils.resolvePath(str3, 20971520L);
            if ((!TextUtils.isEmpty(str4)) && (new File(str4).exists())) {
                object = new BitmapDrawable(str4).getBitmap();
                // A file that exists but does not decode is deleted and the lookup is retried,
                // which then downloads; if the delete fails, null is returned.
                if ((object == null) && new File(str4).delete())
                    return loadBitmap(paramString, paramInt1, paramInt2);
                if ((object != null) && (this.bitmapCache != null))
                    this.bitmapCache.put(paramString, new SoftReference(object));
            } else {
                try {
                    Bitmap localBitmap1;
                    ResponseData locala = new ResponseData();
                    StringBuffer localStringBuffer = new StringBuffer();
                    ResultMessage localResultMessage = new ResultMessage(-90);
                    // The content type buffer, the response holder and the result message are
                    // handed to ImageDownloadCallback and read back only after the wait.
                    DownloadManager.getInstance(DownloadType.get).download(paramString, new ImageDownloadCallback(this, localStringBuffer, locala, localResultMessage), -1);
                    waitForResult(localResultMessage);
                    InputStream local1 = null;
                    // No data after the wait leaves object null, so a failed download ends in a
                    // null return rather than an exception.
                    byte[] arrayOfByte = locala.getData();
                    if (arrayOfByte != null)
                        local1 = new BufferedInputStream(new ByteArrayInputStream(arrayOfByte));

                    if (local1 != null) {
                        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                        int j;
                        // Copies the in-memory bytes in 1024-byte chunks until read returns -1.
                        do {
                            byte[] arrayOfByte1 = new byte[1024];
                            int i = local1.read(arrayOfByte1);
                            j = -1;
                            if (i == j) break;
                            localByteArrayOutputStream.write(arrayOfByte1, 0, i);
                            localByteArrayOutputStream.flush();
                        } while (true);
                        local1.close();
                        byte[] arrayOfByte2 = localByteArrayOutputStream.toByteArray();
                        BitmapFactory.Options localOptions = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, this decode only fills the size fields of
                        // the options and builds no bitmap.
                        localOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(arrayOfByte2, 0, arrayOfByte2.length, localOptions);
                        localOptions.inJustDecodeBounds = false;
                        // ARGB_4444 stores each pixel in two bytes instead of four, at the cost of
                        // color depth.
                        localOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        localBitmap1 = null;
                        try {
                            localBitmap1 = BitmapFactory.decodeByteArray(arrayOfByte2, 0, arrayOfByte2.length, localOptions);
                            if (localBitmap1 != null) {
                                // Only a positive width and height trigger scaling and rounding;
                                // getView passes -1, -1 for VIP and hero icons, so they keep their
                                // decoded size.
                                if ((paramInt1 > 0) && (paramInt2 > 0)) {
                                    localBitmap1 = Bitmap.createScaledBitmap(localBitmap1, paramInt1, paramInt2, true);
                                    localBitmap1 = DrawableUtil.toRoundCorner(localBitmap1, paramInt1, paramInt2);
                                }
                                // The saved file is PNG in either case, which matches the _new.png
                                // name that the lookup reads back.
                                Bitmap.CompressFormat localCompressFormat = Bitmap.CompressFormat.PNG;
                                String str5 = localStringBuffer.toString();
                                if ((!TextUtils.isEmpty(str5)) && (str5.toLowerCase().contains("png")))
                                    localCompressFormat = Bitmap.CompressFormat.PNG;

                                // The downloaded image is saved where the lookup above reads it:
                                // /temp/ plus the file name derived from the URL and "_new.png".
                                StringBuilder localStringBuilder2 = new StringBuilder("/temp/");
                                str1 = FirstRunChecker.getFileName(paramString) + "_new.png";
                                String filePath = BookFileUtils.resolvePath(localStringBuilder2.append(str1).toString(), 20971520L);
                                // An empty resolved path skips saving, but the bitmap is still
                                // cached and returned below.
                                if (!TextUtils.isEmpty(filePath)) {
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        // Move the old file aside before deleting it.
                                        StringBuilder localStringBuilder3 = new StringBuilder(String.valueOf(file.getAbsolutePath()));
                                        String bak = localStringBuilder3.append(System.currentTimeMillis()).toString();
                                        File bakFile = new File(bak);
                                        file.renameTo(bakFile);
                                        bakFile.delete();
                                    }
                                    try {
                                        // A mkdirs failure is only logged; a missing folder then
                                        // shows up when the output stream is opened.
                                        file.getParentFile().mkdirs();
                                    } catch (Exception localException) {
                                        Logger.warn(localException);
                                    }
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    FileOutputStream localFileOutputStream = null;
                                    try {
                                        localFileOutputStream = new FileOutputStream(file);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        file.delete();
                                        // The empty file is removed and the exception goes to the
                                        // outer catch, which logs it, while the decoded bitmap is
                                        // still cached and returned.
                                        throw e;
                                    }
                                    // Quality 100 has no effect on lossless PNG.
                                    localBitmap1.compress(localCompressFormat, 100, localFileOutputStream);
                                    try {
                                        localFileOutputStream.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        localFileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception localException2) {
                            // Any failure from decode to save ends here, and localBitmap1 keeps
                            // the value it last held, so a bitmap decoded before the failure is
                            // still cached and returned.
                            Logger.error(localException2);

                        }

                        if ((localBitmap1 != null) && (this.bitmapCache != null))
                            this.bitmapCache.put(paramString, new SoftReference(localBitmap1));
                        // The downloaded bitmap is returned whether or not it reached the disk.
                        return localBitmap1;
                    }
                    // Reached only when the download produced no data.
                    object = null;
                } catch (Exception localException2) {
                    Logger.error(localException2);
                    object = null;
                }
            }
        }
        return object;
    }

	/**
	 * The list is kept by reference, and the adapter does not call notifyDataSetChanged itself.
	 */
	public final void setComments(ArrayList paramArrayList) {
		this.comments = paramArrayList;
	}

	public final int getCount() {
		if (this.comments != null)
			return this.comments.size();
		return 0;
	}

	/**
	 * Always null, and getItemId always returns 0; rows come only from the list given to
	 * setComments.
	 */
	public final Object getItem(int arg0) {
		return null;
	}

	public final long getItemId(int arg0) {
		return 0L;
	}

	/**
	 * Fills a comment_item row for one CommentData. For each of the three image views, it shows a
	 * placeholder or hides the view, then lets loadImageInto replace the image.
	 */
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		// A recycled row keeps its old bitmaps and tags, and each image branch below resets them
		// for this comment.
		if (paramView == null)
			paramView = View.inflate(this.context, R.layout.comment_item, null);

		NdCommentData.CommentData localCommentData = (NdCommentData.CommentData) this.comments.get(paramInt);
		((TextView) paramView.findViewById(R.id.tv_userName)).setText(localCommentData.nickName);
		((TextView) paramView.findViewById(R.id.tv_time)).setText(localCommentData.addTime);
		((TextView) paramView.findViewById(R.id.tv_content)).setText(localCommentData.content);
		ImageView localImageView1 = (ImageView) paramView.findViewById(R.id.img_user);
		if (localImageView1 != null) {
			// The default avatar is shown first so that a recycled row does not keep the previous
			// user's picture, and it is reread from resources once its soft reference is
			// collected.
			if ((this.avatarRef != null) && (!DrawableUtil.isInvalid((Bitmap) this.avatarRef.get())))
				localImageView1.setImageBitmap((Bitmap) this.avatarRef.get());
			else {
				Bitmap localBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
				this.avatarRef = new SoftReference(localBitmap);
				localImageView1.setImageBitmap(localBitmap);
			}
			// Avatars are requested at the default avatar's width and height.
			loadImageInto(localCommentData.nickImgSrc, localImageView1, this.avatarSpec.width, this.avatarSpec.height);
		}
		ImageView localImageView2 = (ImageView) paramView.findViewById(R.id.img_vip);
		if (localImageView2 != null) {
			// A null, empty or literal "null" VIP URL removes the view from the layout with GONE.
			if ((!TextUtils.isEmpty(localCommentData.vipImgSrc)) && (!localCommentData.vipImgSrc.equalsIgnoreCase("null"))) {
				// Show the first already cached VIP image while this one loads.
				for (int i = 0; i < this.comments.size(); i++) {
					NdCommentData.CommentData localCommentData2 = (NdCommentData.CommentData) this.comments.get(i);
					if ((TextUtils.isEmpty(localCommentData2.vipImgSrc)) || (localCommentData2.vipImgSrc.equalsIgnoreCase("null")) || (!this.bitmapCache.containsKey(localCommentData2.vipImgSrc)) || (DrawableUtil.isInvalid((Bitmap) ((Reference) this.bitmapCache
							.get(localCommentData2.vipImgSrc)).get())))
						continue;
					localImageView2.setImageBitmap((Bitmap) ((Reference) this.bitmapCache.get(localCommentData2.vipImgSrc)).get());
					break;
				}

				// INVISIBLE keeps the row's layout while this image loads, and the view shows
				// again once its own bitmap is set.
				localImageView2.setVisibility(View.INVISIBLE);
				// -1, -1 asks for no scaling, so badges keep their decoded size.
				loadImageInto(localCommentData.vipImgSrc, localImageView2, -1, -1);
			} else {
				localImageView2.setVisibility(View.GONE);
			}
		}
		ImageView localImageView3 = (ImageView) paramView.findViewById(R.id.img_hero);
		if (localImageView3 != null) {
			// The hero image uses the same rules as the VIP image.
			if ((!TextUtils.isEmpty(localCommentData.heroImgSrc)) && (!localCommentData.heroImgSrc.equalsIgnoreCase("null"))) {
				// Show the first already cached hero image while this one loads.
				for (int j = 0; j < this.comments.size(); j++) {
					NdCommentData.CommentData localCommentData3 = (NdCommentData.CommentData) this.comments.get(j);
					if ((TextUtils.isEmpty(localCommentData3.heroImgSrc)) || (localCommentData3.heroImgSrc.equalsIgnoreCase("null")) || (!this.bitmapCache.containsKey(localCommentData3.heroImgSrc)) || (DrawableUtil.isInvalid((Bitmap) ((Reference) this.bitmapCache
							.get(localCommentData3.heroImgSrc)).get())))
						continue;
					localImageView3.setImageBitmap((Bitmap) ((Reference) this.bitmapCache.get(localCommentData3.heroImgSrc)).get());
					break;
				}

				localImageView3.setVisibility(View.INVISIBLE);
				loadImageInto(localCommentData.heroImgSrc, localImageView3, -1, -1);
			} else {
				localImageView3.setVisibility(View.GONE);
			}
		}
		return paramView;
	}
}
