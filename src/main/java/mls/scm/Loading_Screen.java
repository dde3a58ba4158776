package mls.scm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

/**
 * Splash screen that opens MainTabActivity after _splashTime milliseconds unless back was pressed
 * first.
 */
public class Loading_Screen extends Activity {

    final Loading_Screen activity=this;
    protected int _splashTime = 4000;
    public Thread loaderThread;

    boolean backPressed=false;
    private int tick=0;
    private Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed=true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        loaderThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, so it is held here. An interrupt ends
                    // the wait early and still reaches finally.
                    synchronized(this){
                        // Wait given period of time
                        wait(_splashTime);
                    }
                }
                catch(InterruptedException ex){


                }
                finally {
                    // backPressed is not volatile, so a press set just before the wait ends may
                    // not be seen by this thread.
                    if(!backPressed)
                    {
                        finish();

                        // Run next activity

                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), MainTabActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }


            }
        };

        loaderThread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
