/*
 * Stand-in for the page adapter of the renamed support-library ViewPager
 * (nd.android.support.v4.view) under its obfuscated name, as the project's adapters extend it; no
 * registry serves that renamed copy. a(container, position) = create the page, a(view, object) =
 * whether the view is the page of that key; both back the plain names of PagerAdapter.
 */
package nd.android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class k extends PagerAdapter {

    /** Creates the page at position inside container and returns its key. */
    public abstract Object a(ViewGroup container, int position);

    public abstract boolean a(View view, Object object);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }
}
