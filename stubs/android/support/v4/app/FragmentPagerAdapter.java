/* Stand-in for the support library's FragmentPagerAdapter. */
package android.support.v4.app;

/**
 * Supplies the pages of a {@link android.support.v4.view.ViewPager}: one fragment and one title
 * per position. The pager puts the page's fragment into itself through its activity's fragment
 * manager, the same one this adapter is made with.
 */
public abstract class FragmentPagerAdapter {

    /**
     * The manager is ignored here, while the library adds its pages through it.
     */
    public FragmentPagerAdapter(FragmentManager fm) {
    }

    /** The fragment shown at this position. */
    public abstract Fragment getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /** The title of the page at this position (used for its tab). */
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
