/*
 * Stand-in for the page adapter of the renamed support-library ViewPager
 * (nd.android.support.v4.view) that the program was built against; no registry serves that
 * renamed copy. It keeps the obfuscated member names the project's adapters override:
 * c() = page count, b() = position of an item after a data change, a(container, position,
 * object) = remove a page.
 */
package nd.android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    /** Number of pages. */
    public abstract int c();

    /** Where an existing page goes after a data change; POSITION_NONE drops it. */
    public int b() {
        return POSITION_UNCHANGED;
    }

    /** Creates the page at position inside container and returns its key. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page with that key from container. */
    public abstract void a(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
