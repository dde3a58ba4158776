/* Stand-in for the support library's ActionBar. */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Passes each call to the window's platform {@link android.app.ActionBar}.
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

    public void setSubtitle(CharSequence subtitle) {
        platform.setSubtitle(subtitle);
    }

    public void setBackgroundDrawable(Drawable background) {
        platform.setBackgroundDrawable(background);
    }

    public void setIcon(int resId) {
        platform.setIcon(resId);
    }

    public void setLogo(int resId) {
        platform.setLogo(resId);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        platform.setDisplayUseLogoEnabled(useLogo);
    }
}
