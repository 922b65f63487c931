package com.nd.android.pandareader.zone.chapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.zone.novelzone.ChapterCatalog;
import com.nd.android.pandareader_rmjdmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch download menu of the online catalogue: each button reaches its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMenuTest {

    @Test
    public void eachButtonReachesItsCallback() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TextView titleButton = new TextView(activity);
        titleButton.setId(R.id.right_view);
        activity.setContentView(titleButton);

        final List<String> calls = new ArrayList<String>();
        DownloadMenu menu = new DownloadMenu(activity, new ChapterCatalog(), "12", "Sea Story");
        menu.setDownloadCallback(new DownloadCallback() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onDownload(int type) {
                calls.add("download " + type);
            }
        });
        menu.setDeleteCallback(new DeleteCallback() {
            public void onDelete() {
                calls.add("clear cache");
            }
        });
        menu.setStopCallback(new StopCallback() {
            public void onStop(int type, String chapterUrl) {
                calls.add("stop " + type + " " + chapterUrl);
            }
        });
        menu.initViews();

        int[] buttons = { R.id.btn_downloat_free, R.id.btn_download_20, R.id.btn_download_residual,
                R.id.btn_delete_all, R.id.btn_stop_current, R.id.btn_stop_all, R.id.btn_refresh };
        for (int id : buttons) {
            menu.show("http://books.example/c/7");
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        assertEquals("[download 0, download 1, download 2, clear cache, stop 1 http://books.example/c/7, stop 0 null, refresh]",
                calls.toString());
    }
}
