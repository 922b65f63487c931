/*
 * Handles taps on the next button. When the activity is not waiting and the button is tagged TRUE,
 * a free book runs menu action 7, and a priced one opens the purchase screen for request code 4101
 * with the button disabled.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.payment.PurchaseHintActivity;

final class ReadClickListener implements View.OnClickListener {
  final MagazineOnlineActivity activity;

  ReadClickListener(MagazineOnlineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Tests the button's own tag ("back to the shelf"); a null or non-TRUE tag, or a loading
    // activity, falls through to menu action 5 (next).
    if (!activity.isWaiting() && Boolean.TRUE.equals(activity.nextButton.getTag())) {
      // Free means a price that is empty or exactly "0"; any other string, such as "0.00", leads
      // to the purchase screen.
      if (TextUtils.isEmpty(activity.loadHandler.getPrice())
          || "0".equals(activity.loadHandler.getPrice())) {
        activity.handleMenuAction(7);
      } else {
        // The button stays unclickable after the purchase screen opens; nothing in this listener
        // makes it clickable again.
        activity.nextButton.setClickable(false);
        Intent intent = new Intent(activity, PurchaseHintActivity.class);
        intent.putExtra("code_des", activity.loadHandler.getCodeDes());
        intent.putExtra("code_payment_entity",
            activity.loadHandler.getPaymentEntity());
        intent.putExtra("code_destine_relative_directory",
            activity.loadHandler.getDestineRelativeDirectory());
        activity.startActivityForResult(intent, 4101);
      }
    } else {
      activity.handleMenuAction(5);
    }
  }
}
