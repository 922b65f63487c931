/*
 * Lists the text, HTML and image entries of the archive named by the "compressfilepath" extra in
 * the chapter list inherited from ChapterListActivity, sorted with PinyinNameComparator, with the
 * entry equal to the "chapterName" extra checked. Each row keeps its entry's index in the full
 * archive list, the index extract and the readers take. Choosing a row builds one bundle of all
 * listed names and indexes. An image is extracted first and shown in VipImage, text and HTML go to
 * TextViewerActivity with the archive path, and this screen then finishes.
 */
package com.nd.android.pandareader.browser.compressfile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.NdbFileItem;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.compare.PinyinNameComparator;
import com.nd.android.pandareader.common.content.ChapterListActivity;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The readable entries of a ZIP or RAR archive ("compressfilepath"): text, HTML and image files,
 * sorted by name, the one named "chapterName" highlighted. A text or HTML entry opens in the text
 * reader, an image in the image viewer; both get the archive's entry lists to step through.
 */
public class CompressFileActivity extends ChapterListActivity {
    private String archivePath;
    private CompressFile archive;
    /**
     * Rows in display order; each item's index is its position in getEntryNames, not in this list.
     */
    private final ArrayList<NdbFileItem> entries = new ArrayList<NdbFileItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        archivePath = getIntent().getStringExtra("compressfilepath");
        // Null for a missing, non-file or unreadable archive; the screen then closes after a
        // toast.
        archive = ArchiveUtils.getArchive(archivePath);
        if (archive == null) {
            Toast.makeText(this, R.string.unzip_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadContent();
    }

    @Override
    protected final void loadContent() {
        super.loadContent();
        // Cleared so that loading again does not duplicate rows.
        entries.clear();
        ArrayList<String> names = archive.getEntryNames();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (AppUtils.hasFileEnding(name, R.array.fileEndingText)
                    || AppUtils.hasFileEnding(name, R.array.fileEndingHTML)
                    || AppUtils.hasFileEnding(name, R.array.fileEndingImage)) {
                NdbFileItem item = new NdbFileItem();
                item.fileName = name;
                // The archive index is stored before sorting reorders the rows.
                item.index = i;
                entries.add(item);
            }
        }
        Collections.sort(entries, new PinyinNameComparator(this));
        String current = getIntent().getStringExtra("chapterName");
        List<String> labels = new ArrayList<String>();
        // Stays -1 when chapterName is absent or matches no row; with duplicate names the last
        // match wins.
        int selected = -1;
        for (int i = 0; i < entries.size(); i++) {
            labels.add(entries.get(i).fileName);
            if (entries.get(i).fileName.equals(current)) {
                selected = i;
            }
        }
        showChapters(labels, selected);
    }

    @Override
    protected final void openChapter(int position) {
        NdbFileItem item = entries.get(position);
        ArrayList<String> filePathList = new ArrayList<String>();
        ArrayList<String> idList = new ArrayList<String>();
        // Every listed row goes into the lists, in display order, so the reader can step through
        // them.
        for (NdbFileItem entry : entries) {
            filePathList.add(entry.fileName);
            idList.add(Integer.toString(entry.index));
        }
        Bundle bundle = new Bundle();
        bundle.putString("chapterName", item.fileName);
        bundle.putInt("chapterIndex", item.index);
        bundle.putString("from", "RARBrowser");
        bundle.putStringArrayList("filePathList", filePathList);
        // Both keys get the same list object.
        bundle.putStringArrayList("fileList", filePathList);
        bundle.putStringArrayList("compressEntryIdList", idList);
        // filePosition is the row in the sorted list, while chapterIndex is the entry's archive
        // index.
        bundle.putInt("filePosition", position);
        bundle.putString("compressFileAbsolutePath", archivePath);
        Intent intent;
        if (AppUtils.hasFileEnding(item.fileName, R.array.fileEndingImage)) {
            String imagePath;
            try {
                // Only images are extracted here; a failure is logged, toasted and leaves this
                // screen open.
                imagePath = archive.extract(item.fileName, item.index);
            } catch (IOException e) {
                Logger.error(e);
                Toast.makeText(this, R.string.unzip_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent(this, VipImage.class);
            bundle.putString("absolutePath", imagePath);
        } else {
            intent = new Intent(this, TextViewerActivity.class);
            // The text reader gets the archive path rather than an extracted file, together with
            // the entry ids.
            bundle.putString("absolutePath", archivePath);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        // The list closes once a reader has been started.
        finish();
    }
}
