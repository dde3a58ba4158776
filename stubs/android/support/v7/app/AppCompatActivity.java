/* Stand-in for the support library's AppCompatActivity. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * An activity whose action bar is the platform one: the window's own, or a toolbar set with
 * {@link #setSupportActionBar(Toolbar)}.
 *
 * <p>Up navigation: the platform sends the home item (the toolbar's navigation button, or the
 * action bar's up button) to onOptionsItemSelected and, when that does not handle it and the bar
 * shows the up arrow, to {@link #onNavigateUp()}, which here calls
 * {@link #onSupportNavigateUp()}; its default is the platform's up navigation to the manifest's
 * parent activity. Subclasses override onSupportNavigateUp().
 */
public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /** Makes the toolbar this window's action bar (the theme must not give the window one). */
    public void setSupportActionBar(Toolbar toolbar) {
        // The platform call needs API 21, while the library's toolbar also works below it.
        setActionBar(toolbar);
    }

    /** The window's action bar, or null when it has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar platform = getActionBar();
        if (platform == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platform() != platform) {
            supportActionBar = new ActionBar(platform);
        }
        return supportActionBar;
    }

    /** Up to the parent activity, if the manifest names one. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
