/*
 * Takes a shop number, checks it with the web service, and then opens the feature screen chosen by
 * the "checkstring" extra. A submit click checks the input's length and starts ShopCheckTask. The
 * task shows a progress dialog, calls validateShop off the UI thread, and reads the last property
 * of the reply as the shop status. An "Active" status stores the shop under st_shop_code and
 * fps_Id in the default preferences, which is where the opened screens read it. Any other status
 * clears the input.
 */
package nic.fps.scm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.Toast;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

import service.ShopService;
import util.AppUtils;
import webservice.RationCardService;

/**
 * Home Screen for pulling data from the user to deliver the services
 */
@SuppressLint("ShowToast")
public class MainActivity extends AppCompatActivity implements Serializable {

    // Instruments of main homescreen
    EditText shopInput;

    // Dialogs and action bar
    AlertDialog.Builder alertBuilder;
    ProgressDialog progressDialog;
    ActionBar actionBar;

    // Instance of Connection Detector
    AppUtils networkHelper;

    // Instance of WebSerivce
    ShopService shopService;

    // The shop number provided by the user
    private String shopNumber;

    // Bundle to send into next activity
    Bundle extras = new Bundle();

    /**
     * Filled from the incoming extras in onCreate; nextScreen uses it to pick the destination.
     */
    String checkString = "";

    // SOAP Response
    SoapObject response = null;

    // On Back Pressed
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Initializing all controls
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forcing the Strict Mode Thread
        setTheme(R.style.AppTheme);
        // Lifts all StrictMode checks for the main thread, before the activity is set up.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The launching intent must carry extras, because the next line reads from them. The same
        // bundle is later forwarded with "shop" added.
        extras = getIntent().getExtras();
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        networkHelper = new AppUtils(MainActivity.this);

        // May be null when the extra is absent; nextScreen then opens the dashboard.
        checkString = extras.getString("checkstring");

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));
            actionBar.setTitle("FPS Status");
            actionBar.setSubtitle("Example State Administration");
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

        // Only warns; the form stays usable, and OK closes the screen.
        if (!networkHelper.isNetworkAvailable()) {
            alertBuilder.setMessage("NO INTERNET CONNECTION").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            })
                    .create()
                    .show();
        }

        shopService = new RationCardService();

        shopInput = (EditText) findViewById(R.id.shop);
        Button submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input and any length other than 7 characters are both rejected. "123456"
                // gets the 7-digit message. Only length is checked, not whether the characters are
                // digits.
                if (shopInput.getText().toString().isEmpty()) {
                    alertBuilder.setMessage("Please enter valid Shop number").setCancelable(true).create().show();
                } else {
                    if (shopInput.getText().toString().length() != 7) {
                        alertBuilder.setMessage("Shop number should have 7 digits").setCancelable(true).create().show();
                    } else {
                        shopNumber = shopInput.getText().toString();
                        ShopCheckTask shopCheckTask = new ShopCheckTask();
                        // The empty String[] keeps the runtime type that doInBackground casts to.
                        shopCheckTask.execute(new String[0]);
                    }

                }
            }
        });
    }

    // Creating and Displaying the Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The screen a checked shop opens, chosen by checkString; FPS_Shop_Code_Entry routes the tab's
     * modes.
     */
    protected Class<?> nextScreen() {
        // A missing or unrecognised checkstring opens the dashboard.
        Class<?> clsnm = DashboardActivity.class;
        // Matching ignores case, so "MDM" also opens MDMActivity. Unknown values keep the
        // dashboard default.
        if (checkString != null) {
            if (checkString.equalsIgnoreCase("stkregister")) {
                clsnm = StockReportDetails.class;
            } else if (checkString.equalsIgnoreCase("mdm")) {
                clsnm = MDMActivity.class;
            } else if (checkString.equalsIgnoreCase("icds")) {
                clsnm = ICDSActivity.class;
            } else if (checkString.equalsIgnoreCase("card_details")) {
                clsnm = RCEntry.class;
            } else if (checkString.equalsIgnoreCase("mlsdetails")) {
                clsnm = MlsPointActivity.class;
            } else if (checkString.equalsIgnoreCase("myshop")) {
                clsnm = MyShopActivity.class;
            } else if (checkString.equalsIgnoreCase("rostatus")) {
                clsnm = ROStatus.class;
            }
        } else {
            clsnm = DashboardActivity.class;
        }
        return clsnm;
    }

    // Asynchronous Task to Validate the Shop
    private class ShopCheckTask extends AsyncTask {

        protected SoapObject checkShop(String... strings) {
            // Repeats the 7-character rule, so the service is only called with a number that
            // passed the form's check.
            if (shopNumber != null && shopNumber.length() == 7) {

                try {
                    // Any service exception is turned into null, which handleResult treats as a
                    // network error.
                    response = shopService.validateShop(shopNumber);
                } catch (Exception e) {
                    response = null;
                }

                return response;
            }
            return null;
        }

        // Method invoked at the end of execution
        protected void handleResult(SoapObject result) {
            super.onPostExecute(result);

            Class<?> clsnm = null;

            String stat = "";

            alertBuilder = new AlertDialog.Builder(MainActivity.this);
            alertBuilder.setCancelable(false);

            try {
                if (result != null) {
                    // Only the last property's text counts as the status. With properties ["x",
                    // "Active"], stat becomes "Active".
                    for (int x = 0; x < result.getPropertyCount(); x++) {
                        stat = result.getProperty(x).toString();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error.Try Again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Network Error.Try Again", Toast.LENGTH_SHORT).show();
            } finally {
                // The finally block runs on every path. On a null reply or an exception, stat is
                // still "", so "Invalid Shop No" follows the network error toast and the input is
                // cleared.
                progressDialog.dismiss();
                if (!stat.equalsIgnoreCase("Active")) {
                    Toast.makeText(getApplicationContext(), "Invalid Shop No", Toast.LENGTH_SHORT).show();
                    shopInput.getText().clear();
                } else {
                    // The forwarded bundle keeps the incoming extras, including checkstring, plus
                    // the checked shop.
                    extras.putString("shop", shopNumber);
                    // The screens it opens read the checked shop from the preferences.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putString("st_shop_code", shopNumber).putString("fps_Id", shopNumber).apply();
                    clsnm = nextScreen();
                    Intent i1 = new Intent(getBaseContext(), clsnm);
                    i1.addCategory(Intent.CATEGORY_HOME);
                    i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i1.putExtras(extras);
                    startActivity(i1);
                    // Closes this screen so Back from the opened screen does not return to the
                    // form.
                    finish();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute was given a String[].
            return checkShop((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((SoapObject) o);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            shopNumber.trim();
            // Created here on the UI thread; handleResult dismisses it in its finally block.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }
    }
}
