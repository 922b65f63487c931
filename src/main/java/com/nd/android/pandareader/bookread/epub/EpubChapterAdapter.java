/*
 * Adapter that shows a flat, document-ordered list of chapters as a collapsible tree, where an
 * item's children are the following items with a deeper level. It converts between visible row
 * positions and indices into that list by skipping the descendants of collapsed items. It also
 * keeps count, the number of visible rows, in step as items are expanded or collapsed. Rows are
 * NdEpubChapterView instances whose expand toggle carries the row position as its id, so onClick
 * can toggle that row.
 */
package com.nd.android.pandareader.bookread.epub;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class EpubChapterAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List items = new ArrayList();
    /**
     * Row height for top-level chapters, converted from 60dp. Sub-chapter rows use subItemHeight
     * instead.
     */
    int itemHeight;
    int subItemHeight;
    int pageSize = 20;
    int grayColor = Color.DKGRAY;
    /**
     * Index into items of the highlighted chapter, or -1 for none. It is a data index, not a row
     * position.
     */
    int selectedPosition = -1;
    int count = 0; //显示行数
    
    public EpubChapterAdapter(Context context) {
        super();
        this.context = context;
        this.itemHeight = AppUtils.dipToPx(60);
        this.subItemHeight = AppUtils.dipToPx(50);
    }
    
    /**
     * The caller must pass the number of rows visible for the items added, because the adapter
     * does not derive it itself. Later toggles adjust it incrementally.
     */
    public final void setCount(int n) {
        count = n;
    }
    
    public final void addItem(EpubChapter item) {
        items.add(item);
        notifyDataSetChanged();
    }
    
    /**
     * Finds the nearest earlier item with a lower level, which is the parent, and expands it.
     * Higher ancestors are expanded first so that each toggleExpand adds only rows that are
     * actually visible. Expanding the inner parent first would add rows hidden under a collapsed
     * ancestor, and those rows would be counted again later.
     */
    private void expandAncestors(int dataPosition, int parentLevel) {
        for (int i = dataPosition - 1; i >= 0; i--) {
            if (((EpubChapter) items.get(i)).getLevel() < parentLevel) {
                // 上级本身也有上级时，先展开它的上级
                if (i > 0 && i < items.size() && ((EpubChapter) items.get(i)).getLevel() > 1) {
                    expandAncestors(i,((EpubChapter)items.get(i)).getLevel());
                }
                if (!((EpubChapter)items.get(i)).isExpanded()) {
                    toggleExpand(i);
                }
                return;
            }
        }
    }
    
    /**
     * Expands the chapter's ancestors so it becomes visible. It then walks items from the start,
     * jumping over collapsed subtrees, to turn the data index into a row position. Out-of-range
     * input clears the selection and returns -1.
     */
    public final int selectItem(int dataPosition) {
        selectedPosition = dataPosition;
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            selectedPosition = -1;
            return -1;
        }
        
        expandAncestors(selectedPosition, ((EpubChapter)items.get(selectedPosition)).getLevel());
        
        int i = 0;
        int position = 0;
        while (i != selectedPosition) {
            if (i >= selectedPosition) {
                return -1;
            }
            if (((EpubChapter)items.get(i)).hasChildren() && !((EpubChapter)items.get(i)).isExpanded()) {
                i += countDescendants(i, ((EpubChapter)items.get(i)).getLevel());
            }
            i++;
            position++;
        }
        
        return position;
    }
    
    /**
     * Maps a visible row to a data index. Example: with items A (level 1, collapsed, two
     * children), A1, A2, B, row 1 skips A's two descendants and yields index 3, which is B.
     * Assumes position is a valid row.
     */
    public final int toDataIndex(int position) {
        int i = 0;
        
        for (int j = 0; j != position; j++) {
            if ((((EpubChapter)items.get(i)).hasChildren()) && !((EpubChapter)items.get(i)).isExpanded()) {// 有子章节且未展开时跳过其子章节
                i += countDescendants(i, ((EpubChapter)items.get(i)).getLevel());
            }
            i++;
        }
        return i;
    }
    
    /**
     * Counts the descendants that would show under this item when it is open. This is every direct
     * child plus, recursively, the visible descendants of expanded children; the subtrees of
     * collapsed children are skipped.
     */
    private int countVisibleDescendants(int dataPosition, int parentLevel) {
        int count = 0;
        int i = dataPosition + 1;
        while (i < items.size() && ((EpubChapter)items.get(i)).getLevel() > parentLevel ) {
            count++;
            if (((EpubChapter)items.get(i)).hasChildren() && ((EpubChapter)items.get(i)).isExpanded()) {
                int tmp = countVisibleDescendants(i, ((EpubChapter)items.get(i)).getLevel());
                count += tmp;
                i += countDescendants(i, ((EpubChapter)items.get(i)).getLevel());
            } else if (((EpubChapter)items.get(i)).hasChildren()) {
                i += countDescendants(i, ((EpubChapter)items.get(i)).getLevel());
            }
            i++;
        }
        return count;
    }
    
    /**
     * Counts the whole block of following items deeper than parentLevel, regardless of expansion
     * state. It recurses into children and advances past what they counted.
     */
    private int countDescendants(int dataPosition, int parentLevel) {
        int count = 0;
        int i = dataPosition + 1;
        while (i < items.size() && ((EpubChapter)items.get(i)).getLevel() > parentLevel) {
            count++;
            if (((EpubChapter)items.get(i)).hasChildren()) {
                int tmp = countDescendants(i, ((EpubChapter)items.get(i)).getLevel());
                count += tmp;
                i += tmp;
            }
            i++;
        }
        return count;
    }
    
    public final boolean toggleItem(int position) {
        return toggleExpand(toDataIndex(position));
    }
    
    /**
     * Collapsing subtracts the subtree's visible rows and works even without children; expanding
     * requires children and adds their rows. Returns false when nothing changed or the index is
     * past the end, and the activity treats false as a chapter to open.
     */
    private boolean toggleExpand(int dataPosition) {
        if (dataPosition >= items.size())
            return false;
        if (((EpubChapter)items.get(dataPosition)).isExpanded()) {
            ((EpubChapter)items.get(dataPosition)).setExpanded(false);
            // The count runs after the flag change but ignores the item's own flag, so it still
            // measures what was visible beneath it.
            count -= countVisibleDescendants(dataPosition, ((EpubChapter)items.get(dataPosition)).getLevel());
            notifyDataSetChanged();
            return true;
        } else if (((EpubChapter)items.get(dataPosition)).hasChildren()) {
            ((EpubChapter)items.get(dataPosition)).setExpanded(true);
            count += countVisibleDescendants(dataPosition, ((EpubChapter)items.get(dataPosition)).getLevel());
            notifyDataSetChanged();
            Logger.error(count);
            return true;
        }
        return false;
    }
    
    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        position = toDataIndex(position);
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return toDataIndex(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int dataPosition = toDataIndex(position);
        Logger.error(position);
        Logger.error(dataPosition);
        Logger.error(items.size());
        // Indents 25px per level below the top. For example, level 3 gives 10 + 2*25 = 60px of
        // left padding.
        int paddingLeft = 10 + (((EpubChapter)items.get(dataPosition)).getLevel() - 1) * 25;
        int paddingRight = 10;
        NdEpubChapterView v;
        if ( convertView == null) {
            // A new row view is built on every call, and the position becomes the expand toggle's
            // id for onClick.
            v = new NdEpubChapterView(context, position);
            v.setTitle(((EpubChapter)items.get(dataPosition)).getName());
            v.setExpandVisible(((EpubChapter)items.get(dataPosition)).hasChildren());
            v.setExpanded(((EpubChapter)items.get(dataPosition)).isExpanded());
            v.setExpandClickListener(this);
        } else {
            v = new NdEpubChapterView(context, position);
            v.setTitle(((EpubChapter)items.get(dataPosition)).getName());
            v.setExpandVisible(((EpubChapter)items.get(dataPosition)).hasChildren());
            v.setExpanded(((EpubChapter)items.get(dataPosition)).isExpanded());
            v.setExpandClickListener(this);
        }
        
        if ( dataPosition == selectedPosition ) {
            v.setTag(new String("selected"));
            v.setBackgroundResource(R.drawable.list_height_selector);
            v.setTitleColor(context.getResources().getColor(R.color.common_red));
        } else {
            v.setBackgroundResource(R.drawable.list_selector);
            v.setTitleColor(context.getResources().getColorStateList(R.color.list_text_selector));
        }
        v.setPadding(paddingLeft, 0, paddingRight, 0);
        
        // Sub-chapters get a single-line title and the shorter subItemHeight. Top-level rows keep
        // two lines at itemHeight.
        v.setSingleLine(((EpubChapter)items.get(dataPosition)).getLevel() > 1);
        if ( ((EpubChapter)items.get(dataPosition)).getLevel() > 1 ) {
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,subItemHeight));
        } else {
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,itemHeight));
        }
        return v;
    }


    @Override
    public final void onClick(View v) {
        // v is the expand toggle, whose id was set to its row position in getView.
        toggleItem(v.getId());
    }
}
