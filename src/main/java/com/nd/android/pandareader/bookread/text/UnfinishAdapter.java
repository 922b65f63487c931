/*
 * Backs a list of unfinished books in which each row is either a favorite record or a plain local
 * file. getView derives a title, cover text and cover path per row and tags the cover view with
 * its position. It then shows a cached cover, or the default cover while a CoverLoadThread fetches
 * the real one. Loaded covers go into coverCache as soft references keyed by cover path, and
 * recycleCovers frees their bitmaps. items starts as null, so setItems must run before the list
 * asks for a count.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.model.UnfinishEntry;
import com.nd.android.pandareader.bookshelf.BitmapCoverDrawable;
import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.bookshelf.BookShelfItemTag;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class UnfinishAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items = null;
    /**
     * Maps a cover path to a SoftReference of the loaded cover. CoverLoadThread fills it from
     * background threads and getView reads it, so entries can be cleared under memory pressure;
     * getView then loads them again.
     */
    HashMap coverCache = new HashMap();
    private Bitmap defaultCover;
    /**
     * Cover size in pixels, read from dimension resources. Both CoverLoadThread and
     * getDefaultCover request covers at this size.
     */
    int defaultHeight;
    int defaultWidth;
    
    public UnfinishAdapter(Context context2)
    {
        context = context2;
        defaultWidth = (int)context.getResources().getDimension(R.dimen.recommend_default_width);
        defaultHeight = (int)context.getResources().getDimension(R.dimen.recommend_default_height);
    }
    
    /**
     * Stores the list exactly as given. This method does not notify the list view of the change.
     */
    public final void setItems(ArrayList item) {
    	items=item;
    }

    /**
     * Each call starts its own thread, even for a path that is already being loaded.
     */
    private void loadCover(int position, String path, String title, ImageView imageview)
    {
        (new CoverLoadThread(this, path, title, imageview, position)).start();
    }

    /**
     * Asks BookCoverCache once for a cover with a null path and title, then reuses that bitmap for
     * every row that has no loaded cover.
     */
    private Bitmap getDefaultCover()
    {
        if(defaultCover == null)
            defaultCover = BookCoverCache.getInstance().getCover(null, null, defaultWidth, defaultHeight);
        return defaultCover;
    }

    /**
     * Recycles the bitmaps of cached covers that are still reachable and wrapped in
     * BitmapCoverDrawable, skipping cleared references and other drawables. The map entries stay
     * in place. Views must stop showing these bitmaps afterwards, since Android cannot draw a
     * recycled bitmap.
     */
    public final void recycleCovers() {
        if (coverCache != null) {
            String key;
            SoftReference value;
            
            for (Iterator it = coverCache.keySet().iterator(); it.hasNext(); ) {
            	key = (String) it.next();
            	value = (SoftReference) coverCache.get(key);
            	Drawable drawable = (Drawable)value.get();
            	if(drawable == null || !(drawable instanceof BitmapCoverDrawable))
            		continue;
                // Requires the wrapped drawable to be a BitmapDrawable, or the cast throws
                // ClassCastException.
                Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable)((BitmapCoverDrawable)drawable).getDrawable()).getBitmap();
                if(bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
        }
    }
    
    @Override
    public final int getCount() {
		return items.size();
	}
    
    @Override
    public final Object getItem(int position) {
		return items.get(position);
	}
    
    @Override
    public final long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        // Reuses the recycled row view when the list passes one in, and inflates the layout only
        // for new rows.
        if(view == null)
            view = View.inflate(context, R.layout.text_unfinish_item, null);
        UnfinishEntry entry=(UnfinishEntry) items.get(position);
        FavoriteRecord favorite=entry.record;
        File local=entry.file;
        
        String coverText=null;
        String title=null;
        String coverPath=null;
        
        // A favorite record takes precedence over a local file. A row with neither keeps a null
        // title, cover text and cover path, and so falls into the default-cover branch below.
        if(favorite != null)
        {
            String sourceUrl = favorite.getActionUrl();
            String filePath = favorite.getFilePath();
            String extraKey = favorite.getExtraInfo();
            MagazineKeyParser magazinekeyparser = new MagazineKeyParser(filePath);
            String displayName;
            // The display name is chosen in this order. First comes a magazine name parsed from
            // the file path. Next, for entries with an action URL and either an extra key or a
            // path ending in ".txt" or "gif", comes a name resolved from that key. Otherwise it is
            // the last path segment. For example, "/sdcard/books/a.txt" with no action URL gives
            // "a.txt".
            if(magazinekeyparser.isValid() && magazinekeyparser.getMagazineName() != null)
            {
                displayName = magazinekeyparser.getMagazineName();
            } else
            if(sourceUrl != null && (extraKey != null && !extraKey.equals("") || filePath.endsWith(".txt") || filePath.endsWith("gif")))
            {
                // A name resolved from the extra key replaces the file name. If nothing resolves,
                // the action URL is blanked before it is passed to AppUtils.clearCache. The DAO is
                // opened and closed around this step.
                displayName = filePath.substring(1 + filePath.lastIndexOf("/"));
                FavoriteDao dao = new FavoriteDao();
                dao.open();
                String resolvedName = AppUtils.resolveFileName(extraKey);
                if(resolvedName == null)
                    sourceUrl = "";
                else
                    displayName = resolvedName;
                AppUtils.clearCache(sourceUrl);
                dao.close();
            } else
            if(sourceUrl != null && filePath.endsWith(".ndz"))
            {
                displayName = filePath.substring(1 + filePath.lastIndexOf("/"));
                if(sourceUrl.length() >= 8)
                    sourceUrl.substring(4, sourceUrl.length() - 4);
            } else
            {
                displayName = filePath.substring(1 + filePath.lastIndexOf("/"));
            }
            // The title is FirstRunChecker.getTitle of the display name, and it also becomes the
            // cover text.
            title=FirstRunChecker.getTitle(displayName);
            coverPath=BookFileUtils.resolvePath(favorite.getFilePath());
            // An extra info value that resolves to a name points the cover at that name plus
            // ".ndl" instead of at the record's own file path.
            if(!TextUtils.isEmpty(favorite.getExtraInfo()))
            {
                String extraName = AppUtils.resolveFileName(favorite.getExtraInfo());
                
                if(!TextUtils.isEmpty(extraName))
                {
                    coverPath = BookFileUtils.resolvePath((new StringBuilder(String.valueOf(extraName))).append(".ndl").toString());
                }
            }
            coverText = title;
            
        } else
        if(local != null)
        {
            // A local file uses its bare name as cover text, its getTitle form as the title, and
            // its absolute path as the cover path.
            title = FirstRunChecker.getTitle(local.getName());
            coverText = local.getName();
            coverPath = local.getAbsolutePath();
        }
        RecommendCoverView coverView = ((RecommendCoverView)view.findViewById(R.id.img_unfinish));
        coverView.setTextSize(AppUtils.dipToPx(10.0F));
        coverView.setText(coverText);
        Boolean.valueOf(true);
        coverView.hideText();
        ((TextView)view.findViewById(R.id.tv_unfinish)).setText(title);
        java.io.File file = null;
        if(!TextUtils.isEmpty(coverPath))
            file = new java.io.File(coverPath);
        BookShelfItemTag objTag=null;
        // A reused cover view has its tag updated in place, so CoverSetRunnable compares against
        // this row's current position. A new view gets a fresh tag.
        Object tag = coverView.getTag();
        if(tag instanceof BookShelfItemTag)
        {
        	objTag=(BookShelfItemTag) tag;
            objTag.setIndex(position);
            objTag.setFile(file);
        } else
        {
            objTag = new BookShelfItemTag(position, file, "");
            objTag.setIndex(position);
            coverView.setTag(objTag);
        }
        // An empty cover path, a cache miss or a cleared soft reference shows the default cover
        // now and starts a background load. A live cached drawable is shown at once.
        if(TextUtils.isEmpty(coverPath) || !coverCache.containsKey(coverPath)) {
            coverView.setImageBitmap(getDefaultCover());
            loadCover(position, coverPath, title, coverView);
        } else {
	            Drawable drawable = (Drawable)((SoftReference)coverCache.get(coverPath)).get();
	            if(drawable != null) {
			        // For a BitmapCoverDrawable, the inner drawable is shown and the text overlay
			        // is hidden.
			        if(drawable instanceof BitmapCoverDrawable) {
			        	BitmapCoverDrawable boolDrawable = (BitmapCoverDrawable)drawable;
				        Boolean.valueOf(boolDrawable.isLoaded());
				        coverView.hideText();
				        coverView.setImageDrawable(boolDrawable.getDrawable());
			        } else {
			        	coverView.setImageDrawable(drawable);
		            }
	            } else {
		            coverView.setImageBitmap(getDefaultCover());
		            loadCover(position, coverPath, title, coverView);
	            }
            }
		return view;
}    
}
