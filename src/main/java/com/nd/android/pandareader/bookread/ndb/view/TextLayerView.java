/*
 * Shows one CompressedText in a scroll view with its HTML, bold, italic, underline and alignment
 * applied. The scroll method pages through the text and wraps back to the top.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;

/**
 * The text layer: a text of the page (CompressedText) in its style, scrolled a screen at a time.
 */
public class TextLayerView extends BaseLayerView {
    private final ScrollView scrollView;
    private final TextView textView;

    public TextLayerView(Context context) {
        super(context);
        scrollView = new ScrollView(context);
        textView = new TextView(context);
        // Sixteen density-independent pixels of padding on every side, for example 48 px at
        // density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        scrollView.addView(textView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void showContent(PageContent content) {
        // Content that is not text, including null, blanks the view instead of leaving the
        // previous text on screen.
        if (!(content instanceof CompressedText)) {
            textView.setText("");
            return;
        }
        CompressedText text = (CompressedText) content;
        // A null text is shown as an empty string.
        String value = text.getText() == null ? "" : text.getText();
        textView.setText(text.isHtml() ? Html.fromHtml(value) : value);
        // The flags are OR-ed together, so bold and italic give 1 | 2 = 3, Typeface.BOLD_ITALIC,
        // and neither gives 0, plain.
        int style = (text.isBold() ? Typeface.BOLD : 0) | (text.isItalic() ? Typeface.ITALIC : 0);
        textView.setTypeface(Typeface.DEFAULT, style);
        // The underline bit is set or cleared explicitly because the TextView is reused, and the
        // previous text's flag would otherwise carry over.
        textView.setPaintFlags(text.isUnderlined() ? textView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                : textView.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        // An align value of 1 centres the text, 2 puts it on the right, and any other value puts
        // it on the left.
        textView.setGravity(text.align == 1 ? Gravity.CENTER_HORIZONTAL : text.align == 2 ? Gravity.RIGHT : Gravity.LEFT);
        scrollView.scrollTo(0, 0);
    }

    /** Scrolls the text down by a screen, back to its top after the end. */
    public void scroll() {
        // One step is the visible height minus one line, so the last line of a screen is seen
        // again at the top of the next. For example, 800 − 40 = 760. The floor of 1 keeps the step
        // positive before layout.
        int page = Math.max(1, scrollView.getHeight() - textView.getLineHeight());
        int max = Math.max(0, textView.getHeight() - scrollView.getHeight());
        int y = scrollView.getScrollY();
        // A worked example, with a 2000 px text in an 800 px view and a 760 px step: max is 1200,
        // and the scroll goes 0 → 760 → 1200 (clamped) → 0.
        scrollView.smoothScrollTo(0, y >= max ? 0 : Math.min(max, y + page));
    }

    @Override
    public View getContentView() {
        return scrollView;
    }
}
