package com.nd.android.pandareader.bookread.ndb.content.loader;

import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;

import java.util.List;

/**
 * Walks the objects of one page of an online page magazine (a page file read by PageLoader): the
 * object open or selected (-1 none), the objects before and after it, and the page's hot spots.
 * An action of type 1 opens object targetObject of the page; the current object is handed out as
 * such an action.
 */
public final class PageNavigator {
    private final PageLoader page;
    private int current = -1;

    public PageNavigator(PageLoader page) {
        this.page = page;
    }

    public PageLoader getPage() {
        return page;
    }

    private int count() {
        return page.getObjects().size();
    }

    /**
     * Hot spot index of the page; an index past the last gives the last (Integer.MAX_VALUE asks
     * for it), null when the page has none.
     */
    public PageAction getAction(int index) {
        List<PageAction> actions = page.getActions();
        if (actions.isEmpty() || index < 0) {
            return null;
        }
        return actions.get(Math.min(index, actions.size() - 1));
    }

    /** The object an action opens, which becomes the current one; null when there is none. */
    public PageContent getContent(PageAction action) {
        if (action == null || action.targetObject < 0 || action.targetObject >= count()) {
            return null;
        }
        current = action.targetObject;
        return page.getObjects().get(current);
    }

    public boolean hasNextObject() {
        return current + 1 < count();
    }

    public boolean hasPreviousObject() {
        return current > 0;
    }

    public boolean moveNext() {
        if (!hasNextObject()) {
            return false;
        }
        current++;
        return true;
    }

    public boolean movePrevious() {
        if (!hasPreviousObject()) {
            return false;
        }
        current--;
        return true;
    }

    /** The action that opens the current object, null when none is current. */
    public PageAction getCurrentAction() {
        if (current < 0 || current >= count()) {
            return null;
        }
        PageAction action = new PageAction();
        action.type = 1;
        action.targetObject = current;
        return action;
    }

    /** Selects the next object (the first after none); its index, -1 when the page has none. */
    public int getNextRegion() {
        if (count() > 0) {
            current = (current + 1) % count();
        }
        return getCurrentRegion();
    }

    /** Selects the previous object (the last before the first); its index, -1 when none. */
    public int getPreviousRegion() {
        if (count() > 0) {
            current = current <= 0 ? count() - 1 : current - 1;
        }
        return getCurrentRegion();
    }

    /** The index of the selected object, -1 when none is. */
    public int getCurrentRegion() {
        return current < count() ? current : -1;
    }

    /** The action that opens the selected object. */
    public PageAction getSelectedAction() {
        return getCurrentAction();
    }
}
