/*
 * An AppCompatEditText for XML layouts that loads the regular font from the app's assets and
 * applies it each time one is created.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class MyCustomEditText extends AppCompatEditText {

	   public MyCustomEditText(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      
	      Typeface type = Typeface.createFromAsset(context.getAssets(),"Sansation-Regular.ttf"); 
	    setTypeface(type);  
	   }
	}
