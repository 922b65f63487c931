/*
 * Shows one picture at a reduced size and lets the user step through a list of pictures. onCreate
 * reads the extras and picks one of three modes: archive entries, folder siblings, or a single
 * picture. In archive mode archivePath is set and onClick extracts each entry before showing it.
 * In folder mode onClick shows the path from files directly. show decodes the picture and uses
 * files and position to set the label and enable the buttons.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one picture ("absolutePath") fitted to the screen, with previous and next buttons that
 * step through its list: the sibling pictures of a folder ("fileList", from "directory"), or the
 * entries of an archive ("filePathList" and "compressEntryIdList" of "compressFileAbsolutePath",
 * from "RARBrowser"), each extracted when shown. Any other caller shows the one picture.
 */
public class VipImage extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView positionText;
    private Button previousButton;
    private Button nextButton;

    /**
     * Null means single-picture mode, where the buttons stay disabled and onClick returns early.
     * entryIds may be null even in archive mode.
     */
    private ArrayList<String> files;
    private ArrayList<String> entryIds;
    private String archivePath;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_image);
        imageView = (ImageView) findViewById(R.id.vip_image);
        positionText = (TextView) findViewById(R.id.vip_image_position);
        previousButton = (Button) findViewById(R.id.vip_image_previous);
        nextButton = (Button) findViewById(R.id.vip_image_next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // An intent without extras gets an empty bundle, so every lookup returns null and the
        // single-picture mode applies.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String path = extras.getString("absolutePath");
        String from = extras.getString("from");
        if ("RARBrowser".equals(from) && extras.getStringArrayList("filePathList") != null) {
            files = extras.getStringArrayList("filePathList");
            entryIds = extras.getStringArrayList("compressEntryIdList");
            archivePath = extras.getString("compressFileAbsolutePath");
            position = Math.max(0, extras.getInt("filePosition", 0));
        } else if ("directory".equals(from) && extras.getStringArrayList("fileList") != null) {
            files = extras.getStringArrayList("fileList");
            // indexOf gives -1 when path is not in the list, and max turns that into 0.
            position = Math.max(0, files.indexOf(path));
        }
        show(path);
    }

    @Override
    public void onClick(View view) {
        if (files == null) {
            return;
        }
        int target = view.getId() == R.id.vip_image_previous ? position - 1 : position + 1;
        if (target < 0 || target >= files.size()) {
            return;
        }
        // position moves only when a path comes back, so a failed extraction leaves the current
        // picture and its index in place.
        String path = archivePath == null ? files.get(target) : extract(target);
        if (path != null) {
            position = target;
            show(path);
        }
    }

    private String extract(int index) {
        CompressFile archive = ArchiveUtils.getArchive(archivePath);
        if (archive == null) {
            return null;
        }
        try {
            // The entry id is parsed from its string form. A parse failure is caught below and
            // yields null. Without an id for this index, the entry is extracted by name alone.
            return entryIds != null && index < entryIds.size()
                    ? archive.extract(files.get(index), Integer.parseInt(entryIds.get(index)))
                    : archive.extract(files.get(index), false);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private void show(String path) {
        // A null path or an undecodable file clears the view and shows the load-failure text
        // instead of a position.
        Bitmap bitmap = path == null ? null : decode(path);
        imageView.setImageBitmap(bitmap);
        if (bitmap == null) {
            positionText.setText(R.string.load_image_fail);
        } else if (files == null) {
            positionText.setText(new File(path).getName());
        } else {
            positionText.setText((position + 1) + "/" + files.size());
        }
        // With 5 files, position 0 disables previous and enables next, and position 4 does the
        // reverse.
        previousButton.setEnabled(files != null && position > 0);
        nextButton.setEnabled(files != null && position < files.size() - 1);
    }

    /** Decodes at most about twice the screen's size. */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        // Non-positive sizes mean the file is no image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int limit = 2 * Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. For example, a 1080x1920 screen
        // gives a limit of 3840, and an 8000x6000 image goes 1 → 2 (4000 is still too big) → 4
        // (2000 fits).
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
