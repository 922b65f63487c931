/*
 * Commits a finished shift animation named by a BookSwapInfo message. Books between fromIndex and
 * toIndex move one slot toward fromIndex in bookViews and are re-parented into their grid cells.
 * The dragged view takes toIndex, and its return position and parent cell are updated. The shelf
 * model then gets the same move in page-absolute indices, and swapBusy is cleared so move events
 * are handled again.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareaderlib.util.Logger;

final class BookShelfSwapHandler extends Handler{
     final BookShelfDragHelper     dragHelper;
     BookShelfSwapHandler(BookShelfDragHelper dragHelper){
        super();
        this.dragHelper = dragHelper;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        final BookSwapInfo sinfo = (BookSwapInfo) msg.obj;
        // Equal indices skip the view reordering but still update the model and clear swapBusy.
        if (sinfo.fromIndex != sinfo.toIndex) {
            // 交换位置
            if (sinfo.fromIndex < sinfo.toIndex) {
                // Example: from 2 to 5 copies entries 3, 4 and 5 into slots 2, 3 and 4, placing
                // each in its cell, then puts the dragged view at 5.
                for (int i = sinfo.fromIndex; i < sinfo.toIndex; i++) {
                    dragHelper.bookViews[i] = dragHelper.bookViews[i + 1];
                    dragHelper.placeViewInSlot(i);
                }
            } else {
                for (int i = sinfo.fromIndex; i > sinfo.toIndex; i--) {
                    dragHelper.bookViews[i] = dragHelper.bookViews[i - 1];
                    dragHelper.placeViewInSlot(i);
                }
            }
            dragHelper.bookViews[sinfo.toIndex] = dragHelper.dragView;
            dragHelper.dragIndex = sinfo.toIndex;
            // An unmerged drop now animates to the new slot's cached point.
            dragHelper.dragLocation[0] = dragHelper.bookPoints[dragHelper.dragIndex].x;
            dragHelper.dragLocation[1] = dragHelper.bookPoints[dragHelper.dragIndex].y;
            BookShelfTableLayout layout = dragHelper.shelf.getTableLayout();
            int rows = layout.getChildCount();
            int c = 0;
            View parentView = null;
            // Uses the same row-major cell count as placeViewInSlot to find the cell for toIndex,
            // which becomes the dragged view's parent to return to.
            outside:
            for (int index = 0; index < rows; index++) {
                ViewGroup row = (ViewGroup) layout.getChildAt(index);
                int cols = row.getChildCount();
                for (int j = 0; j < cols; j++) {
                    if (c == sinfo.toIndex) {
                        parentView = row.getChildAt(j);
                        break outside;
                    }
                    c++;
                }
            }

            dragHelper.dragParent = parentView;
            Logger.error("dragBookIndex "
                    + dragHelper.dragIndex);
        }
        //更新书架信息
        final int fromIdx = sinfo.fromIndex
                + (dragHelper.pager.b() * dragHelper.shelf.getPageSize());
        final int toIdx = sinfo.toIndex
                + (dragHelper.pager.b() * dragHelper.shelf.getPageSize());
        dragHelper.shelf.moveBook(fromIdx, toIdx);
        dragHelper.swapBusy = false;
    }
}
