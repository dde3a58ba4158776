/*
 * An AppCompatTextView that applies the regular font loaded from the app's assets in every
 * constructor, whether built in code or inflated from XML; ScrollTextView builds on it.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyCustomTextView extends AppCompatTextView {
    
   public MyCustomTextView(Context context) {
      super(context);
      Typeface type = Typeface.createFromAsset(context.getAssets(),"Sansation-Regular.ttf"); 
    setTypeface(type);  
   }

   /**
    * Used by ScrollTextView's constructors, so the marquee text gets the same font.
    */
   public MyCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
       Typeface type = Typeface.createFromAsset(context.getAssets(),"Sansation-Regular.ttf"); 
     setTypeface(type);  
   }

   public MyCustomTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Typeface type = Typeface.createFromAsset(context.getAssets(),"Sansation-Regular.ttf");
      setTypeface(type);  
    }
}
