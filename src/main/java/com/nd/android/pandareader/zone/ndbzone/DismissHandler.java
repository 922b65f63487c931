/*
 * Any message closes the text-viewer activity that NdbType1OnlineActivity holds statically, if one
 * is held, and then clears that reference.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
  final NdbType1OnlineActivity activity;

  DismissHandler(NdbType1OnlineActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    if (NdbType1OnlineActivity.textViewerActivity != null) {
      NdbType1OnlineActivity.textViewerActivity.finish();
      NdbType1OnlineActivity.clearTextViewerActivity();
    }
  }
}
