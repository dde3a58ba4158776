/*
 * An AppCompatTextView for XML layouts that loads the bold font from the app's assets and applies
 * it on creation.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyCustomTextView_Bold extends AppCompatTextView {

   public MyCustomTextView_Bold(Context context, AttributeSet attrs) {
      super(context, attrs);
      Typeface type = Typeface.createFromAsset(context.getAssets(),"Sansation-Bold.ttf");
      setTypeface(type);  
    }
}
