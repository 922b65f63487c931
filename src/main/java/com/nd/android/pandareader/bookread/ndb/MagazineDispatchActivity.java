package com.nd.android.pandareader.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.zone.ndbzone.CartoonOnlineActivity;
import com.nd.android.pandareader.zone.ndbzone.MagazineOnlineActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;

import java.io.File;

/**
 * Sends the book in "absolutePath" to its reader and closes: an online comic key (type 202) to
 * the online comic reader, an online magazine key (type 203) to the online magazine reader, a
 * local NDB file by its type to the comic reader (2) or the magazine reader (3), with the file as
 * the intent's data. The caller's other extras go along.
 */
public class MagazineDispatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = route(getIntent().getStringExtra("absolutePath"));
        if (intent == null) {
            ToastUtil.show(R.string.can_not_open_ndb);
        } else {
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }

    private Intent route(String path) {
        if (path == null) {
            return null;
        }
        if (new MagazineKeyParser(path).getType() == 202) {
            // An online comic's key.
            return new Intent(this, CartoonOnlineActivity.class);
        }
        if (new MagazineKeyParser(path).isMagazine()) {
            return new Intent(this, MagazineOnlineActivity.class);
        }
        MobileKeyProvider book = MobileKeyProvider.open(path);
        if (book == null || !book.isValid()) {
            return null;
        }
        Class<?> reader;
        if (book.getType() == 2) {
            reader = ComicActivity.class;
        } else if (book.getType() == 3) {
            reader = MagazineActivity.class;
        } else {
            return null;
        }
        Intent intent = new Intent(this, reader);
        intent.setData(Uri.fromFile(new File(path)));
        return intent;
    }
}
