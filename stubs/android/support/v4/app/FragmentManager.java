/* Stand-in for the support library's FragmentManager, over the platform's android.app.FragmentManager. */
package android.support.v4.app;

/**
 * Wraps the platform fragment manager of an activity.
 */
public class FragmentManager {

    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** The fragment in the container, or declared in the layout, with this id. */
    public Fragment findFragmentById(int id) {
        // This throws ClassCastException for a platform fragment that is not of this Fragment
        // class.
        return (Fragment) platform.findFragmentById(id);
    }
}
