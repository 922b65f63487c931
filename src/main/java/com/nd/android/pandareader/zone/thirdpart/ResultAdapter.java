/*
 * Feeds the panel's keywords list to the suggestion ListView as one single-line TextView per
 * entry. Each row marks every occurrence of the current input text in the entry, colouring it with
 * highlightColor and adding a KeywordSpan. Count and items read the shared list live, so changes
 * to it show only after notifyDataSetChanged, which refreshAdapter calls.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ResultAdapter extends BaseAdapter
{
    final SearchPanel owner;

    ResultAdapter(SearchPanel owner)
    {
        this.owner = owner;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is past its end.
     */
    private String getItemText(int position)
    {
        String text = null;
        if (this.owner.keywords != null)
        {
            text = this.owner.keywords.size() > position ? (String) this.owner.keywords.get(position) : null;
        }
        return text;
    }

    public final int getCount()
    {
        int count = 0;

        if (this.owner.keywords == null)
        {
            count = 0;
        }
        else
        {
            count = this.owner.keywords.size();
        }

        return count;
    }

    public final Object getItem(int position)
    {
        return getItemText(position);
    }

    public final long getItemId(int position)
    {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textview = null;

        // Only new rows are styled here; a recycled convertView keeps the styling from its first
        // use.
        if (convertView == null)
        {
            textview = new TextView(ApplicationInit.appContext);
            textview.setGravity(Gravity.CENTER_VERTICAL);
            // gap << 1 equals 2 * gap, so the left inset is twice the other three.
            textview.setPadding(SearchPanel.gap << 1, SearchPanel.gap, SearchPanel.gap, SearchPanel.gap);
            textview.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.common_gray));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textview.setSingleLine();
            textview.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
            textview = (TextView) convertView;
        }

        SpannableString text = new SpannableString(getItemText(position));

        // the typed text is matched literally, not as a regular expression
        Matcher matcher = Pattern.compile(Pattern.quote(this.owner.searchInput.getText().toString())).matcher(text);

        // Example: input "ab" and entry "abcab" give matches at 0-2 and 3-5, and both ranges get
        // the colour and the KeywordSpan.
        while (matcher.find())
        {
            text.setSpan(new ForegroundColorSpan(SearchPanel.highlightColor), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setSpan(new KeywordSpan(this), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        textview.setText(text);
        return textview;
    }
}
