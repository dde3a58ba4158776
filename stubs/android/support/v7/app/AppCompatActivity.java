/* Stand-in for the support library's AppCompatActivity (shrunk name android.support.v7.app.c). */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * An activity whose action bar is the platform one: the window's own, or a toolbar set with
 * {@link #setSupportActionBar(Toolbar)}. Carries the real member names and the shrunk ones
 * (a(Toolbar), f(), g()) since callers use both.
 *
 * <p>Up navigation: the platform sends the home item (the toolbar's navigation button, or the
 * action bar's up button) to onOptionsItemSelected and, when that does not handle it and the bar
 * shows the up arrow, to {@link #onNavigateUp()}, which here calls
 * {@link #onSupportNavigateUp()}; its default calls {@link #g()}, whose default is the platform's
 * up navigation to the manifest's parent activity. Subclasses override either
 * onSupportNavigateUp() or g().
 */
public class AppCompatActivity extends FragmentActivity {

    private a_2 supportActionBar;

    /** Makes the toolbar this window's action bar (the theme must not give the window one). */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** setSupportActionBar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** The window's action bar, or null when it has none. */
    public ActionBar getSupportActionBar() {
        return f();
    }

    /** getSupportActionBar. */
    public a_2 f() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform() != platform) {
            supportActionBar = new a_2(platform);
        }
        return supportActionBar;
    }

    public boolean onSupportNavigateUp() {
        return g();
    }

    /** onSupportNavigateUp under its shrunk name: up to the parent activity, if the manifest names one. */
    public boolean g() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
