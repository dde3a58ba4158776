/* Stand-in for the support library's ActionBar under its shrunk name android.support.v7.app.a_2. */
package android.support.v7.app;

/**
 * The shrunk name of {@link ActionBar}; AppCompatActivity.f() returns it.
 */
public class a_2 extends ActionBar {

    a_2(android.app.ActionBar platform) {
        super(platform);
    }
}
