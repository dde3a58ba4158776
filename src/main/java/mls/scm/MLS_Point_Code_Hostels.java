/*
 * Runs a screen where the user picks a district, an MLS point within that district and a
 * commodity, then goes on to Welfare_Hostels_MLS in the welfarehostels mode, with the chosen codes
 * saved in the default shared preferences. Three AsyncTasks fetch key/value lists through
 * RationCardService. Commodities and districts are requested from onCreate. MLS points are
 * requested each time a real district is chosen, using the code that onItemSelected stores in
 * districtCode. Each task fills a name list with a "-Select-" placeholder at index 0 and a key
 * list without it, so the name at position i maps to the key at i - 1. The tasks share the
 * soapResponse, progressDialog and alertBuilder fields.
 */
package mls.scm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.io.Serializable;
import java.util.ArrayList;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

/**
 * One instance is the item-selected listener for all three spinners, and onItemSelected tells them
 * apart by comparing the parent view.
 */
public class MLS_Point_Code_Hostels extends AppCompatActivity implements AdapterView.OnItemSelectedListener, Serializable {

    AppUtils appUtils;
    /**
     * Replaced by the onPreExecute of the commodity and MLS tasks, then filled in on a background
     * thread when a load fails; the district task has no onPreExecute and configures whatever
     * builder the field holds at that moment.
     */
    AlertDialog.Builder alertBuilder;
    /**
     * Shows the alert that a load task set up: a dialog is made on the main thread only, and not
     * on a screen destroyed meanwhile (rotated or closed), which has no window for it.
     */
    private final Runnable showAlert = new Runnable() {
        public void run() {
            if (!isDestroyed()) {
                alertBuilder.create().show();
            }
        }
    };
    /**
     * Default shared preferences; the mode is read from here, and the chosen codes are written
     * back through prefsEditor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Assigned only in the welfarehostels branch of the submit handler; it is a field, so a value
     * from an earlier submit stays until it is replaced.
     */
    Intent nextIntent;
    Spinner commoditySpinner;
    private Spinner mandalSpinner, districtSpinner;
    /**
     * Mode read from the "checkstring" preference; only "welfarehostels", compared ignoring case,
     * picks a next screen on submit.
     */
    String appCheckString = "";
    Bundle bundle = new Bundle();
    private String selectedMls, selectedDistrict, mlsCode, districtCode, districtKey, mandalKey, commodityKey, mandalValue,
            districtValue, commodityValue, commodityCode;
    /**
     * Shared by all three load tasks, and each one overwrites it with its own response; it is set
     * to null when a call throws.
     */
    private SoapObject soapResponse;
    /**
     * Each task that shows a progress dialog replaces this field, so a dismiss call acts on the
     * dialog that was set up most recently.
     */
    private ProgressDialog progressDialog;
    private String selectedCommodity = "";
    private String spareText = "";
    int spareIndex = 0, districtIndex = 0, mlsIndex = 0;
    String districtLabel = "", districtText = "", firstMlsName = "", mlsName = "", spareLabel = "";

    /**
     * Display names with "-Select-" at index 0; commodityKeys holds the matching key for the name
     * at index i at index i - 1.
     */
    ArrayList<String> commodityNames;
    ArrayList<String> districtNames;
    /**
     * Key lists carry no placeholder, so they are one entry shorter than their name lists.
     */
    ArrayList<String> commodityKeys;
    ArrayList<String> districtKeys;
    /**
     * Rebuilt by MandalLoadTask for each district chosen; with mlsNames it turns the chosen MLS
     * name into the code saved as "new_mls_code".
     */
    ArrayList<String> mlsCodes;
    ArrayList<String> mlsNames;

    /**
     * Maps the toolbar Up arrow to the same path as the Back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Back does not return to the previous screen: it opens MainTabActivity with the home category
     * and the clear flags, and finish() drops this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), MainTabActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Builds the toolbar and the three spinners, and starts the commodity and district loads
     * before the network check, so those loads run even when the no-network alert is shown.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        // Relaxes the main-thread policy so disk and network calls made on the UI thread are not
        // flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mls_point_code_comm_code_entry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("MLS Point Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Scrolling TextView
        ScrollTextView scrollText = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollText.setText("This APP is Designed, Developed by Example Team,Example Org,Example City");
        scrollText.resetScroll();
        // Must be read before the submit handler runs, because both the mode and the editor come
        // from here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // checkstring may be absent (Back on the tabs clears it): this screen's own mode is the default.
        this.appCheckString = prefs.getString("checkstring", "welfarehostels");
        prefsEditor = prefs.edit();
        // Not cancelable, so a load alert can be closed only through its OK button, which leaves
        // the screen.
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        appUtils = new AppUtils(this);
        // AsyncTask.execute() queues tasks on one shared serial executor, so the district request
        // starts only after the commodity request has finished its background work.
        new CommodityLoadTask().execute();
        new DistrictLoadTask().execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // This Flag says that the system UI. That is for status bar must be
            // drawn by us so we can modify the color of status bar easily.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //Finally set color
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        appUtils = new AppUtils(this);
        // Its own builder: the load tasks started above set up their alerts on the field's.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // When there is no network, the OK button only finishes this screen; the loads started
        // above are not stopped.
        boolean result = appUtils.isNetworkAvailable();
        if (result == false) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle(
                    "Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection")
                    .setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create().show();
        }
        // Commodity spinner
        commoditySpinner = (Spinner) findViewById(R.id.spin_comm_name);
        // All three spinners report to onItemSelected; only the district and MLS selections are
        // handled there, and the commodity is read at submit time.
        commoditySpinner.setOnItemSelectedListener(this);
        // District spinner
        districtSpinner = (Spinner) findViewById(R.id.spin_dist_name);
        districtSpinner.setOnItemSelectedListener(this);
        // MLS point spinner
        mandalSpinner = (Spinner) findViewById(R.id.spin_mls_name);
        mandalSpinner.setOnItemSelectedListener(this);
        Button submit = (Button) findViewById(R.id.btn_submit);
        // Checks the spinners in order (district, MLS point, commodity) and stops at the first one
        // still on "-Select-" by showing a not-selected dialog for it.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getSelectedItem() returns the adapter's String, so equals("-Select-") compares
                // against the placeholder that every name list holds at index 0.
                selectedDistrict = districtSpinner.getSelectedItem().toString().trim();
                if (districtSpinner.getSelectedItem().equals("-Select-")) {
                    DialogUtils.showNotSelectedDialog(MLS_Point_Code_Hostels.this, "District Name");
                } else {
                    selectedMls = mandalSpinner.getSelectedItem().toString().trim();
                    if (mandalSpinner.getSelectedItem().equals("-Select-")) {
                        DialogUtils.showNotSelectedDialog(MLS_Point_Code_Hostels.this, "MLS Name");
                    } else {
                        // Name index minus one gives the code: with mlsNames ["-Select-","A","B"]
                        // and mlsCodes ["k1","k2"], choosing "B" gives index 2 and code "k2". A
                        // repeated name resolves to its first occurrence. If the name is missing,
                        // mlsCode keeps its earlier value.
                        if (mlsNames.contains(selectedMls)) {
                            int index_value = mlsNames.indexOf(selectedMls);
                            System.out.println("index_value====" + index_value);
                            mlsCode = mlsCodes.get(index_value - 1);
                            System.out.println("new_mls_code====" + mlsCode);
                        }
                        // MLS POINT CODE
                        prefsEditor.putString("new_mls_code", mlsCode);
                        // The "new_mls_code" put above stays pending in the shared editor even if
                        // this check fails; it is written only when apply() runs.
                        selectedCommodity = commoditySpinner.getSelectedItem().toString().trim();
                        if (commoditySpinner.getSelectedItem().equals("-Select-")) {
                            DialogUtils.showNotSelectedDialog(MLS_Point_Code_Hostels.this, "Commodity Name");
                        } else {
                            // Same index-minus-one mapping as for the MLS point: a commodity at
                            // position 1 in commodityNames takes commodityKeys.get(0).
                            if (commodityNames.contains(selectedCommodity)) {
                                int index_value = commodityNames.indexOf(selectedCommodity);
                                System.out.println("index_value====" + index_value);
                                commodityCode = commodityKeys.get(index_value - 1);
                                System.out.println("list_key====" + commodityCode);
                            }
                            prefsEditor.putString("st_spin_comm_name", commodityCode);
                            // Only the welfarehostels mode assigns a target; the default given
                            // when reading "checkstring" makes that the usual case.
                            if (appCheckString.equalsIgnoreCase("welfarehostels")) {
                                nextIntent = new Intent(getBaseContext(), Welfare_Hostels_MLS.class);
                            }
                            nextIntent.addCategory(Intent.CATEGORY_HOME);
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Writes both codes asynchronously before the next screen starts, so
                            // that screen can read them from the same preferences.
                            prefsEditor.apply();
                            // finish() after starting the next screen removes this one, so Back
                            // from there does not return here.
                            startActivity(nextIntent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * "Yes" sends a HOME intent, which brings up the launcher without finishing this screen; "No"
     * only closes the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Confirmation");
        dialog.setIcon(R.drawable.stop_sign);
        dialog.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, go to
                                // the home screen
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        // Menu items are handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reacts to the district and MLS spinners; position 0 is the "-Select-" placeholder, including
     * the selection a newly set adapter reports, and it is skipped.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == districtSpinner) {
            districtIndex = position;
            // Only a real district starts the MLS load, so the placeholder never sends a request
            // with a stale or null district code.
            if (districtIndex > 0) {
                districtText = districtNames.get(districtIndex).toString().trim();
                districtLabel = districtNames.get(districtIndex).toString().trim();
                Log.i("district===", districtLabel + "");
                // District List Name to Code
                if (districtNames.contains(districtLabel)) {
                    // Position 3 in districtNames maps to districtKeys.get(2), because the key
                    // list has no placeholder.
                    int index_value = districtNames.indexOf(districtLabel);
                    System.out.println("index_value====" + index_value);
                    districtCode = districtKeys.get(index_value - 1);
                    System.out.println("list_dist_code====" + districtCode);
                }
                // Started after districtCode is set, because MandalLoadTask reads that field for
                // its request; each new district choice rebuilds the MLS lists and resets the MLS
                // spinner's adapter.
                new MandalLoadTask().execute();
            }
        }
        if (parent == mandalSpinner) {
            mlsIndex = position;
            // Only records the chosen name; the code is looked up again at submit time from
            // mlsNames and mlsCodes.
            if (mlsIndex > 0) {
                firstMlsName = mlsNames.get(mlsIndex).toString().trim();
                mlsName = mlsNames.get(mlsIndex).toString().trim();
                Log.i("mandal===", mlsName + "");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Home opens MainTabActivity for a result, with request code 0, and returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case R.id.action_home:
                startActivityForResult(
                        new Intent(getApplicationContext(), MainTabActivity.class),
                        0);
                return true;
            // Has no return of its own: after showing the dialog it falls through to default,
            // which returns the superclass result.
            case R.id.action_quit:
                showQuitDialog();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the commodity list: it shows a progress dialog, fetches and parses on a background
     * thread, and fills the commodity spinner afterwards.
     */
    public class CommodityLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // A fresh builder per load, so the message and button set by this task do not mix with
            // those of an earlier load.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_Hostels.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_Hostels.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Parses the reply: the last top-level property holds "respMessage". On "success", the
         * property at index count - 5 holds the list of key/value items. Otherwise an alert is
         * prepared here and posted to the UI thread.
         */
        @Override
        protected Object doInBackground(Object[] arg0) {
            try {
                // Runs on the background thread; the lists are created only after this call
                // returns, so a call that throws leaves the lists from before.
                soapResponse = RationCardService.getCommodityList();
                commodityKeys = new ArrayList<String>();
                commodityNames = new ArrayList<String>();
                // Index 0 is the placeholder that the submit checks and the index-minus-one
                // lookups depend on.
                commodityNames.add("-Select-");
                try {
                    if (soapResponse != null) {
                        SoapObject livereponse = null;
                        // Keeps only the last property; earlier ones are overwritten on each pass.
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }
                        String respMessage = "";
                        // With no properties, respMessage stays "" and the failure alert is built
                        // with an empty message.
                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        }
                        if (respMessage.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // Stops four short of the count, so itemList ends at index count - 5:
                            // with 7 properties it reads indexes 0, 1 and 2 and keeps 2. With 4 or
                            // fewer it stays null, the next loop throws, and the inner catch
                            // leaves only "-Select-".
                            for (int j = 0; j < livereponse.getPropertyCount() - 4; j++) {
                                itemList = (SoapObject) livereponse
                                        .getProperty(j);
                                System.out.println("livereponse.getPropertyCount()"
                                        + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // Each item is a SoapObject with "key" and "value"; the keys go to
                            // commodityKeys and the names to commodityNames, in matching order.
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                SoapObject pd = (SoapObject) itemList.getProperty(k);
                                commodityKey = pd.getProperty("key").toString();
                                commodityValue = pd.getProperty("value").toString();
                                commodityKeys.add(commodityKey);
                                commodityNames.add(commodityValue);
                            }
                        } else {
                            // Built off the UI thread but shown on it through showAlert; its OK
                            // button opens MainTabActivity, sets result 1 and finishes this
                            // screen.
                            alertBuilder
                                    .setMessage(respMessage)
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent i = new Intent(
                                                            getBaseContext(), MainTabActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    setResult(1);
                                                    finish();
                                                }
                                            });
                            // Dialogs must be shown on the main thread, so only the alert's setup
                            // happens here.
                            runOnUiThread(showAlert);
                        }
                    } else {
                        // A null response from the service is reported as a network error, with
                        // the same OK path back to MainTabActivity.
                        alertBuilder
                                .setMessage("Network Error. Please try later.")
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Intent i = new Intent(
                                                        getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        });
                        runOnUiThread(showAlert);
                    }
                } catch (Exception e) {
                    // A parse error is only printed; the spinner is still filled in onPostExecute
                    // with whatever the lists hold.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // An exception from the service call or list setup lands here, and soapResponse is
                // cleared.
                e.printStackTrace();
                soapResponse = null;
            }
            // Also dismissed in the populate step if it is still showing.
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns null, so the cast passes null and the spinner is built
            // from commodityNames instead.
            populateCommoditySpinner((SoapObject) result);
        }

        /**
         * Runs on the UI thread from onPostExecute; it binds commodityNames to the commodity
         * spinner with the dropdown layout.
         */
        protected void populateCommoditySpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The adapter holds the list object itself, so the names must be complete before this
            // runs.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    MLS_Point_Code_Hostels.this, R.layout.support_simple_spinner_dropdown_item,
                    commodityNames);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            commoditySpinner.setAdapter(spinnerArrayAdapter);
        }
    }

    /**
     * Loads the district list the same way as CommodityLoadTask, but with no dialog of its own; it
     * uses the shared progressDialog and alertBuilder fields as they stand.
     */
    public class DistrictLoadTask extends AsyncTask {

        /**
         * Left empty, so neither a progress dialog nor a fresh alert builder is created for this
         * load.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            try {
                // Fills districtKeys and districtNames; onItemSelected later maps a district name
                // to its key with the index-minus-one rule.
                soapResponse = RationCardService.getDistricts();
                districtKeys = new ArrayList<String>();
                districtNames = new ArrayList<String>();
                districtNames.add("-Select-");
                try {
                    if (soapResponse != null) {
                        SoapObject livereponse = null;
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }
                        String respMessage = "";
                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        }
                        if (respMessage.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // Stops two short, so the item list is taken from index count - 3:
                            // with 4 properties it reads indexes 0 and 1 and keeps 1.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse
                                        .getProperty(j);
                                System.out.println("livereponse.getPropertyCount()"
                                        + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // Keys and names are added in pairs, so districtKeys.get(i - 1) is the
                            // key for districtNames.get(i).
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                SoapObject pd = (SoapObject) itemList.getProperty(k);
                                districtKey = pd.getProperty("key").toString();
                                districtValue = pd.getProperty("value").toString();
                                districtKeys.add(districtKey);
                                districtNames.add(districtValue);
                            }
                        } else {
                            // Same failure path as the commodity load: the message is set here,
                            // and OK returns to MainTabActivity with result 1.
                            alertBuilder
                                    .setMessage(respMessage)
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent i = new Intent(
                                                            getBaseContext(), MainTabActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    setResult(1);
                                                    finish();
                                                }
                                            });
                            runOnUiThread(showAlert);
                        }
                    } else {
                        alertBuilder
                                .setMessage("Network Error. Please try later.")
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Intent i = new Intent(
                                                        getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        });
                        runOnUiThread(showAlert);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                soapResponse = null;
            }
            // Dismisses the dialog that the shared field holds, which this task did not create.
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null; the spinner is filled from districtNames.
            populateDistrictSpinner((SoapObject) result);
        }

        /**
         * Setting the adapter makes the spinner report position 0, which onItemSelected skips, so
         * no MLS load starts until a real district is picked.
         */
        protected void populateDistrictSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    MLS_Point_Code_Hostels.this, R.layout.support_simple_spinner_dropdown_item,
                    districtNames);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(spinnerArrayAdapter);
        }
    }

    /**
     * Loads the MLS points of the chosen district; it is started from onItemSelected each time a
     * real district is selected.
     */
    public class MandalLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // A fresh builder and progress dialog for each district choice, stored in the shared
            // fields.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_Hostels.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_Hostels.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            try {
                // Reads districtCode, which onItemSelected sets just before starting this task.
                soapResponse = RationCardService.getMlsDepots(districtCode);
                mlsCodes = new ArrayList<String>();
                mlsNames = new ArrayList<String>();
                mlsNames.add("-Select-");
                try {
                    if (soapResponse != null) {
                        SoapObject livereponse = null;
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }

                        String respMessage = "";
                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        }
                        if (respMessage.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // Uses the same count - 3 position as the district reply for the item
                            // list.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse
                                        .getProperty(j);
                                System.out.println("livereponse.getPropertyCount()"
                                        + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // Codes and names are added in pairs; the submit handler maps an MLS
                            // name at position i to mlsCodes.get(i - 1).
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                SoapObject pd = (SoapObject) itemList.getProperty(k);
                                mandalKey = pd.getProperty("key").toString();
                                mandalValue = pd.getProperty("value").toString();
                                mlsCodes.add(mandalKey);
                                mlsNames.add(mandalValue);
                            }
                        } else {
                            alertBuilder
                                    .setMessage(respMessage)
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent i = new Intent(
                                                            getBaseContext(), MainTabActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    setResult(1);
                                                    finish();
                                                }
                                            });
                            runOnUiThread(showAlert);
                        }
                    } else {
                        alertBuilder
                                .setMessage("Network Error. Please try later.")
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Intent i = new Intent(
                                                        getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        });
                        runOnUiThread(showAlert);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                soapResponse = null;
            }
            // Dismisses the progress dialog that this task's onPreExecute stored in the shared
            // field.
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns null, so the spinner is built from mlsNames.
            populateMandalSpinner((SoapObject) result);
        }

        /**
         * Replaces the MLS spinner's adapter with the new district's list, which resets the
         * selection to the "-Select-" placeholder.
         */
        protected void populateMandalSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    MLS_Point_Code_Hostels.this, R.layout.support_simple_spinner_dropdown_item,
                    mlsNames);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mandalSpinner.setAdapter(spinnerArrayAdapter);
        }
    }
}
