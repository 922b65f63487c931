package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The advertisement page shown after the last page of a magazine or comic: the first picture of
 * the ad package that AdManager unpacks into AD_DIR. A tap on it is passed to the page listener.
 */
public class AdView extends ImageView {
    /** Where the unpacked ad pictures lie, relative to the storage roots. */
    public static final String AD_DIR = "/magazineAd";
    /** Where the downloaded ad package is kept until it is unpacked. */
    public static final String AD_PACKAGE_PATH = "/temp/magazineAd.zip";

    private static final FileFilter PICTURES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName().toLowerCase(Locale.ENGLISH);
            return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif"));
        }
    };

    private PageListener pageListener;
    private Bitmap picture;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageListener != null) {
                    pageListener.onSuccess(AdView.this);
                }
            }
        });
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private static File[] pictures() {
        String dir = BookFileUtils.findExistingPath(AD_DIR);
        File[] files = dir == null ? null : new File(dir).listFiles(PICTURES);
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    /** True when an ad package with a picture is unpacked. */
    public boolean hasAd() {
        File[] files = pictures();
        return files != null && files.length > 0;
    }

    /** Reads the ad picture (the arguments are not needed: there is one ad for every book). */
    public void load(Object content, Object[] options) {
        release();
        File[] files = pictures();
        if (files != null && files.length > 0) {
            picture = BitmapFactory.decodeFile(files[0].getAbsolutePath());
            setImageBitmap(picture);
        }
    }

    public void showAd() {
        if (picture == null) {
            load(null, new Object[0]);
        }
        setVisibility(VISIBLE);
    }

    public void closeAd() {
        setVisibility(GONE);
    }

    /** Drops the picture. */
    public void release() {
        setImageDrawable(null);
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }
}
