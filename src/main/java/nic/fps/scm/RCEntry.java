/*
 * Takes a ration card number from the user and opens RCDetails with it. onCreate applies the
 * theme, relaxes the main-thread StrictMode policy, styles the bar, warns when offline and wires
 * the submit button. The button rejects an empty field or any length other than 15; otherwise it
 * passes the upper-cased text under "RCnumber" and closes this screen. Back goes to
 * MainTabActivity, clearing the task.
 */
package nic.fps.scm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.Serializable;

import util.AppUtils;

public class RCEntry extends AppCompatActivity implements Serializable{

    ActionBar actionBar;
    /**
     * Shared by both validation messages; each use sets its own message before showing.
     */
    AlertDialog.Builder errorDialog;
    AppUtils connectionHelper;
    private SharedPreferences prefs;
   /**
    * Reused on every submit; putString overwrites the same "RCnumber" key each time.
    */
   Bundle extras = new Bundle();

    @Override
    public void onBackPressed() {
        // Back leaves for the tab screen instead of returning to RCDetails.
        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(R.style.AppTheme);
        // permitAll lifts StrictMode's checks on this thread, so disk or network work done on the
        // main thread is neither logged nor stopped.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_entry);
        actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));
            actionBar.setTitle("FPS Status");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.mipmap.scmlogo);
            actionBar.setLogo(R.mipmap.scmlogo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#03A9F4"));
        }
        connectionHelper = new AppUtils(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        errorDialog = new AlertDialog.Builder(this);
        // A builder of its own: the OK that closes this screen stays off the entry messages.
        if(!connectionHelper.isNetworkAvailable())
            new AlertDialog.Builder(this).setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RCEntry.this.finish();
                }
            }).create().show();

		final EditText rcNumberField = (EditText)findViewById(R.id.rcnumber);
		Button submitButton = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				if(rcNumberField.getText().toString().isEmpty() || rcNumberField.getText().toString()== null)
					errorDialog.setMessage("Please enter valid RC number").setCancelable(true).create().show();
				else if(rcNumberField.getText().toString().length() != 15)
					errorDialog.setMessage("RC number should have 15 numbers").setCancelable(true). create().show();
				else {
					// Upper-casing sends lower-case input as capitals, so "ap…" and "AP…" reach
					// the service as the same number.
					extras.putString("RCnumber",String.valueOf(rcNumberField.getText().toString().toUpperCase()));

					Intent intent = new Intent(RCEntry.this.getBaseContext(), RCDetails.class); // Call Next Activity
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtras(extras);
					startActivity(intent);
					// The entry screen closes; RCDetails starts a new one when the user leaves it.
					finish();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
}
