/*
 * Runs once the archive of a history record has been opened. The entry at index is named in a
 * bundle, together with the full entry list and its position. An image entry goes to VipImage with
 * the extracted file. Any other entry goes to TextViewerActivity with the archive path and the
 * record's saved location and offsets. A failed open only shows a file-not-found toast.
 */
package com.nd.android.pandareader.favorite;

import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.TabletUtil;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.ArrayList;

/**
 * The RAR archive of a history record is open: its entry (the record's chapter) is shown, an
 * image in the image viewer and text in the text reader at the record's place, with the archive's
 * entries for moving on.
 */
final class RarOpenCallback implements TabletUtil.CompressedFileCallback {
    private final BaseFragment page;
    private final FavoriteRecord record;

    RarOpenCallback(BaseFragment page, FavoriteRecord record) {
        this.page = page;
        this.record = record;
    }

    @Override
    public void onOpened(ArrayList<String> entries, int index, String extractedPath) {
        // index must lie within entries, or ArrayList.get throws IndexOutOfBoundsException.
        String entry = entries.get(index);
        Bundle bundle = new Bundle();
        bundle.putString("chapterName", entry);
        bundle.putInt("chapterIndex", index);
        bundle.putString("from", "RARBrowser");
        bundle.putStringArrayList("fileList", entries);
        bundle.putInt("filePosition", index);
        bundle.putString("compressFileAbsolutePath", record.getFilePath());
        Intent intent;
        // Only the entry's file ending decides which viewer opens.
        if (AppUtils.hasFileEnding(entry, R.array.fileEndingImage)) {
            intent = new Intent(page.activity, VipImage.class);
            // The image viewer is given the extracted file and flagged as opened from history.
            bundle.putString("absolutePath", extractedPath);
            bundle.putBoolean("isFromHistory", true);
        } else {
            intent = new Intent(page.activity, TextViewerActivity.class);
            // The text reader gets the archive path, and the record's location, sectOffset and
            // actualOffset mark where to resume.
            bundle.putString("absolutePath", record.getFilePath());
            bundle.putLong("location", record.getLocation());
            bundle.putInt("sectOffset", record.getSectOffset());
            bundle.putInt("actualOffset", record.getActualOffset());
        }
        intent.putExtras(bundle);
        page.activity.startActivity(intent);
    }

    @Override
    public void onFailed() {
        // No activity is started when the archive could not be opened.
        ToastUtil.show(R.string.common_message_fileNotExist);
    }
}
