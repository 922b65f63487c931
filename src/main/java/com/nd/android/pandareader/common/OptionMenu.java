/*
 * Builds a vertical list of icon-and-text items, separated by divider strips, in a layout added
 * over the activity's content, and switches its visibility. The view tree is built once in the
 * constructor and starts GONE. show, hide, setFirstItem, setItemPadding and dismissIfOutside act
 * only after building has finished (ready) and while the view exists. A caller can pass touch
 * events to dismissIfOutside to close the menu when a touch lands outside the item container.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;

public final class OptionMenu {
    private TextView[] items;
    private View menuView;
    private boolean ready;
    private int itemCount;

    /**
     * itemCount comes from nameIds, and buildMenu reads iconIds[i] and listeners[i] at each index,
     * so both arrays need at least that many entries.
     */
    public OptionMenu(Activity activity, int[] nameIds, int[] iconIds, View.OnClickListener[] listeners) {
        ready = false;
        itemCount = 0;
        if (activity == null || nameIds.length != iconIds.length || iconIds.length != listeners.length) {
            ready = false;
        }
        itemCount = nameIds.length;
        buildMenu(activity, nameIds, iconIds, listeners);
    }

    private void buildMenu(Activity activity, int[] nameIds, int[] iconIds, View.OnClickListener[] listeners) {
        menuView = View.inflate(activity, R.layout.common_menu, null);
        LinearLayout.LayoutParams containParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containParams.gravity = Gravity.RIGHT | Gravity.TOP;
        menuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn));
        // Added hidden; show() makes it visible with a fade-in.
        menuView.setVisibility(View.GONE);
        activity.addContentView(menuView, containParams);
        items = new TextView[itemCount];

        LinearLayout contain = (LinearLayout) menuView.findViewById(R.id.common_menu_contain);

        LinearLayout.LayoutParams itemParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.weight = 1;
        // The divider's height and left margin both come from AppUtils.applyDimension.
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) AppUtils.applyDimension(0, 1));
        dividerParams.leftMargin = (int) AppUtils.applyDimension(0, 2);
        for (int i = 0; i < itemCount; i++) {
            // A divider precedes every item except the first, so n items give n-1 dividers; for
            // example 3 items give 5 children.
            if (i != 0) {
                LinearLayout divider = new LinearLayout(activity);
                divider.setBackgroundResource(R.color.common_menu_divider);
                contain.addView(divider, dividerParams);
            }
            TextView itemText = new TextView(activity);
            itemText.setGravity(Gravity.CENTER_VERTICAL);
            itemText.setOnClickListener(listeners[i]);
            itemText.setBackgroundResource(R.drawable.common_menu_selector);
            itemText.setTextColor(activity.getResources().getColorStateList(R.color.common_menu_text_selector));
            itemText.setText(nameIds[i]);
            itemText.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            itemText.setCompoundDrawablePadding(AppUtils.dipToPx(10));
            // Icons sit 10 dip from the text, and each item has 10 dip horizontal and 7 dip
            // vertical padding.
            itemText.setPadding(AppUtils.dipToPx(10), AppUtils.dipToPx(7), AppUtils.dipToPx(10), AppUtils.dipToPx(7));
            contain.addView(itemText, itemParams);
            // These references are what setFirstItem and setItemPadding change later.
            items[i] = itemText;
        }
        ready = true;
    }

    /**
     * item must be below itemCount; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final void setItemPadding(int item, int left, int top, int right, int bottom) {
        if (ready && menuView != null) {
            items[item].setPadding(left, top, right, bottom);
        }
    }

    /**
     * Replaces the text, icon and listener of item 0 in place, so the menu needs at least one
     * item.
     */
    public final void setFirstItem(int itemIconId, int nameId, View.OnClickListener listener) {
        if (ready && menuView != null) {
            items[0].setText(nameId);
            items[0].setCompoundDrawablesWithIntrinsicBounds(itemIconId, 0, 0, 0);
            items[0].setCompoundDrawablePadding(AppUtils.dipToPx(10));
            items[0].setOnClickListener(listener);
        }
    }

    public final void show(Activity activity) {
        if (ready && menuView != null) {
            menuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn));
            menuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads visibility directly, without the ready check the other methods use.
     */
    public final boolean isShowing() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Compares the event's X/Y directly with the container's bounds, which are relative to
     * menuView, so the event must use the same origin; points on an edge count as inside. Returns
     * true only when this call hid the menu. For example, with the container spanning x 0..300, a
     * touch at x=320 hides the menu and returns true.
     */
    public final boolean dismissIfOutside(MotionEvent event) {
        boolean value = false;
        if (ready && menuView != null && menuView.getVisibility() == View.VISIBLE) {
            View view = menuView.findViewById(R.id.common_menu_contain);
            if (event.getX() < (float) view.getLeft() || event.getX() > (float) view.getRight()
                    || event.getY() < (float) view.getTop() || event.getY() > (float) view.getBottom()) {
                this.hide();
                value = true;
            }
        }
        return value;
    }

    public final void hide() {
        if (ready && menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    public final int getItemCount() {
        return this.itemCount;
    }
}
