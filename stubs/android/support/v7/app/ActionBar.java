/* Stand-in for the support library's ActionBar (shrunk name android.support.v7.app.a_2). */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Passes each call to the window's platform {@link android.app.ActionBar}. Callers use both the
 * real member names and the shrunk ones.
 */
public class ActionBar {

    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    /** The platform action bar this one passes its calls to. */
    android.app.ActionBar platform() {
        return platform;
    }

    public void setTitle(CharSequence title) {
        platform.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        platform.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        platform.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        platform.setDisplayShowHomeEnabled(enabled);
    }

    /** setTitle. */
    public void a(CharSequence title) {
        setTitle(title);
    }

    /** setSubtitle. */
    public void b(CharSequence subtitle) {
        platform.setSubtitle(subtitle);
    }

    /** setBackgroundDrawable. */
    public void a(Drawable background) {
        platform.setBackgroundDrawable(background);
    }

    /** setIcon. */
    public void a(int resId) {
        platform.setIcon(resId);
    }

    /** setLogo. */
    public void b(int resId) {
        platform.setLogo(resId);
    }

    /** setDisplayUseLogoEnabled. */
    public void a(boolean useLogo) {
        platform.setDisplayUseLogoEnabled(useLogo);
    }

    /** setDisplayShowHomeEnabled. */
    public void b(boolean showHome) {
        setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayHomeAsUpEnabled. */
    public void c(boolean homeAsUp) {
        setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** setHomeButtonEnabled. */
    public void d(boolean enabled) {
        setHomeButtonEnabled(enabled);
    }
}
