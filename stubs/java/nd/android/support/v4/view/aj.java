/*
 * Stand-in for the page-change listener of the renamed support-library ViewPager
 * (nd.android.support.v4.view), under its obfuscated name; no registry serves that renamed copy.
 * a(position, offset) = the pages are scrolling, a(position) = a page was selected,
 * b(state) = the scroll state changed (ViewPager.SCROLL_STATE_*).
 */
package nd.android.support.v4.view;

public interface aj {

    void a(int position, float positionOffset);

    void a(int position);

    void b(int state);
}
