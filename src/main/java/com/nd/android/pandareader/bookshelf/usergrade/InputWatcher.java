/*
 * Watches the message input box and, on every text change, stores the box's line count in the
 * activity's pendingCount, capped at four.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

final class InputWatcher
    implements TextWatcher
{
    final SmsDetailActivity activity;

    InputWatcher(SmsDetailActivity smsdetailactivity)
    {
        activity = smsdetailactivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // For example, a seven-line draft gives min(7, 4) = 4. The other two watcher callbacks do
        // nothing.
        activity.pendingCount = Math.min(activity.inputEdit.getLineCount(), 4);
    }
}
