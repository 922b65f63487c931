/*
 * Binds a list of note comments to list rows, showing each commenter's nickname, time, comment
 * text, note text, avatar and optional VIP and hero badge images. Images are looked up first in
 * bitmapCache, a URL-keyed map of soft references. On a miss, loadImage starts a
 * ThumbnailLoadThread that calls loadBitmap off the calling thread. A ThumbnailImageHandler built
 * in getView's thread then puts the result into the row's view, but only if the view's tag still
 * names that URL. loadBitmap tries the cache, then a PNG file under /temp named from the URL, then
 * a blocking download through ThumbnailDownloadCallback, and it fills both the file and the cache
 * so later rows find the image at once.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.net.http.ResponseData;
import com.nd.netprotocol.NdNoteData;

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

public final class CommentListAdapter extends BaseAdapter {
    /**
     * Maps an image URL to a SoftReference of its Bitmap; the collector may clear an entry's
     * bitmap, so every read checks it with DrawableUtil.isInvalid before use.
     */
    private final HashMap bitmapCache;
    private Context context;
    private ArrayList<NdNoteData.NoteData> items;
    /**
     * Holds the default avatar bitmap softly, so rows reuse one decoded copy until the collector
     * clears it; after that getView decodes it again.
     */
    private Reference<Bitmap> avatarRef = null;
    /**
     * Width and height of the default avatar drawable; downloaded avatars are scaled to this size
     * so they fill the same space.
     */
    private ImageInfo defaultAvatarSize;
    
    public CommentListAdapter(final Context context) {
        this.context = context;
        // get, put and containsKey are synchronized because loader threads put entries while
        // getView and loadImage read them.
        this.bitmapCache = new HashMap() {
            @Override
            public synchronized Object get(Object key) {
                return super.get(key);
            }

            @Override
            public synchronized Object put(Object key, Object value) {
                return super.put(key, value);
            }

            @Override
            public synchronized boolean containsKey(Object key) {
                return super.containsKey(key);
            }
        };
        defaultAvatarSize = DrawableUtil.getImageInfo(R.drawable.default_avatar);
    }

    // Blocks until the download callback replaces the pending code -90.
    private static void waitForResult(final ResultMessage msg) {
        if (msg != null) {
            // Polls every 100 ms. onComplete sets 0 and onError sets -9, and either one ends the
            // loop; an interrupt is logged and polling continues. A null message returns at once.
            while (msg.getCode() == -90) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }
    
    private void loadImage(final String imgUrl, final ImageView imageHolder, final int width, final int height) {
        // An empty URL leaves the current image in place. A cache hit is shown synchronously. A
        // miss starts one new thread per call, and the view is touched later only on the handler's
        // thread, if it still waits for this URL.
        imageHolder.setTag(imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            // A hit needs both the key and a bitmap that has not been cleared; a key whose soft
            // reference was emptied falls through to a new load.
            if (this.bitmapCache.containsKey(imgUrl) && !DrawableUtil.isInvalid((Bitmap) ((Reference) this.bitmapCache.get(imgUrl)).get())) {
                imageHolder.setImageBitmap((Bitmap) ((Reference) this.bitmapCache.get(imgUrl)).get());
                imageHolder.setVisibility(View.VISIBLE);
            } else {
                // The handler is built on the calling thread, so when called from getView its
                // messages run on that thread; it also captures the tag set above for its
                // stale-result check.
                Handler newAvatarHandler = new ThumbnailImageHandler(this, imageHolder);
                new ThumbnailLoadThread(this, imgUrl, width, height, newAvatarHandler).start();
            }
        }
    }        
    
    /**
     * Returns the bitmap for url or null, trying the memory cache, the /temp file and then the
     * network in that order. It blocks while downloading and sleeps in waitForResult, which is why
     * loadImage calls it only from a ThumbnailLoadThread.
     */
    public final Bitmap loadBitmap(final String url, final int width, final int height) {
        boolean needRealDownload = true;
        Bitmap img = null;
        if (bitmapCache.containsKey(url) && !DrawableUtil.isInvalid(((Reference<Bitmap>) bitmapCache.get(url)).get())) {
            needRealDownload = false;
            img = ((Reference<Bitmap>) bitmapCache.get(url)).get();
        }
        if (needRealDownload) {
            // The file name comes from the URL, so the same name is used when a downloaded image
            // is written below.
            final String urlfilename = FirstRunChecker.getFileName(url);	            	
            String localfilename = BookFileUtils.resolvePath("/temp/" + urlfilename + "_new.png", 20971520);
            if (!TextUtils.isEmpty(localfilename) && new File(localfilename).exists()) {
            	needRealDownload = false;
            	img = new BitmapDrawable(localfilename).getBitmap();
                // A file that does not decode is deleted and the lookup runs again; the second
                // pass finds no file and downloads. If the delete fails, img stays null, no
                // download is tried and null is returned.
                if (img == null && new File(localfilename).delete()) {
                    return loadBitmap(url, width, height);
                }
                if (img != null && bitmapCache != null) {
                    bitmapCache.put(url, new SoftReference<Bitmap>(img));
                }	            	
            }
        }  
        
    	if (needRealDownload) {
            try {
        		ResponseData responseData = new ResponseData();
        		StringBuffer contentType = new StringBuffer();
                // The message starts pending at -90; the callback writes the body into
                // responseData and the header into contentType.
                ResultMessage msg = new ResultMessage(-90);
                DownloadManager.getInstance(DownloadType.get).download(url, new ThumbnailDownloadCallback(this, contentType, responseData, msg), -1);
                CommentListAdapter.waitForResult(msg);
                byte[] responseBuffer = responseData.getData();
                InputStream is = null;
                // With no body, as after onError, is stays null and nothing is decoded, so null is
                // returned.
                if (responseBuffer != null) {
                    BufferedInputStream buffStream = new BufferedInputStream(new ByteArrayInputStream(responseBuffer));
                    is = buffStream;
                } else {
                    is = null;
                }
                if (is != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    // Copies the buffered bytes into one array in 1024-byte chunks for the
                    // decoder.
                    for (;;) {
                    	int len = is.read(buff);
	                    if (len == -1) {
	                        break;
	                    }
	                    os.write(buff, 0, len);
	                    os.flush();
                    }
                    is.close();
                    byte[] alldata = os.toByteArray();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode only reads dimensions into opts without building pixels;
                    // the flag is cleared before the decode that makes the bitmap.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(alldata, 0, alldata.length, opts);
                    opts.inJustDecodeBounds = false;
                    // ARGB_4444 takes 2 bytes per pixel, so a 64 by 64 avatar needs 8192 bytes
                    // instead of 16384 with ARGB_8888.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    
                    try {
	                    img = BitmapFactory.decodeByteArray(alldata, 0, alldata.length, opts);
	                    if (img != null) {
                            // Scaling and rounding run only when both sizes are positive: avatars
                            // pass defaultAvatarSize, while badges pass -1, -1 and keep their
                            // decoded size.
                            if (width > 0 && height > 0) {
                            	img = Bitmap.createScaledBitmap(img, width, height, true);
                            	img = DrawableUtil.toRoundCorner(img, width, height);
                            }
                        	
	            			// Both branches pick PNG, so the file is always written as PNG, which
	            			// matches the _new.png name the lookup above reads.
	            			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
	            			final String ctype = contentType.toString();
	            			if (!TextUtils.isEmpty(ctype) && ctype.toLowerCase().contains("png")) {
	            				format = Bitmap.CompressFormat.PNG;
	            			}
	            			// The bitmap is also written where the lookup above reads it, named after
	            			// the URL. An existing file is deleted first so it is replaced.
	            			String imgPathName = "/temp/" + FirstRunChecker.getFileName(url) + "_new.png";
	            			String path = BookFileUtils.resolvePath(imgPathName, 20971520);
	            			if (!TextUtils.isEmpty(path)) {
	            				File file = new File(path);
	            				if (file.exists()) {
	            					file.delete();
	            				}
	            				try {
	            					file.createNewFile();
	            				} catch (IOException e) {
	            					e.printStackTrace();
	            				}
	            				FileOutputStream fOut = null;
	            				try {
	            					fOut = new FileOutputStream(file);
	            				} catch (FileNotFoundException e) {
	            					e.printStackTrace();
	            				}
	            				if (fOut != null) {
	            					try {
	            						// PNG is lossless, so the quality value 100 does not
	            						// change the output.
	            						img.compress(format, 100, fOut);
	            						try {
	            							fOut.flush();
	            						} catch (IOException e) {
	            							e.printStackTrace();
	            						}
	            					} finally {
	            						try {
	            							fOut.close();
	            						} catch (IOException e) {
	            							e.printStackTrace();
	            						}
	            					}
	            				}
	            			}             				
                        }	                         
                    }catch (Exception e) {
                    	// A failure in decoding, scaling or writing is logged; whatever img holds
                    	// at that moment is still cached below.
                    	Logger.error(e);
                    }                    
                    // The cached bitmap is the scaled and rounded one, so later hits skip that
                    // work.
                    if (img != null && bitmapCache != null) {
                        bitmapCache.put(url, new SoftReference<Bitmap>(img));
                        Logger.debug("got a thumbnail bitmap: " + img.getWidth() + ", " + img.getHeight());
                    }
                }
            } catch (Exception e) {
                // Any failure in the download or stream handling gives a null result, and
                // ThumbnailLoadThread then sends nothing.
                Logger.error(e);
                img = null;
            }       
    	}
        return img;
    }

    /**
     * Keeps the caller's list itself; rows read it by position on every getView.
     */
    public final void setItems(final ArrayList<NdNoteData.NoteData> noteItems) {
        this.items = noteItems;
    }

    public final int getCount() {
        // A null list counts as empty, so no rows are drawn before setItems.
        return items != null ? items.size() : 0;
    }

    /**
     * Rows are not addressed by item or id; getView reads items by position directly.
     */
    public final Object getItem(final int position) {
        return null;
    }

    public final long getItemId(final int position) {
        return 0;
    }

    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A recycled row is reused; each view below is set or hidden again, so its last
            // position's content does not stay visible.
            v = View.inflate(this.context, R.layout.comment_item, null);
        }
        final NdNoteData.NoteData data = this.items.get(position);
        final TextView userName = (TextView)v.findViewById(R.id.tv_userName);
        userName.setText(data.nickName);
        final TextView time = (TextView)v.findViewById(R.id.tv_time);
        time.setText(data.addTime);
        String content = data.content;
        String clip = null;
        String note2 = content;
        // Text before the first '\r' is the comment, the rest is the note.
        int N = content.indexOf('\r');
        // Example: "Nice\rmore" gives clip "Nice" and note2 "\rmore", so the note keeps the '\r'.
        // With no '\r', or one at index 0, N is not above 0 and all text goes to the note.
        if (N > 0) {
            clip = content.substring(0, N);
            note2 = content.substring(N, content.length());
        }
        final TextView tv_content = (TextView)v.findViewById(R.id.tv_content);
        if (tv_content != null) {
            if (!TextUtils.isEmpty(clip)) {
            	tv_content.setText(clip);
            	tv_content.setVisibility(View.VISIBLE);
            } else {
            	tv_content.setVisibility(View.GONE);
            }
        }
        TextView tv_note = (TextView)v.findViewById(R.id.tv_note);
        if (tv_note != null) {
            if (!TextUtils.isEmpty(note2)) {
            	// The note is shown after the note_label string from resources.
            	tv_note.setText(String.valueOf(this.context.getResources().getString(R.string.note_label)) +note2);
            	tv_note.setVisibility(View.VISIBLE);
            } else {
            	tv_note.setVisibility(View.GONE);
            }
        }
        final ImageView imageAvatar = (ImageView)v.findViewById(R.id.img_user);
        if (imageAvatar != null) {
            // The default avatar is set first, so a recycled row does not keep the last user's
            // avatar while this one loads; it stays if the URL is empty or the load returns null.
            if (this.avatarRef != null && !DrawableUtil.isInvalid(this.avatarRef.get())) {
                imageAvatar.setImageBitmap(this.avatarRef.get());
            } else {
            	Bitmap newAvatar = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
            	avatarRef = new SoftReference<Bitmap>(newAvatar);
                imageAvatar.setImageBitmap(newAvatar);
            }
            // Passing the default avatar's size makes loadBitmap scale and round the downloaded
            // avatar.
            this.loadImage(data.nickImgUrl, imageAvatar, this.defaultAvatarSize.width, this.defaultAvatarSize.height);
        }
        final ImageView imageVip = (ImageView)v.findViewById(R.id.img_vip);
        if (imageVip != null) {
            // The literal text "null" counts as no badge, like an empty string.
            if (!TextUtils.isEmpty(data.vipImgSrc) && !data.vipImgSrc.equalsIgnoreCase("null")) {
            	// Shows the first cached badge found among all rows, which may belong to another
            	// row. The view is hidden next and made visible only by this row's own load.
            	for (int i = 0; i < items.size(); i++) {
            		final NdNoteData.NoteData same = this.items.get(i);
            		if (!TextUtils.isEmpty(same.vipImgSrc) && !same.vipImgSrc.equalsIgnoreCase("null")
                            && this.bitmapCache.containsKey(same.vipImgSrc)
                            && !DrawableUtil.isInvalid((Bitmap)((Reference) this.bitmapCache.get(same.vipImgSrc)).get())) {
                    	imageVip.setImageBitmap((Bitmap)((Reference) this.bitmapCache.get(same.vipImgSrc)).get());
                    	break;
            		}
            	}                
                // Hidden rather than gone, so the row keeps its space. loadImage shows it at once
                // on a cache hit or later through the handler, and it stays hidden if the load
                // gives null.
                imageVip.setVisibility(View.INVISIBLE); 
                this.loadImage(data.vipImgSrc, imageVip, -1, -1);
            } else {
            	// With no badge the view takes no space.
            	imageVip.setVisibility(View.GONE);
            }
        }
        final ImageView imageHero = (ImageView)v.findViewById(R.id.img_hero);
        if (imageHero != null) {
            // Same steps as for the VIP badge, using heroImgSrc.
            if (!TextUtils.isEmpty(data.heroImgSrc) && !data.heroImgSrc.equalsIgnoreCase("null")) {
            	for (int i = 0; i < items.size(); i++) {
            		final NdNoteData.NoteData same = this.items.get(i);
            		if (!TextUtils.isEmpty(same.heroImgSrc) && !same.heroImgSrc.equalsIgnoreCase("null")
                            && this.bitmapCache.containsKey(same.heroImgSrc)
                            && !DrawableUtil.isInvalid((Bitmap)((Reference) this.bitmapCache.get(same.heroImgSrc)).get())) {
                    	imageHero.setImageBitmap((Bitmap)((Reference) this.bitmapCache.get(same.heroImgSrc)).get());
                    	break;
            		}
            	}
            	imageHero.setVisibility(View.INVISIBLE);
                this.loadImage(data.heroImgSrc, imageHero, -1, -1);
            } else {
            	imageHero.setVisibility(View.GONE);
            }
        }            
        return v;
    }
}
