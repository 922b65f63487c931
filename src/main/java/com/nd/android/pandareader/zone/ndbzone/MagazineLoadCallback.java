package com.nd.android.pandareader.zone.ndbzone;

import android.widget.Toast;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.IOException;

/**
 * 加载刊物
 * What the whole-page view and the composed layer report: a hot spot (PageAction) is followed, a
 * part of a composed layer (a picture) opens as a layer of its own.
 */
final class MagazineLoadCallback extends PageListener {
  /**
   * The owning activity; every outcome of the load is reported through it.
   */
  final MagazineOnlineActivity activity;

  MagazineLoadCallback(MagazineOnlineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Object result) {
    // A null result is ignored with no message.
    if (result != null) {
      try {
        if (result instanceof PageContent) {
          activity.showContent((PageContent) result, null);
        } else if (result instanceof PageAction) {
          activity.handleAction((PageAction) result);
        }
      } catch (IOException e) {
        // IOException is caught before Exception so a missing file gets its own message; any other
        // failure is shown as a format error.
        Toast.makeText(activity.getApplicationContext(),
            R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        Logger.error(e);
      } catch (Exception e) {
        Toast.makeText(activity.getApplicationContext(),
            R.string.fileFormatError, Toast.LENGTH_SHORT).show();
        Logger.error(e);
      }
    }
  }
}
