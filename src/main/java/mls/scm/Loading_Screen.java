package mls.scm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

/**
 * Splash screen that opens MainTabActivity after _splashTime milliseconds unless back was pressed or
 * the screen destroyed first.
 */
public class Loading_Screen extends Activity {

    final Loading_Screen activity=this;
    protected int _splashTime = 4000;
    public Thread loaderThread;

    volatile boolean backPressed=false;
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
                    // backPressed is volatile, so a press or a destroy on the main thread is seen here.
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
        // A destroyed splash (e.g. rotated) opens nothing: the new one does.
        backPressed=true;
        loaderThread.interrupt();
    }
}
