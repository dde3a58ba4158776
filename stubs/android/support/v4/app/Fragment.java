/* Stand-in for the support library's Fragment: the platform's own fragment does all the work. */
package android.support.v4.app;

/**
 * A fragment the platform's FragmentManager and layout inflater handle directly, so a
 * {@code <fragment>} tag in a layout can name any subclass.
 */
public class Fragment extends android.app.Fragment {
}
