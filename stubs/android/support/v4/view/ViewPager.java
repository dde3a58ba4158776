/* Stand-in for the support library's ViewPager. */
package android.support.v4.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page at a time: the adapter's fragment for the current position, put into this view
 * (by its id) through the platform fragment manager of the activity it sits in. There is no
 * swiping; the page changes with {@link #setCurrentItem(int)} (a tab of a TabLayout calls it).
 */
public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's first page, if it has any. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        if (adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /** Replaces the page on show by the fragment at this position. */
    public void setCurrentItem(int item) {
        currentItem = item;
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(getId(), adapter.getItem(item))
                .commitNow();
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
