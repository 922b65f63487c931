package com.nd.android.pandareader.zone.thirdpart;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * Sets the typed text in bold where it occurs in a result row.
 */
final class KeywordSpan extends StyleSpan
{
    final ResultAdapter adapter;

    KeywordSpan(ResultAdapter adapter)
    {
        super(Typeface.BOLD);
        this.adapter = adapter;
    }
}
