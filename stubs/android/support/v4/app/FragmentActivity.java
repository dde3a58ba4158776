/* Stand-in for the support library's FragmentActivity (shrunk member e() = getSupportFragmentManager). */
package android.support.v4.app;

import android.app.Activity;

/**
 * A platform activity that hands out its fragment manager under the support name.
 */
public class FragmentActivity extends Activity {

    /** getSupportFragmentManager: the platform fragment manager of this activity. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
