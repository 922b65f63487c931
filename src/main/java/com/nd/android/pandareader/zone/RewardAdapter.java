/*
 * Lists reward rows, each with a user name, time, text and coin amount, and fills the avatar, VIP
 * and hero images in the background. getView binds the text and placeholders and calls
 * loadImageInto, which uses the soft-reference cache or starts an ImageLoadThread whose bitmap
 * reaches the view through an ImageViewHandler. loadBitmap, run on that thread, tries the cache,
 * then a PNG under /temp/, then a blocking download through CommentImageCallback. Whatever it
 * decodes, it saves and caches.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.nd.netprotocol.NdRewardData;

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

public final class RewardAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to NdRewardData.RewardData.
	 */
	private ArrayList items;
	private Context context;
	/**
	 * Maps a source URL to a SoftReference of its Bitmap and is shared by the UI thread and loader
	 * threads, so the three methods used are synchronized. A referent can be collected at any
	 * time, so reads check DrawableUtil.isInvalid.
	 */
	private HashMap imageCache;
	/**
	 * Placeholder avatar bitmap, reloaded from resources once it is collected.
	 */
	private Reference defaultAvatarRef = null;

	/**
	 * Default avatar size, used as the target size for downloaded avatars.
	 */
	private ImageInfo defaultAvatar;

	public RewardAdapter(Context ctx) {
		context = ctx;
		imageCache = new HashMap() {
			@Override
			public synchronized boolean containsKey(Object key) {
				return super.containsKey(key);
			}

			@Override
			public synchronized Object get(Object key) {
				return super.get(key);
			}

			@Override
			public synchronized Object put(Object key, Object value) {
				return super.put(key, value);
			}
		};
		defaultAvatar = DrawableUtil.getImageInfo(R.drawable.default_avatar);
	}

	/**
	 * Waits in 100 ms steps until CommentImageCallback moves the code away from -90, to 0 on
	 * completion or -9 on error; a null message returns at once, and there is no time limit.
	 */
	private static void waitForResult(final ResultMessage resultMessage) {
		if (resultMessage != null) {
			while (resultMessage.getCode() == -90) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}
		}
	}

	/**
	 * An empty source leaves the view as it is. The handler is created here with the current
	 * thread's Looper, so this must be called on a Looper thread such as the UI thread. The view
	 * keeps the source it waits for, so a late image for a reused row is dropped.
	 */
	private void loadImageInto(final String imgSrc, final ImageView imageView, int width, int height) {
		imageView.setTag(imgSrc);
		if (TextUtils.isEmpty(imgSrc))
			return;

		if (imageCache.containsKey(imgSrc)
				&& !DrawableUtil.isInvalid((Bitmap) ((Reference) imageCache.get(imgSrc)).get())) {
			imageView.setImageBitmap((Bitmap) ((Reference) imageCache.get(imgSrc)).get());
			imageView.setVisibility(View.VISIBLE);
		} else {
			// The handler captures the tag set just above, and it later compares that tag with the
			// view's current one.
			Handler handler = new ImageViewHandler(this, imageView);
			Thread thread = new ImageLoadThread(this, imgSrc, width, height, handler);
			thread.start();
		}
	}

	/**
	 * Returns the bitmap for a source and blocks the calling thread. It tries memory, then the
	 * /temp/ PNG, then a download. Downloaded images are decoded as ARGB_4444, scaled to the
	 * expected size with rounded corners when both sizes are positive, saved as PNG and cached. It
	 * returns null if nothing could be loaded.
	 */
	public final Bitmap loadBitmap(final String imgSrc, int expectedWidth, int expectedHeight) {
		Bitmap imgBitmap = null;

		// try memory first
		if (!imageCache.containsKey(imgSrc) || DrawableUtil.isInvalid((Bitmap) ((Reference) imageCache.get(imgSrc)).get())) {
			// try local storage
			String tmpImgFile = BookFileUtils
					.resolvePath("/temp/" + FirstRunChecker.getFileName(imgSrc) + "_new.png",
							20971520L);

			// Example: a source whose FirstRunChecker.getFileName is abc is looked up as
			// /temp/abc_new.png, the same path that the download step writes to.
			if (!TextUtils.isEmpty(tmpImgFile) && new File(tmpImgFile).exists()) {
				Bitmap tmpImg = new BitmapDrawable(tmpImgFile).getBitmap();
				// An unreadable file is deleted and the lookup is retried, which then downloads;
				// if the delete fails, null is returned at once.
				if (tmpImg == null && new File(tmpImgFile).delete())
					return loadBitmap(imgSrc, expectedWidth, expectedHeight);
				if (tmpImg != null && imageCache != null)
					imageCache.put(imgSrc, new SoftReference(tmpImg));
				
				return tmpImg;
			}

			// download new image
			try {
				ResponseData bundle = new ResponseData();

				StringBuffer contentType = new StringBuffer();
				// The three holders are filled by CommentImageCallback and are read only after
				// waitForResult returns.
				ResultMessage resultMessage = new ResultMessage(-90);
				DownloadManager.getInstance(DownloadType.get)
						.download(imgSrc, new CommentImageCallback(
								this, contentType, bundle, resultMessage), -1);

				RewardAdapter.waitForResult(resultMessage);

				byte[] imgData = bundle.getData();
				// With no data, as after an error, imgBitmap stays null and nothing is saved or
				// cached.
				if (imgData != null) {
					ByteArrayInputStream is = new ByteArrayInputStream(imgData);
					BufferedInputStream bis = new BufferedInputStream(is);
					InputStream imageStream = bis;

					if (imageStream != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int nInputBufferSz = 1024;
						byte abtBuffer[] = new byte[nInputBufferSz];
						int nBytesRead = 0;
						// Copies the in-memory bytes in 1024-byte chunks into a new array.
						while ((nBytesRead = imageStream.read(abtBuffer)) != -1) {
							bos.write(abtBuffer, 0, nBytesRead);
							bos.flush();
						}

						imageStream.close();
						byte[] fileData = bos.toByteArray();

						BitmapFactory.Options opt = new BitmapFactory.Options();
						// The bounds-only pass fills the size fields of opt and decodes no pixels.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(fileData, 0, fileData.length, opt);
						opt.inJustDecodeBounds = false;
						// ARGB_4444 stores each pixel in two bytes instead of four.
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
						try {
							imgBitmap = BitmapFactory
									.decodeByteArray(fileData, 0, fileData.length, opt);
							if (imgBitmap != null) {

								// VIP and hero images pass -1, -1 and keep their decoded size,
								// while avatars get the default avatar's size.
								if (expectedWidth > 0 && expectedHeight > 0) {
									imgBitmap = Bitmap.createScaledBitmap(imgBitmap
											, expectedWidth
											, expectedHeight
											, true);

									imgBitmap = DrawableUtil.toRoundCorner(imgBitmap
											, expectedWidth, expectedHeight);
								}

								// The file is written as PNG in either case, which matches its
								// _new.png name.
								Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

								String contentTypeStr = contentType.toString();
								if (!TextUtils.isEmpty(contentTypeStr)
										&& contentTypeStr.toLowerCase().contains("png"))
									format = Bitmap.CompressFormat.PNG;

                                String path = BookFileUtils
                                        .resolvePath("/temp/" + FirstRunChecker.getFileName(imgSrc) + "_new.png"
                                                , 20971520L);

								// An empty path skips saving, but the bitmap is still cached
								// below.
								if (!TextUtils.isEmpty(path)) {
									File image = new File(path);
									// An existing file is replaced; a failed delete or create is
									// only logged.
									if (image.exists())
										image.delete();
									
									try {
										image.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
									FileOutputStream out = null;
									
									try {
										out = new FileOutputStream(image);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									
									// Quality 100 has no effect on lossless PNG. If the stream
									// could not be opened, compress fails here and the catch below
									// logs it.
									imgBitmap.compress(format, 100, out);
									
									try {
										out.flush();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception ex) {
							// Decode or save failures are logged, and imgBitmap keeps the value it
							// last held, so a bitmap decoded before the failure is still cached.
							Logger.error(ex);
						}
					}
				}
			} catch (Exception ex) {
				Logger.error(ex);
			}

			// Only a non-null result is cached, so a failed source is tried again on the next
			// request.
			if (imgBitmap != null && imageCache != null)
				imageCache.put(imgSrc, new SoftReference(imgBitmap));
		} else {
			imgBitmap = (Bitmap) ((Reference) imageCache.get(imgSrc)).get();
		}

		return imgBitmap;
	}

	/**
	 * Kept by reference, and the adapter does not notify the list itself.
	 */
	public void setItems(ArrayList comments) {
		items = comments;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;

		if (convertView == null) {
			contentView = View.inflate(this.context, R.layout.comment_item, null);
			// rewardlayout is made visible only when inflating, so a recycled view keeps the
			// visibility set here.
			contentView.findViewById(R.id.rewardlayout).setVisibility(View.VISIBLE);
		} else {
			contentView = convertView;
		}		

		NdRewardData.RewardData comment = (NdRewardData.RewardData) this.items.get(position);
		((TextView) contentView.findViewById(R.id.tv_userName)).setText(comment.nickName);
		((TextView) contentView.findViewById(R.id.tv_time)).setText(comment.addTime);
		((TextView) contentView.findViewById(R.id.tv_content)).setText(comment.content);
		((TextView) contentView.findViewById(R.id.tv_coin)).setText(comment.coin);

		ImageView userIcon = (ImageView) contentView.findViewById(R.id.img_user);
		if (userIcon != null) {
			// The default avatar is shown first so that a reused row does not keep the previous
			// user's picture while the new one loads.
			if (this.defaultAvatarRef != null && !DrawableUtil
					.isInvalid((Bitmap) this.defaultAvatarRef.get()))
				userIcon.setImageBitmap((Bitmap) this.defaultAvatarRef.get());
			else {
				Drawable drawable = this.context.getResources().getDrawable(R.drawable.default_avatar);
				Bitmap tmpImg = ((BitmapDrawable) drawable).getBitmap();
				this.defaultAvatarRef = new SoftReference(tmpImg);
				userIcon.setImageBitmap(tmpImg);
			}

			this.loadImageInto(comment.nickImgSrc
					, userIcon
					, this.defaultAvatar.width
					, this.defaultAvatar.height);
		}

		ImageView vipIcon = (ImageView) contentView.findViewById(R.id.img_vip);
		if (vipIcon != null) {
			if (!TextUtils.isEmpty(comment.vipImgSrc) && !comment.vipImgSrc.equalsIgnoreCase("null")) {
				// Shows the first cached VIP image of any row as a placeholder while this row's
				// own image loads.
				for (int i = 0; i < items.size(); i++) {
					NdRewardData.RewardData scn = (NdRewardData.RewardData) this.items.get(i);
					if (!TextUtils.isEmpty(scn.vipImgSrc) && !scn.vipImgSrc.equalsIgnoreCase("null")) {
						if (this.imageCache.containsKey(scn.vipImgSrc) 
								&& !DrawableUtil.isInvalid((Bitmap) ((Reference) this.imageCache.get(scn.vipImgSrc)).get())) {					
							vipIcon.setImageBitmap((Bitmap) ((Reference) this.imageCache.get(scn.vipImgSrc)).get());
							break;
						}
					}
				}

				// INVISIBLE holds the space, and the view shows again when its own image is set
				// from the cache or by ImageViewHandler.
				vipIcon.setVisibility(View.INVISIBLE);
				this.loadImageInto(comment.vipImgSrc, vipIcon, -1, -1);
			} else {
				// A missing, empty or literal "null" source removes the view from the layout.
				vipIcon.setVisibility(View.GONE);
			}
		}

		ImageView heroIcon = (ImageView) contentView.findViewById(R.id.img_hero);
		if (heroIcon != null) {
			if (!TextUtils.isEmpty(comment.heroImgSrc) && !comment.heroImgSrc.equalsIgnoreCase("null")) {
				// The hero image follows the same scheme as the VIP image.
				for (int i = 0; i < this.items.size(); i++) {
					NdRewardData.RewardData scn = (NdRewardData.RewardData) this.items.get(i);
					if (!TextUtils.isEmpty(scn.heroImgSrc) && !scn.heroImgSrc.equalsIgnoreCase("null")) {
						if (this.imageCache.containsKey(scn.heroImgSrc)
								&& !DrawableUtil.isInvalid((Bitmap) ((Reference) this.imageCache.get(scn.heroImgSrc)).get())) {
							heroIcon.setImageBitmap((Bitmap) ((Reference) this.imageCache.get(scn.heroImgSrc)).get());
							break;
						}
					}
				}

				heroIcon.setVisibility(View.INVISIBLE);
				this.loadImageInto(comment.heroImgSrc, heroIcon, -1, -1);
			} else {
				heroIcon.setVisibility(View.GONE);
			}
		}

		return contentView;
	}
}
