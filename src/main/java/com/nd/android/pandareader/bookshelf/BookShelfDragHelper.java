/*
 * Drags book cells around a paged shelf grid, and out of an open folder list. A down event
 * hit-tests the cached slot positions or the folder rows, lifts the touched view into the
 * absolute-layout container and enlarges it. Move events make it follow the finger, turn pages
 * near an edge, mark a merge target, or animate neighbours into a new order. Release runs a tap, a
 * merge, a move out of the folder, or an animated return. bookViews and bookPoints cache the
 * current page's slots, swapBusy holds off moves while a shift animation runs, and setShelf and
 * setContainer must be called before touches arrive.
 */
package com.nd.android.pandareader.bookshelf;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

import nd.android.support.v4.view.ViewPager;

public final class BookShelfDragHelper {
    /**
     * View being dragged, now a child of the container; null when no drag is in progress.
     */
    View       dragView;
    /**
     * Slot index of the dragged view on startPage, -1 when idle, or 10001 when the drag began in
     * the folder list.
     */
    int        dragIndex           = -1;
    /**
     * Cell the dragged view was taken from; taps, cancelled merges and moves out of the folder put
     * the view back here.
     */
    View       dragParent;
    /**
     * Value of pager.b() when the drag began, updated by handleEdgePage; slot indices and absolute
     * shelf indices are worked out against it.
     */
    int        startPage;
    ViewPager pager;
    /**
     * Book views per slot in row-major order over the table rows; hidden cells hold null, and
     * setting it to null forces cacheBookPositions to rebuild it.
     */
    View[]     bookViews;
    /**
     * Screen positions (status bar removed) of the entries in bookViews, index for index; null for
     * hidden cells.
     */
    Point[]    bookPoints;
    /**
     * Receives BookSwapInfo messages and commits a shift into bookViews and the shelf model.
     */
    Handler    swapHandler         = new BookShelfSwapHandler(this);
    /**
     * Gets the delayed message that restores scrollIdle after the 200 ms pause onTouchEvent
     * starts.
     */
    Handler    idleHandler         = new BookShelfIdleHandler(this);

    /**
     * Gets a message 201 ms after a release that arrived while swapBusy was set.
     */
    private Handler    dropHandler    = new BookShelfDropHandler(this);
    /**
     * Position the dragged view animates back to on an unmerged drop; the swap handler moves it to
     * the new slot, and finishDrag may push x off the table.
     */
    int[]      dragLocation;
    /**
     * Overlay that hosts lifted views; its children's layout params are cast to
     * AbsoluteLayout.LayoutParams, so it must supply that type.
     */
    ViewGroup  container;
    /**
     * False while the pager scrolls or during the 200 ms pause; onTouchEvent consumes every event
     * while it is false.
     */
    boolean    scrollIdle          = true;
    
    /** 上次触动时间 */
    private long       lastTouchTime;
    /** touch开始滞留时间 */
    private long       holdStartTime;
    /** 上次移动的位置 */
    private float[]    lastTouch;
    /** 触摸的开始位置 */
    private float[]    downTouch;
    /**
     * Finger offset inside the dragged view at down, so the grabbed point stays under the finger
     * instead of the view's corner jumping to it.
     */
    private int        touchOffsetX        = 0;
    private int        touchOffsetY        = 0;
    /**
     * Passed with key 10001 to AppUtils.checkInterval as one of the conditions for an edge page
     * turn.
     */
    private static final int     SWAP_HOVER_RADIUS = 500;
    
    /**
     * Set while a shift animation runs and cleared by the swap handler; it is also the lock
     * object, so moves are skipped and releases deferred meanwhile.
     */
    Boolean            swapBusy            = false;
    /**
     * Set once a folder book is dragged above the edit panel with no name clash; finishDrag then
     * reports a move out of the folder.
     */
    Boolean            movingOut           = false;
    /**
     * Slot currently marked as merge target, or -1.
     */
    private int        targetIndex         = -1;
    /**
     * 0 at down, 2 once the finger has moved more than 2 dp from the down point; below 2 with a
     * quick release counts as a tap.
     */
    private int        moveLevel           = 0;
    
    /**
     * Keeps the same-name toast to at most one per drag.
     */
    private boolean    sameNameToastShown  = false;
    
    BookShelfController shelf;

    public BookShelfDragHelper(ViewPager pager) {
        this.pager = pager;
        downTouch = new float[2];
    }

    /**
     * Euclidean distance between two points; squaring makes the abs calls have no effect. Example
     * (0,0) to (3,4) gives 5.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math
                .sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    private static float distance(int x1, int y1, int x2, int y2) {
        return (float) Math
                .sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    /**
     * Translates by the difference of the two positions over 200 ms. Example: fv (10,20) and tv
     * (110,20) give a shift of 100 on x. Fill-after is off, so the view snaps back when the
     * animation ends unless a listener relocates it.
     */
    private static Animation createMoveAnimation(int[] fv, int[] tv) {
        Animation tran = new TranslateAnimation(0, tv[0] - fv[0], 0, tv[1] - fv[1]);
        tran.setDuration(200);
        tran.setFillAfter(false);
        return tran;
    }

    /**
     * Slides every book between the two slots one slot toward from, leaving slot to free for the
     * dragged view. Example: from 2 and to 5 moves views 3, 4 and 5 into slots 2, 3 and 4; from 5
     * and to 2 moves views 2, 3 and 4 into slots 3, 4 and 5. Indices out of range or equal do
     * nothing. Only the first animation carries the BookMoveListener and sets swapBusy.
     */
    private void animateShift(int from, int to) {
        if (bookViews == null || from < 0 || from >= bookViews.length || to < 0
                || to >= bookViews.length) {
            return;
        }

        if (from == to) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        BookMoveListener listen = new BookMoveListener(this, to, from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                // Each moving view is lifted into the container at its current screen position
                // first, so it can translate across cell boundaries.
                moveViewToContainer(bookViews[i + 1]);
                Animation anim = createSlotAnimation(i + 1, i);
                bookViews[i + 1].setAnimation(anim);
                set.addAnimation(anim);
                if (i == from) {
                    swapBusy = true;
                    anim.setAnimationListener(listen);
                }
            }
        } else {
            for (int i = to; i < from; i++) {
                moveViewToContainer(bookViews[i]);
                Animation anim = createSlotAnimation(i, i + 1);
                bookViews[i].setAnimation(anim);
                set.addAnimation(anim);
                if (i == to) {
                    swapBusy = true;
                    anim.setAnimationListener(listen);
                }
            }
        }
        // Keeps the dragged view above the shifting neighbours in the container's drawing order.
        dragView.bringToFront();
        set.start();
    }

    /**
     * Grows the view to 120% about its centre; the pivot-type constant has the same value as
     * RELATIVE_TO_SELF. Fill-after keeps it enlarged until resetBookView clears the animation.
     */
    static void scaleUpView(View view, int time) {
        ScaleAnimation scale = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RESTART, 0.5F,
                Animation.RESTART, 0.5F);
        scale.setDuration(time);
        scale.setFillAfter(true);
        view.startAnimation(scale);
    }

    /** 判断当前移动速度 */
    private boolean isMovingSlowly(MotionEvent e,int maxSpeed) {
        // Speed in pixels per second since the previous move or down event. Example: 9 px in 200
        // ms gives 45, which is not below a limit of 45.
        float distance = distance(lastTouch[0], lastTouch[1], e.getX(), e.getY());
        long timeDelta = System.currentTimeMillis() - lastTouchTime;
        float speed = 1000 * distance / timeDelta;
        return speed < maxSpeed;
    }

    /**
     * Builds a shift animation between the cached positions of two slots.
     */
    private Animation createSlotAnimation(int from, int to) {
        return createMoveAnimation(new int[] { bookPoints[from].x, bookPoints[from].y },
                new int[] { bookPoints[to].x, bookPoints[to].y });
    }

    /**
     * Walks the table's cells in row-major order, counting until the count reaches slotIndex, then
     * moves bookViews[slotIndex] from the container back into that cell. A null entry leaves the
     * cell as it is. The view must currently be a child of the container.
     */
    void placeViewInSlot(int slotIndex) {
        BookShelfTableLayout layout = shelf.getTableLayout();
        int rows = layout.getChildCount();
        View v = bookViews[slotIndex];
        int c = 0;
        for (int index = 0; index < rows; index++) {
            ViewGroup row = (ViewGroup) layout.getChildAt(index);
            int cols = row.getChildCount();
            for (int j = 0; j < cols; j++) {
                if (c == slotIndex) {
                    if (v != null) {
                        v.clearAnimation();
                        ViewGroup target = (ViewGroup) row.getChildAt(j);
                        target.setVisibility(View.GONE);
                        container.removeView(v);
                        target.addView(v);
                        // The cell is set visible after the add, which also shows it again if it
                        // had been hidden.
                        target.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                c++;
            }
        }
    }

    /**
     * Subtracts the touch offset so the grabbed point stays under the finger. Example: touch at
     * (300,400) with offset (40,60) puts the view at (260,340). Params and an immediate layout are
     * both set, so the view moves in this frame and stays placed on the next layout pass.
     */
    private void moveDragView(MotionEvent e) {
        int currentX = (int) e.getX() - touchOffsetX;
        int currentY = (int) e.getY() - touchOffsetY;
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) dragView
                .getLayoutParams();
        param.x = currentX;
        param.y = currentY;
        dragView.setLayoutParams(param);
        dragView.layout(currentX, currentY, currentX + dragView.getWidth(), currentY + dragView.getHeight());
        ((View) dragView.getParent()).invalidate();
    }

    /**
     * Undoes drag styling on a visible book: shows the delete button, leaves merge mode, and stops
     * the cover background and view animations. Views that are not visible are left untouched.
     */
    static void resetBookView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.findViewById(R.id.shelf_delete).setVisibility(
                View.VISIBLE);
        BookShelfImageView shelfView = (BookShelfImageView) view
                .findViewById(R.id.shelf_cover);
        shelfView.setMergeMode(false);
        shelfView.invalidate();
        ImageView bg = (ImageView) view
                .findViewById(R.id.book_cover_bg);
        bg.clearAnimation();
        view.clearAnimation();
    }

    /**
     * Records each cell's book view and its position in row-major slot order. Example: 3 rows of 3
     * cells give 9 slots, with slot = row*3 + column. The arrays are allocated from the first
     * row's column count only when null, so a later call reuses them for the same grid.
     */
    final void cacheBookPositions() {
        BookShelfTableLayout layout = shelf.getTableLayout();
        final int rows = layout.getChildCount();
        int pi = 0;
        for (int i = 0; i < rows; i++) {
            ViewGroup row = (ViewGroup) layout.getChildAt(i);
            int cols = row.getChildCount();
            if (bookViews == null) {
                bookViews = new View[rows * cols];
            }
            if (bookPoints == null) {
                bookPoints = new Point[rows * cols];
            }
            for (int j = 0; j < cols; j++) {
                ViewGroup target = (ViewGroup) row.getChildAt(j);
                if (target.getVisibility() != View.VISIBLE) {
                    bookViews[pi] = null;
                    bookPoints[pi] = null;
                } else {
                    bookViews[pi] = target.findViewById(R.id.shelf_book_view);
                    final int[] location = getViewLocation(bookViews[pi]);
                    bookPoints[pi] = new Point(location[0], location[1]);
                }

                pi++;
            }
        }
    }

    /**
     * Size and screen location are read before the view is detached, then used to place it at the
     * same spot in the container so it does not visibly jump. Layout is applied at once as well as
     * in the params.
     */
    private void moveViewToContainer(View v) {
        final int width = v.getWidth();
        final int height = v.getHeight();
        final int[] location = getViewLocation(v);
        ((ViewGroup) v.getParent()).removeView(v);
        container.addView(v);
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        param.x = location[0];
        param.y = location[1];
        param.width = width;
        param.height = height;
        v.layout(location[0], location[1], location[0] + param.width, location[1] + param.height);
        v.setLayoutParams(param);
        v.invalidate();
    }

    /** 将view移到拖动容器中的指定位置 */
    void placeViewInContainer(View v, int[] location) {
        final int width = v.getWidth();
        final int height = v.getHeight();
        ((ViewGroup) v.getParent()).removeView(v);
        container.addView(v);
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        param.x = location[0];
        param.y = location[1];
        param.width = width;
        param.height = height;
        v.layout(location[0], location[1], location[0] + param.width, location[1] + param.height);
        v.setLayoutParams(param);
        v.invalidate();
    }

    /**
     * Ends a drag under the swapBusy lock. Checks run in order: merge with the marked target, tap,
     * move out of the folder, and otherwise an animated return to dragLocation. Each path that
     * ends the drag here clears dragView, dragIndex and targetIndex.
     */
    final void finishDrag() {
        synchronized (swapBusy) {
            if (dragView != null && dragIndex != -1) {
                ((View) dragView.getParent()).invalidate();


                boolean resetPage = true;
                if (targetIndex != -1) {
                    boolean ok = shelf.canMerge(dragIndex, targetIndex);
                    if (ok) {
                        // A view from the folder list (10001), or one whose page changed, has no
                        // slot on this page to go back to, so it goes back to its saved parent
                        // cell.
                        if (dragIndex != 10001 && pager.b() == startPage) {
                            placeViewInSlot(dragIndex);
                        } else {
                            resetBookView(dragView);
                            container.removeView(dragView);
                            ((ViewGroup) dragParent).addView(dragView);
                        }
                        BookShelfImageView view = (BookShelfImageView) dragView
                                .findViewById(R.id.shelf_cover);
                        view.setMergeMode(false);
                        view.invalidate();
                        ((View) dragView.getParent()).setVisibility(View.INVISIBLE);
                        bookViews[targetIndex].findViewById(R.id.book_cover_bg)
                                .clearAnimation();
                        shelf.merge(dragIndex, targetIndex);
                        dragView = null;
                        dragIndex = -1;
                        targetIndex = -1;
                        // Dropping the cache makes the next down rebuild it from the updated grid.
                        bookViews = null;
                        resetPage = false;
                    } else {
                        // Merge refused: the drop falls through to the return animation.
                        targetIndex = -1;
                    }
                }
                if (resetPage) {
                    // Counts as a tap when the finger never moved more than 2 dp and the last
                    // event was under 150 ms ago, outside a folder, on an unlocked book. Example:
                    // down then up after 80 ms without moving goes to onBookClick. A locked book
                    // falls through to the return animation instead.
                    if (moveLevel < 2 && (System.currentTimeMillis() - lastTouchTime < 150 && !(isFolderShowing() || isBookLocked(dragView)))) {
                        // 短暂的无移动抬手
                        resetBookView(dragView);
                        container.removeView(dragView);
                        ((ViewGroup) dragParent).addView(dragView);
                        shelf.onBookClick(dragView);
                        dragView = null;
                        dragIndex = -1;
                        targetIndex = -1;
                        return;
                    } 
                    if(movingOut){
                        resetBookView(dragView);
                        container.removeView(dragView);
                        ((ViewGroup) dragParent).addView(dragView);
                        dragView = null;
                        dragIndex = -1;
                        targetIndex = -1;
                        shelf.onMovedOutOfFolder();
                        return;
                    }
                    int[] current = getViewLocation(dragView);

                    // When pager.b() differs from startPage, the return x is set to the table
                    // width if startPage is larger, or to minus the view width otherwise, so the
                    // book slides past the table edge instead of to its old slot position.
                    if (pager.b() != startPage) {
                        if (startPage > pager.b()) {
                            // left
                            dragLocation[0] = shelf.getTableLayout().getWidth();
                        } else {
                            // right
                            dragLocation[0] = -1 * dragView.getWidth();
                        }
                    }
                    Animation anim = createMoveAnimation(current, dragLocation);
                    anim.setAnimationListener(new BookDropAnimationListener(this));
                    dragView.startAnimation(anim);
                }

            }
            // The target is also cleared when the merge and tap checks are skipped, so the next
            // drag starts unmarked.
            targetIndex = -1;
        }

    }

    /**
     * Screen location with the status bar height taken off y. For views other than the dragged
     * one, x is wrapped into the table width, so cells on neighbouring pager pages map to the same
     * slot coordinates. Example: width 720 turns -700 into 20, and 1460 into 740 and then 20. A
     * zero width skips the wrap. A null view, or an error (which is logged), gives (0,0) or a
     * partly filled result.
     */
    final int[] getViewLocation(View v) {
        int[] location = new int[2];
        try {
            if (v != null) {
                v.getLocationOnScreen(location);
                int layoutWidth = shelf.getTableLayout().getWidth();
                if (v != dragView) {
                    while (layoutWidth > 0 && (location[0] < 0 || location[0] > layoutWidth)) {
                        if (location[0] < 0) {
                            location[0] = location[0] + layoutWidth;
                        } else {
                            location[0] -= layoutWidth;
                        }
                    }
                }
                location[1] -= StatusBarUtil.getStatusBarHeight();
            }
        } catch (Throwable e) {
            Logger.error(e);
            Logger.error("$$  **** getViewPositon error ****");
        }
        return location;
    }

    /**
     * Returns the lowest slot index whose cached point lies within half the dragged view's width
     * of the dragged view's corner. Example: width 200 gives a radius of 100 px. The drag's own
     * slot is skipped only while pager.b() still equals startPage.
     */
    private int findNearestSlot() {
        int[] location = getViewLocation(dragView);
        for (int i = 0; i < bookViews.length; i++) {
            if (i != dragIndex || startPage != pager.b()) {
                if (bookPoints[i] == null) {
                    continue;
                }
                if (distance(bookPoints[i].x, bookPoints[i].y, location[0], location[1]) < (dragView.getWidth() / 2f)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Picks a merge target: the first unlocked slot within width*2/10 of the dragged view's corner
     * (40 px for a 200 px view). A locked dragged book never gets a target. If the dragged cover
     * is already in merge mode, the nearest slot must be in merge mode too, or no target is
     * returned.
     */
    private int findSwapTarget() {
        BookShelfImageView view = (BookShelfImageView) dragView
                .findViewById(R.id.shelf_cover);
        if (isBookLocked(dragView)) {
            return -1;
        }
        Object tag = view.getTag();
        if (tag != null && tag instanceof BookShelfItemTag) {
            if (((BookShelfItemTag) tag).isLocked()) {
                return -1;
            }
        }

        int[] location = getViewLocation(dragView);
        for (int i = 0; i < bookViews.length; i++) {
            if (i == dragIndex) {
                continue;
            }
            if (bookPoints[i] == null) {
                continue;
            }
            float distance = distance(bookPoints[i].x, bookPoints[i].y, location[0], location[1]);
            float tenPer = (dragView.getWidth() * (float) 2 / (float) 10);
            if (distance < tenPer) {
                if (isBookLocked(bookViews[i])) {
                    continue;
                }
                BookShelfImageView targetView = (BookShelfImageView) bookViews[i]
                        .findViewById(R.id.shelf_cover);
                if (view.isMergeMode()) {
                    if (!targetView.isMergeMode()) {
                        return -1;
                    }
                }

                return i;
            }
        }
        return -1;
    }

    /**
     * Locked only when the cover's tag is a BookShelfItemTag reporting isLocked.
     */
    private static boolean isBookLocked(View view) {
        BookShelfImageView imageView = (BookShelfImageView) view
                .findViewById(R.id.shelf_cover);
        Object tag = imageView.getTag();
        if (tag != null && tag instanceof BookShelfItemTag) {
            if (((BookShelfItemTag) tag).isLocked()) {
                return true;
            }
        }
        return false;
    }

    /** 拖动中翻页后，把拖动的书与新页边缘位置的书交换 */
    private int handleEdgePage(int index) {
        if (dragIndex == -1) {
            index = 0;
        } else {
            int edgeSlot;
            if (startPage > pager.b()) {
                edgeSlot = shelf.getPageSize() - 1;
            } else if (startPage < pager.b()) {
                edgeSlot = 0;
            } else {
                edgeSlot = -1;
            }
            // bookViews must already describe the new page; onScrollStateChanged rebuilds it just
            // before calling this.
            if (edgeSlot != -1) {
                int toIndex = shelf.getPageSize() * pager.b() + edgeSlot;
                shelf.moveBook(shelf.getPageSize() * startPage + dragIndex, toIndex);
                View view = bookViews[edgeSlot];
                View parent = (View) view.getParent();
                ((ViewGroup) view.getParent()).removeView(view);
                ((ViewGroup) dragParent).addView(view);
                startPage = pager.b();
                bookViews[edgeSlot] = dragView;
                dragIndex = edgeSlot;
                dragParent = parent;
                index = dragIndex;
            }
        }
        return index;
    }
    
    private boolean isFolderShowing() {
        return (shelf.getFolderPanel().getVisibility() == View.VISIBLE);
    }

    /**
     * State 0 marks the pager idle, rebuilds the slot cache and moves any dragged book to the edge
     * slot. State 1 blocks touch handling. Other states are ignored, and exceptions are logged.
     */
    public final void onScrollStateChanged(int state) {
        try {
            // 0: 静止, 1: 拖动中
            if (state == 0) {
                scrollIdle = true;
                Logger.error("onPageChanged");
                cacheBookPositions();
                handleEdgePage(0);
            } else if (state == 1) {
                scrollIdle = false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void setContainer(ViewGroup container) {
        this.container = container;
    }

    public final void setShelf(BookShelfController shelf) {
        this.shelf = shelf;
    }

    /**
     * No drag is active while dragIndex is -1.
     */
    public final boolean isDragIdle() {
        return dragIndex == -1;
    }

    /**
     * Returns true on every path that skips drag handling and false once the drag logic has
     * processed the event. Touches are consumed while the pager scrolls.
     */
    public final boolean onTouchEvent(MotionEvent e) {
        if (!scrollIdle) {
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A new down while a drag is still active pauses all touch handling for 200 ms, after
            // which idleHandler restores scrollIdle.
            if (dragIndex != -1) {
                // 暂停处理触摸，200ms 后恢复
                scrollIdle = false;
                Message msg = idleHandler.obtainMessage(0);
                idleHandler.sendMessageDelayed(msg, 200);
                return true;
            }
            if (!AppUtils.checkInterval(e.hashCode(), 500)) {
                return true;

            }

            // Hit-tests the visible cells of the folder list against each cover's bounds. A hit
            // starts a drag with dragIndex 10001, keeping the cell as the parent to return to.
            if (isFolderShowing()) {
                movingOut = false;
                ListView list = (ListView) shelf.getFolderPanel().findViewById(
                        R.id.folder_file_list);
                int rows = list.getChildCount();
                boolean found = false;
                outside:
                for (int index = 0; index < rows; index++) {
                    ViewGroup row = (ViewGroup) list.getChildAt(index);
                    if (row == null) {
                        continue;
                    }
                    int cols = row.getChildCount();
                    for (int j = 0; j < cols; j++) {
                        View cell = row.getChildAt(j);
                        View bookView = cell.findViewById(R.id.shelf_book_view);
                        View cover = cell.findViewById(R.id.shelf_cover);
                        if (bookView.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                        int[] location = getViewLocation(cell);
                        if (e.getX() > (location[0])
                                && e.getX() < (location[0] + cover.getWidth())
                                && (e.getY() > location[1])
                                && e.getY() < (location[1] + cover.getHeight())) {

                            // 左上角区域不触发拖动
                            if(e.getY() - location[1] < AppUtils.dipToPx(50.0F) 
                                    && e.getX() - location[0] < AppUtils.dipToPx(50.0F)
                                    ){
                                found = false;
                                break outside;
                            }
                            
                            dragIndex = 10001;
                            found = true;
                            dragView = bookView;
                            dragParent = cell;
                            break outside;
                        }
                    }
                }
                if(!found){
                    return true;
                }

            } else {
                // Hit-tests an inner rectangle of each cover, inset 20 dp at left and top and 15
                // dp at right and bottom. Example: a cover at x 100 and 200 px wide, at 1 px per
                // dp, accepts x between 120 and 285. When the loop runs out, index ends at length
                // and becomes -1.
                if (bookViews == null) {
                    cacheBookPositions();
                }

                int index;
                for (index = 0; index < bookViews.length; index++) {
                    if (bookViews[index] == null) {
                        continue;
                    }
                    View cover = bookViews[index].findViewById(R.id.shelf_cover);
                    int[] location = getViewLocation(cover);
                    int xOffset = AppUtils.dipToPx(20.0F);
                    if (e.getX() > (location[0] + xOffset)
                            && e.getX() < (location[0] + cover.getWidth() - AppUtils.dipToPx(15.0F))
                            && (e.getY() > (location[1] + AppUtils.dipToPx(20.0F)))
                            && e.getY() < (location[1] + cover.getHeight() - AppUtils.dipToPx(15.0F))) {
                        break;
                    }
                }
                if (index >= bookViews.length) {
                    index = -1;
                }
                dragIndex = index;
                if (dragIndex == -1) {
                    return true;
                }
                dragView = bookViews[dragIndex];
                dragParent = (View) dragView.getParent();
            }
            // Per-drag state is set up before lifting, so the touch offset is measured against the
            // view's position in its cell.
            moveLevel = 0;
            startPage = pager.b();
            lastTouchTime = System.currentTimeMillis();
            downTouch[0] = e.getX();
            downTouch[1] = e.getY();
            sameNameToastShown = false;
            holdStartTime = System.currentTimeMillis();
            targetIndex = -1;
            dragLocation = getViewLocation(dragView);
            // The folder branch does not fill the cache, so it is built here if still empty.
            if (bookViews == null) {
                cacheBookPositions();
            }
            lastTouch = new float[] { e.getX(), e.getY() };
            touchOffsetX = (int) (e.getX() - dragLocation[0]);
            touchOffsetY = (int) (e.getY() - dragLocation[1]);

            // Lifting comes before the scale so the enlarged view draws in the container, above
            // the grid.
            moveViewToContainer(dragView);
            scaleUpView(dragView, 100);
            return false;
        }

        // Moves and releases without a drag begun on a down are ignored.
        if (dragView == null) {
            return true;
        }
        
        int[] location;
        if (e.getAction() == MotionEvent.ACTION_MOVE) {

            moveDone:
            {
                // In a folder the view follows the finger. Once its vertical centre rises above
                // the edit panel's top, the file's target path is its grandparent directory plus
                // its name. Example: /a/b/c.txt maps to /a/c.txt. If that file exists, a toast
                // appears once per drag; otherwise movingOut is set and the folder panel's parent
                // fades from 50% to full opacity.
                if (isFolderShowing()) {
                    synchronized (movingOut) {
                        moveDragView(e);
                        if(!movingOut){
                            if (isFolderShowing()) {
                                int[] editLoc = getViewLocation(shelf.getFolderPanel().findViewById(R.id.edit_panel));
                                if (((dragView.getHeight() / 2) + dragView.getTop()) < editLoc[1]) {
                                    // move out the folder
                                    BookShelfItemTag tag = (BookShelfItemTag) dragView.findViewById(R.id.shelf_cover).getTag();
                                    File f = tag.getFile();
                                    String nPath = f.getParentFile().getParent() + "/" + f.getName();
                                    File parentFile = new File(nPath);
                                    if(parentFile.exists()){
                                        if(!sameNameToastShown){
                                            Toast.makeText(ApplicationInit.appContext, R.string.move_out_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
                                            sameNameToastShown = true;
                                        }
                                    }else{
                                        movingOut = true;
                                        final Animation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
                                        alphaAnim.setDuration(500);
                                        alphaAnim.setFillAfter(true);
                                        alphaAnim.setAnimationListener(new BookFadeEndListener(this));
                                        ((View) shelf.getFolderPanel().getParent()).startAnimation(alphaAnim);
                                    }
                                }
                            }
                        }
                    }
                    break moveDone;
                }

                synchronized (swapBusy) {
                    // A running shift animation skips all shelf move handling except the lastTouch
                    // update below.
                    if (dragView == null || swapBusy) {
                        // 正在动画
                        break moveDone;
                    }

                    moveDragView(e);
                    // Page turns and slot changes wait until 500 ms after the drag began or after
                    // the last cancelled merge mark.
                    if (System.currentTimeMillis() - holdStartTime > 500) {
                        // Below 45 px/s, a page turn fires when the view's left edge is past zero
                        // by more than 40% of its width (80 px for a 200 px view) and pager.b() is
                        // above 0. It also fires when the view's centre passes the table's right
                        // edge and pager.b() is below pager.a().c().
                        if (isMovingSlowly(e, 45) && AppUtils.checkInterval(10001, SWAP_HOVER_RADIUS)) {
                            //curr page x
                            int left = this.getViewLocation(dragView)[0];
                            if (left < 0
                                    && Math.abs(left) > ((dragView.getWidth() * 4) / 10)
                                    && pager.b() > 0){
                                pager.a(pager.b() - 1, true);
                                break moveDone;
                            }else if (left + (dragView.getWidth()/2) > shelf.getTableLayout().getWidth()
                                    && pager.b() < pager.a().c()) {
                                pager.a(pager.b() + 1, true);
                                break moveDone;
                            }
                        }

                        // 速度足够慢，寻找交换位置
                        if (isMovingSlowly(e, 80) && targetIndex == -1) {
                            int swapTarget = findSwapTarget();
                            if (swapTarget != -1) {
                                targetIndex = swapTarget;
                                try {
                                    View targetView = bookViews[targetIndex];
                                    targetView.findViewById(R.id.shelf_delete)
                                            .setVisibility(View.INVISIBLE);
                                    dragView.findViewById(R.id.shelf_delete)
                                            .setVisibility(View.INVISIBLE);

                                    ImageView bg = (ImageView) targetView
                                            .findViewById(R.id.book_cover_bg);
                                    ScaleAnimation scale = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F,
                                            Animation.RESTART, 0.5F, Animation.RESTART, 0.5F);
                                    scale.setDuration(100);
                                    scale.setFillAfter(true);
                                    bg.startAnimation(scale);
                                    dragView.clearAnimation();
                                    BookShelfImageView shelfView = (BookShelfImageView) dragView
                                            .findViewById(R.id.shelf_cover);
                                    shelfView.setMergeMode(true);
                                    shelfView.invalidate();
                                } catch (Exception e1) {
                                    Logger.error(e1);
                                }
                                break moveDone;
                            }
                            // Only when no merge target is found and the speed is below 25 px/s
                            // does the book claim the nearest slot. handleEdgePage updates
                            // dragIndex first in case the page changed.
                            if (isMovingSlowly(e, 25)) {
                                int newIndex = findNearestSlot();
                                if (newIndex != -1) {
                                    // 寻找最近位置
                                    animateShift(handleEdgePage(dragIndex), newIndex);
                                    break moveDone;
                                }
                            }
                        }
                    }
                    // 如果要交换
                    boolean confirmSwap=false;
                    // The mark is dropped once the dragged view moves more than 3/10 of its width
                    // (60 px for a 200 px view) from the target's point.
                    if (targetIndex != -1) {
                        location = getViewLocation(dragView);
                        float distance = distance(bookPoints[targetIndex].x, bookPoints[targetIndex].y,
                                location[0], location[1]);
                        if (distance > (dragView.getWidth() * (float) 3 / (float) 10)) {
                            confirmSwap = true;
                        } else {
                            confirmSwap = false;
                        }
                    }
                    if (confirmSwap) {
                        // Resetting the hold time restarts the 500 ms wait before another target
                        // or slot change.
                        holdStartTime = System.currentTimeMillis();
                        try {
                            View targetView = bookViews[targetIndex];
                            targetIndex = -1;

                            ImageView bg = (ImageView) targetView.findViewById(R.id.book_cover_bg);
                            ScaleAnimation scale = new ScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F,
                                    Animation.RESTART, 0.5F, Animation.RESTART, 0.5F);
                            scale.setDuration(100);
                            scale.setFillAfter(false);
                            scale.setAnimationListener(new BookScaleEndListener(this,targetView,bg));
                            // The dragged view goes from 90% to 120% and stays there, matching the
                            // enlarged state set at down.
                            ScaleAnimation scale2 = new ScaleAnimation(0.9F, 1.2F, 0.9F, 1.2F,
                                    Animation.RESTART, 0.5F, Animation.RESTART, 0.5F);
                            scale2.setDuration(100);
                            scale2.setFillAfter(true);

                            dragView.startAnimation(scale2);
                            bg.startAnimation(scale);
                        } catch (Exception ex) {
                            Logger.error(ex);
                        }
                        targetIndex = -1;
                    }
                }
            }

            // The last position and time update on every move event, including skipped ones, so
            // isMovingSlowly always measures against the newest event.
            lastTouch[0] = e.getX();
            lastTouch[1] = e.getY();
            if (distance(downTouch[0], downTouch[1], lastTouch[0], lastTouch[1]) > AppUtils.dipToPx(2.0F)) {
                moveLevel = 2;
            }
            lastTouchTime = System.currentTimeMillis();
        } else {
            synchronized (swapBusy) {
                if (swapBusy) {
                    Message msg = dropHandler.obtainMessage(0);
                    dropHandler.sendMessageDelayed(msg, 200+1);
                } else {
                    finishDrag();
                }
            }
        }
        return false;
    }

    /**
     * Clears the caches and drag fields so the next down rebuilds slot positions and starts from
     * idle.
     */
    public final void reset() {
        bookViews = null;
        bookPoints = null;
        dragView = null;
        dragIndex = -1;
        targetIndex = -1;
        scrollIdle = true;
        swapBusy = false;
        moveLevel = 0;
    }

}
