/* Stand-in for the support library's FragmentActivity. */
package android.support.v4.app;

import android.app.Activity;

/**
 * A platform activity that hands out its fragment manager under the support name.
 */
public class FragmentActivity extends Activity {

    /** The platform fragment manager of this activity. */
    public FragmentManager getSupportFragmentManager() {
        // This makes a new wrapper on each call, while the library keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
