/*
 * Collects the dialog's parts in fields through chained setters and applies them in create(),
 * which makes a new AppDialog on each call. The three list setters share the item fields and the
 * last one called decides the list: setItems and setSingleChoiceItems clear the multi-choice
 * states, while setMultiChoiceItems clears the items. A list, when set, takes the place of any
 * view from setView. Message and details are joined into one text, and parts left null are not
 * applied.
 */
package com.nd.android.pandareader.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builds an {@link AppDialog}: title, message (with optional details below it), a content
 * view or a list of items, and up to two buttons. Each setter returns the builder.
 */
public class DialogBuilder {

    private final Context context;

    private CharSequence title;

    private CharSequence message;

    private CharSequence details;

    private View view;

    private CharSequence[] items;

    private DialogInterface.OnClickListener itemListener;

    /**
     * Index checked at first in a single-choice list; -1 checks none.
     */
    private int checkedItem = -1;

    private boolean singleChoice;

    /**
     * States of a multi-choice list; taps write into this same array, so the caller's array holds
     * the final states.
     */
    private boolean[] checkedItems;

    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    private CharSequence positiveText;

    private DialogInterface.OnClickListener positiveListener;

    private CharSequence negativeText;

    private DialogInterface.OnClickListener negativeListener;

    private DialogInterface.OnKeyListener keyListener;

    private DialogInterface.OnCancelListener cancelListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(int titleId) {
        return setTitle(context.getText(titleId));
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Text shown on its own lines below the message, such as the server's error list. */
    public DialogBuilder setDetails(CharSequence details) {
        this.details = details;
        return this;
    }

    public DialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public DialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        return setItems(context.getResources().getTextArray(itemsId), listener);
    }

    /** A list of items; a tap calls the listener with the item's index and closes the dialog. */
    public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        this.checkedItem = -1;
        this.singleChoice = false;
        this.checkedItems = null;
        return this;
    }

    /**
     * A list with one item checked (none for -1); a tap checks the item and calls the listener
     * with its index, and the dialog stays open.
     */
    public DialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
    }

    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        this.checkedItem = checkedItem;
        this.singleChoice = true;
        this.checkedItems = null;
        return this;
    }

    /**
     * A check list, one entry per state in {@code checkedItems}, each labelled with the dialog's
     * title; a tap flips the entry and calls the listener.
     */
    public DialogBuilder setMultiChoiceItems(boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        this.checkedItems = checkedItems;
        this.multiChoiceListener = listener;
        this.items = null;
        this.singleChoice = false;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textId), listener);
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.keyListener = listener;
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public AppDialog create() {
        // The builder keeps its fields, so create() can be called again for another dialog.
        final AppDialog dialog = new AppDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        // Either part alone is used as is; with both, details go on the line after the message,
        // e.g. "Upload failed" and "file too large" give "Upload failed\nfile too large". An empty
        // message with details adds no leading newline.
        if (message != null || details != null) {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (details != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(details);
            }
            dialog.setMessage(text);
        }
        // A list and setView's view both fill the dialog's view slot, so the list wins when both
        // are set.
        if (items != null || checkedItems != null) {
            dialog.setView(createList(dialog));
        } else if (view != null) {
            dialog.setView(view);
        }
        // A button is added only when its text was set; a null listener still gives a button that
        // just closes the dialog.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /** Builds the dialog and shows it. */
    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * Builds the list for create(): a multi-choice list when checkedItems is set, otherwise a
     * plain or single-choice list over items. Callbacks receive the dialog passed in.
     */
    private ListView createList(final AppDialog dialog) {
        ListView list = new ListView(context);
        if (checkedItems != null) {
            CharSequence[] labels = new CharSequence[checkedItems.length];
            for (int i = 0; i < labels.length; i++) {
                // This mode has no labels of its own, so every entry shows the title, or empty
                // text without one.
                labels[i] = title == null ? "" : title;
            }
            list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_multiple_choice, labels));
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Check marks start from the states array.
            for (int i = 0; i < checkedItems.length; i++) {
                list.setItemChecked(i, checkedItems[i]);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The state is flipped by hand and the new value passed to the listener; the
                    // dialog stays open.
                    checkedItems[position] = !checkedItems[position];
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(dialog, position, checkedItems[position]);
                    }
                }
            });
            return list;
        }
        // Copied to a final local so the click listener keeps the mode the list was built with,
        // even if the builder changes later.
        final boolean single = singleChoice;
        list.setAdapter(new ArrayAdapter<CharSequence>(context,
                single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
        if (single) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A negative index, such as the -1 default, leaves nothing checked.
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                // A plain list closes on a tap after the listener runs; a single-choice list stays
                // open.
                if (!single) {
                    dialog.dismiss();
                }
            }
        });
        return list;
    }
}
