package com.nd.android.pandareader.zone.ndbzone;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;

/**
 * Passes only load requests on to the default handling.
 *
 */
final class PrefetchHandler extends ChapterLoadHandler {
  final NdbType1OnlineActivity activity;

  PrefetchHandler(NdbType1OnlineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    // Only MSG_LOAD_PAGE reaches the base handler; every other message code is ignored.
    case MSG_LOAD_PAGE:
      super.handleMessage(msg);
      break;
    }
  }
}
