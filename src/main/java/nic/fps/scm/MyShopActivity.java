/*
 * Shows a profile for the shop whose code is read from default shared preferences, fetched by a
 * SOAP call in the background. onCreate sets the layout, starts ShopDataTask, then sets up the
 * toolbar and scrolling label. codeKey and fetchProfile decide which code and which service call
 * are used, so a subclass can override them and reuse the whole flow. The task's result step takes
 * the last property of the response as the data object and checks its "respMessage". On success it
 * copies fields from that object's children into the layout's TextViews. A failure, a null
 * response or an exception shows a dialog whose OK returns to MainTabActivity; back and up both
 * lead to FPS_Shop_Code_Entry.
 */
package nic.fps.scm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class MyShopActivity extends AppCompatActivity {
    /**
     * Views and values are filled by the task's result step. Each string keeps the value from the
     * last child object that had the matching property.
     */
    private TextView shopIdView, dealNameView, villageView, mandalView, statusView, cardsView, neftBalanceView, pendingView;
    private String shopCode, dealName, village, amount, pending, status, cards, officeName;
    private SoapObject shopData;
    private AppUtils network;
    private android.support.v7.app.AlertDialog.Builder alertBuilder;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    protected ProgressDialog progressDialog;

    String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * "Yes" starts the home-screen intent, which moves the app to the background without finishing
     * this activity. "No" only dismisses the dialog.
     */
    private void showQuitConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Confirmation");
        // set dialog icon
        alertDialogBuilder.setIcon(R.drawable.stop_sign);

        // set dialog message
        alertDialogBuilder.setMessage("Are you sure to quit from this APP?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow take the same path as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Opens the code-entry screen in a cleared task, so going back never returns to earlier
        // screens of this task.
        final Intent in = new Intent(getBaseContext(), FPS_Shop_Code_Entry.class);
        in.addCategory(Intent.CATEGORY_HOME);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the toolbar, the scroll text and the views filled later by
        // the task already exist.
        setContentView(R.layout.profile_fps);
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        network = new AppUtils(this);
        alertBuilder.setCancelable(false);

        // network conn detection
        if (!network.isNetworkAvailable()) {
            // OK only finishes this screen; the fetch below is still started.
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyShopActivity.this.finish();
                }
            }).create().show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();

        // Null if the preference has never been written. The key comes from codeKey, so an
        // override reads a different entry.
        shopCode = preferences.getString(codeKey(), null);

        // onPreExecute runs synchronously inside execute, so the progress dialog appears before
        // the toolbar is set up. The result step is posted to the main thread and so runs only
        // after onCreate returns.
        new ShopDataTask().execute(new String[0]);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        ab.setTitle("Shop Profile");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ScrollTextView labelTv = (ScrollTextView) findViewById(R.id.scrolltext);
        labelTv.setText("This APP is Designed, Developed by Sample Team,Sample Org,Sample City");
        labelTv.resetScroll();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*********
     * Called when the user clicks on an ActionBar Menu item
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item clicked
        item.getItemId();
        switch (item.getItemId()) {

            case R.id.action_home:
                // Opens MainTabActivity with request code 0 and consumes the click.
                Intent in = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(in, 0);
                return true;
            case R.id.action_quit:
                showQuitConfirmation();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /******
     *
     * Fetch DATA using web services
     *
     *****/

    /** The preference holding the code this profile is for; Profile_MLS reads the MLS point's. */
    protected String codeKey() {
        return "st_shop_code";
    }

    /** The profile this screen shows. */
    protected SoapObject fetchProfile(String code) {
        return RationCardService.getShopDetails(code);
    }

    public class ShopDataTask extends AsyncTask {

        /**
         * Runs off the main thread through the fetchProfile hook. It writes shopData as well as
         * returning it; the strings argument is not read.
         */
        protected SoapObject fetchShopData(String... strings) {
            shopData = fetchProfile(shopCode);
            return shopData != null ? shopData : null;

        }

        protected void showShopData(SoapObject result) {

            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            try {
                if (result != null) {

                    SoapObject data = null;
                    // Leaves data as the last property, cast to SoapObject; a property of another
                    // type throws ClassCastException, which the catch handles. With no properties
                    // data stays null, message stays empty, and the failure dialog shows an empty
                    // message.
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        data = (SoapObject) result.getProperty(i);
                    }
                    String message = "";
                    if (data != null) {

                        message = data.getProperty("respMessage").toString();
                    }

                    if (message.equalsIgnoreCase("success")) {

                        // The last two properties of data are skipped, and each remaining one must
                        // be a SoapObject. Example: 5 properties give rows 0, 1 and 2. The views
                        // are set on every pass, so the screen ends up showing the values held
                        // after the last row.
                        for (int i = 0; i < data.getPropertyCount() - 2; i++) {
                            SoapObject resdata = (SoapObject) data.getProperty(i);


                            // A property absent from this row leaves the field as set by an
                            // earlier row, or null if none had it.
                            if (resdata.hasProperty("del_name")) {
                                dealName = resdata.getProperty("del_name").toString();
                            }

                            if (resdata.hasProperty("village")) {
                                village = resdata.getProperty("village").toString();
                            }

                            if (resdata.hasProperty("amount")) {
                                amount = resdata.getProperty("amount").toString();
                            }

                            if (resdata.hasProperty("pending")) {
                                pending = resdata.getProperty("pending").toString();
                            }

                            if (resdata.hasProperty("status")) {
                                status = resdata.getProperty("status").toString();
                            }
                            if (resdata.hasProperty("cards")) {
                                cards = resdata.getProperty("cards").toString();
                            }

                            if (resdata.hasProperty("office_name")) {
                                officeName = resdata.getProperty("office_name").toString();
                            }
                            System.out.println("deal name" + dealName);

                            shopIdView = (TextView) findViewById(R.id.text_shop_id);
                            shopIdView.setText(shopCode);

                            dealNameView = (TextView) findViewById(R.id.text_deal_name);
                            dealNameView.setText(dealName);

                            villageView = (TextView) findViewById(R.id.text_village_name);
                            villageView.setText(village);

                            mandalView = (TextView) findViewById(R.id.text_mandal_name);
                            mandalView.setText(officeName);

                            statusView = (TextView) findViewById(R.id.text_status);
                            statusView.setText(status);

                            cardsView = (TextView) findViewById(R.id.text_tot_cards);
                            cardsView.setText(cards);

                            neftBalanceView = (TextView) findViewById(R.id.text_neft_bal);
                            neftBalanceView.setText(amount);

                            pendingView = (TextView) findViewById(R.id.text_pend_truckchits);
                            pendingView.setText(pending);
                        }

                    } else {
                        // The server's message text is shown as is. OK returns to MainTabActivity,
                        // sets result code 1 and finishes this screen.
                        alertBuilder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                MyShopActivity.this.startActivity(i);
                                MyShopActivity.this.setResult(1);
                                MyShopActivity.this.finish();

                            }
                        }).create().show();

                    }

                } else {
                    // Reached when fetchProfile returned null.
                    alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            MyShopActivity.this.startActivity(i);
                            MyShopActivity.this.setResult(1);
                            MyShopActivity.this.finish();

                        }
                    }).create().show();
                }
            } catch (Exception e) {
                // Any exception lands here, for example a bad cast or a missing "respMessage", and
                // shows the timed-out dialog.
                e.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MyShopActivity.this.startActivity(i);
                        MyShopActivity.this.setResult(1);
                        MyShopActivity.this.finish();

                    }
                }).create().show();
            }


        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was called with new String[0].
            return fetchShopData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showShopData((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
            // Replaces the builder created in onCreate, so each run's result dialogs use a fresh
            // builder.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(MyShopActivity.this);
            progressDialog = new ProgressDialog(MyShopActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }
    }
}
