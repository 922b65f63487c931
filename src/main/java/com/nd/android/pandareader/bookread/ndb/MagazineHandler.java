package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.bookread.ndb.helper.NdbDialogs;

/**
 * The magazine reader's main-thread messages: 2 measure the layout and load the book (retried
 * until the layout is done), 3 retry a page turn (obj the direction), 4 show the loaded book,
 * 6 report a book that cannot be read (obj the message; a book that did not open closes the
 * reader, one not licensed here stays open with the message), 7 open the contents.
 */
final class MagazineHandler extends Handler {
    final MagazineActivity activity;

    MagazineHandler(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case 2:
            activity.startInit();
            break;
        case 3:
            activity.requestTurn((Integer) msg.obj);
            break;
        case 4:
            activity.populateContent();
            break;
        case 6:
            activity.hideWaiting();
            if (activity.document == null || !activity.document.isValid()) {
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                NdbDialogs.showMessage(activity, (String) msg.obj);
            }
            break;
        case 7:
            if (activity.document != null && activity.document.isReady()) {
                activity.handleMenuAction(3);
            }
            break;
        default:
            break;
        }
    }
}
