/* Stand-in for the support library's Toolbar: the platform's own android.widget.Toolbar. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform toolbar under the support name, so layouts and AppCompatActivity can use it.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * This needs API 21, unlike the library's toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
