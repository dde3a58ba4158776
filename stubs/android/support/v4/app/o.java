/* Stand-in for the support library's FragmentPagerAdapter (shrunk name android.support.v4.app.o). */
package android.support.v4.app;

/**
 * Supplies the pages of a {@link android.support.v4.view.ViewPager}: one fragment and one title
 * per position. The pager puts the page's fragment into itself through its activity's fragment
 * manager, the same one this adapter is made with.
 */
public abstract class o {

    public o(FragmentManager fm) {
    }

    /** getItem: the fragment shown at this position. */
    public abstract Fragment a(int position);

    /** getCount: the number of pages. */
    public abstract int b();

    /** getPageTitle: the title of the page at this position (used for its tab). */
    public CharSequence c(int position) {
        return null;
    }
}
