/*
 * Lets a user pick a district, a godown in that district and a stock type, then stores the choice
 * in default shared preferences and opens the stock register screen. On create, a background task
 * fetches the district list from RationCardService. Picking a district runs a second task that
 * fetches godowns for that district's code, so the godown list always depends on the district
 * picked first. Both tasks fill parallel name and code lists in which the name list starts with a
 * "-Select-" entry that the code list lacks, and they share the activity's alert builder, progress
 * dialog and response fields. Submit checks the three spinners in order and writes the godown code
 * and name, the stock type and the district name before moving on.
 */
package godown.nic;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class Godown_Entry_Stock extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * District codes and names from the service, kept in step: names has an extra "-Select-" at
     * index 0, so the name at index i pairs with the code at index i - 1.
     */
    ArrayList<String> districtCodes;
    ArrayList<String> districtNames;
    /**
     * Godown codes and names, rebuilt as new lists on each district pick, with the same one-slot
     * offset as the district lists.
     */
    ArrayList<String> godownCodes;
    ArrayList<String> godownNames;
    /**
     * Screen mode read from the checkstring preference; submit picks its next screen by comparing
     * it with stockregister, ignoring case.
     */
    String pageMode = "";
    int districtPosition = 0;
    int godownPosition = 0;
    String districtText = "";
    String districtLabel = "";
    String godownLabel = "";
    String godownText = "";
    String statusText = "";
    /**
     * Code of the district picked in the spinner, set by onItemSelected and read by GodownLoadTask
     * as its query parameter, so it is set before that task starts.
     */
    private String selectedDistrictCode;
    private String selectedDistrictName;
    /**
     * Target of the submit button, chosen from pageMode just before it is started.
     */
    Intent nextIntent;

    private Spinner stockTypeSpinner,godownSpinner;

    /**
     * Last key and value pair parsed by a load task; each item in the reply overwrites them in
     * turn.
     */
    private String loadedDistrictCode;
    private String loadedDistrictName;
    private String loadedGodownCode;
    private String loadedGodownName;
    /**
     * Godown name and code resolved on submit and written to preferences; selectedGodownLabel is
     * the raw spinner text used to look them up.
     */
    private String selectedGodownName;
    private String selectedGodownCode;
    private String selectedGodownLabel;
    String stockType;


    private AppUtils networkChecker;
    /**
     * Builder for the load tasks' alerts; each task's onPreExecute replaces it, and showAlert
     * shows whichever builder was set last.
     */
    private android.support.v7.app.AlertDialog.Builder alertBuilder;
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


    /* Loading Widget */
    protected ProgressDialog progressDialog;

    private Spinner districtSpinner;
    private Button submitButton;
    /**
     * Raw reply of the most recent service call, shared by both load tasks and set to null when
     * the call throws.
     */
    private SoapObject response;


    /**
     * Asks for confirmation first: Yes sends the user to the device home screen through a MAIN
     * intent with the HOME category, while No only closes the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Confirmation");
        builder1.setIcon(R.drawable.stop_sign);
        builder1.setMessage("Are you sure to quit from this APP?");
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {

        Intent next = new Intent(getBaseContext(), MainTabActivity.class);
        next.addCategory(Intent.CATEGORY_HOME);
        next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(next);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.godown_entry_stock);

        // Initialize Alert Dialog
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        networkChecker =new AppUtils(this);
        alertBuilder.setCancelable(false);

        // Without a network this alert is shown, but the setup below still runs, including the
        // district load; only OK on the alert finishes the screen.
        if (!(networkChecker.isNetworkAvailable())) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection");
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertBuilder.create().show();
        }

        /**Change Color of Status Bar*/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so that flag is added first; both calls need Lollipop or later.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // checkstring may be absent (Back on the tabs clears it): this screen's own mode is the default.
        pageMode = prefs.getString("checkstring", "stockregister");

        // Edits are collected on this editor and applied only when a submit passes every check.
        prefsEditor = prefs.edit();

        // To show the toolbar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Sets the Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Godown");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        ScrollTextView textMatterLeft = (ScrollTextView) findViewById(R.id.scrolltext);
        textMatterLeft.setText("This APP is Designed, Developed by Sample Division,Sample Centre,Sample City");
        textMatterLeft.resetScroll();
        // Load District Data
        DistrictLoadTask districtLoadTask = new DistrictLoadTask();
        // The task's onPostExecute runs on the main thread after onCreate returns, so
        // districtSpinner below is assigned by the time the district adapter is attached.
        districtLoadTask.execute(new String[0]);

        districtSpinner = (Spinner) findViewById(R.id.spin_dist_name);
        districtSpinner.setOnItemSelectedListener(this);

        godownSpinner = (Spinner) findViewById(R.id.spin_godown);
        godownSpinner.setOnItemSelectedListener(this);

        stockTypeSpinner=(Spinner)findViewById(R.id.spin_stock_type);
        stockTypeSpinner.setOnItemSelectedListener(this);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run district, then godown, then stock type; the first spinner still on
                // "-Select-" gets a not-selected dialog and the submit stops there.
                selectedDistrictName = districtSpinner.getSelectedItem().toString().trim();
                if (districtSpinner.getSelectedItem().equals("-Select-")) {
                    DialogUtils.showNotSelectedDialog(Godown_Entry_Stock.this, "District Name");
                } else {
                    selectedGodownLabel = godownSpinner.getSelectedItem().toString().trim();
                    if (godownSpinner.getSelectedItem().equals("-Select-")) {
                        DialogUtils.showNotSelectedDialog(Godown_Entry_Stock.this, "Godown Name");
                    } else {
                        stockType = stockTypeSpinner.getSelectedItem().toString().trim();
                        if (stockTypeSpinner.getSelectedItem().equals("-Select-")) {
                            DialogUtils.showNotSelectedDialog(Godown_Entry_Stock.this, "Stock Type");
                        }
                        else {
                            // indexOf returns the first match, so two godowns sharing a name both
                            // resolve to the first one's code.
                            if (godownNames.contains(selectedGodownLabel)) {
                                // names carry a leading "-Select-" entry, codes do not
                                int indexGodown = godownNames.indexOf(selectedGodownLabel);
                                // Example: names [-Select-, A, B] and codes [01, 02]; picking B
                                // gives indexGodown 2, so the code is godownCodes[1], which is 02.
                                selectedGodownCode = godownCodes.get(indexGodown-1);
                                selectedGodownName = godownNames.get(indexGodown);
                            }
                            // These four keys are stored for the next screen to read; apply
                            // updates the in-memory preferences at once and writes to disk in the
                            // background.
                            prefsEditor.putString("new_god_code", selectedGodownCode);
                            prefsEditor.putString("new_god_name", selectedGodownName);
                            prefsEditor.putString("st_spin_stock_type", stockType);
                            prefsEditor.putString("dist_name", selectedDistrictName);

                            if (pageMode.equalsIgnoreCase("stockregister")) {
                                nextIntent = new Intent(getBaseContext(), StockRegister_Godown.class);
                            }

                            // The clear flags and the finish below mirror onBackPressed, so this
                            // entry screen is not left in the back stack.
                            nextIntent.addCategory(Intent.CATEGORY_HOME);
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            prefsEditor.apply();
                            startActivity(nextIntent);
                            finish();
                        }
                    }
                }

            }
        });

   // Stock types are fixed in code; index 0 is the same "-Select-" string that the submit check
   // compares against.
   List list = new ArrayList();
        list.add("-Select-");
        list.add("PDS");
        list.add("FEST");
        list.add("FB");

        ArrayAdapter dataAdapter3 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stockTypeSpinner.setAdapter(dataAdapter3);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The activity is the listener for all three spinners, so parent tells them apart; stock
        // type picks match neither branch and are read only on submit.
        if (parent == districtSpinner) {
            districtPosition = position;
            // Position 0 is the "-Select-" entry, so it neither resolves a code nor loads godowns.
            if (districtPosition > 0) {
                districtLabel = districtNames.get(districtPosition).toString().trim();
                districtText = districtNames.get(districtPosition).toString().trim();
                Log.i("district===", "" + districtText);
                if (districtNames.contains(districtText)) {
                    // Same one-slot offset as on submit: the district name at index 3 maps to
                    // districtCodes index 2.
                    int index_value = districtNames.indexOf(districtText);
                    System.out.println("index_value====" + index_value);
                    selectedDistrictCode = districtCodes.get(index_value-1);
                    System.out.println("list_dist_code====" + selectedDistrictCode);
                }
                // the selected district code is the parameter for loading the godowns
                GodownLoadTask godownLoadTask = new GodownLoadTask();
                // Each new district pick starts a fresh load that replaces both godown lists and
                // the godown spinner's adapter.
                godownLoadTask.execute(new String[0]);
            }
    }
        // Only records the picked godown's position and text here; the code lookup waits until
        // submit.
        if(parent == godownSpinner) {
        godownPosition = position;
        if (godownPosition > 0) {
            godownLabel = godownNames.get(godownPosition).toString().trim();
            godownText = godownNames.get(godownPosition).toString().trim();
            Log.i("mandal===", "" + godownText);
        }
    }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_home starts the tab screen with request code 0 and returns true; action_quit has
        // no return, so after opening the dialog it falls through to the superclass result.
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(intent, 0);
                return true;
            case R.id.action_quit:
                showQuitDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches districts off the main thread; with the raw AsyncTask type the params arrive as
     * Object[] and are cast to String[], though loadDistricts does not read them.
     */
    public class DistrictLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDistricts((String[]) params);
        }
        @Override
        protected void onPreExecute() {
            // A fresh builder for each load, so a message and button set by an earlier load do not
            // carry over into this load's alert.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Godown_Entry_Stock.this);
            progressDialog = new ProgressDialog(Godown_Entry_Stock.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Rebuilds districtCodes and districtNames from the reply; on a non-success message or a
         * null reply it sets up an alert whose OK returns to MainTabActivity and finishes this
         * screen. Every path returns null.
         */
        protected SoapObject loadDistricts(String... params) {
            SoapObject district_response = null;
            SoapObject livereponse = null;
            SoapObject itemList = null;
            String respMessage="";

            try {
                response = RationCardService.getDistricts();
                // New lists are made once the call returns, so a null or non-success reply leaves
                // names holding only "-Select-" and codes empty.
                districtCodes = new ArrayList<String>();
                districtNames = new ArrayList<String>();
                districtNames.add("-Select-");

                try {
                    if (response != null) {
                        // Keeps only the last top-level property; each earlier one is overwritten
                        // by the next.
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }
                        if (livereponse != null) {
                            // That last property's respMessage decides success, compared ignoring
                            // case; with no last property the message is empty and counts as
                            // failure.
                            respMessage = livereponse.getProperty("respMessage").toString();
                        } else {
                            respMessage = "";
                        }
                        if (respMessage.equalsIgnoreCase("success")) {
                            // Stops two properties short of the end, so itemList becomes
                            // the last property before the final two. For example, with 4
                            // properties the loop visits indices 0 and 1 and keeps index 1. The
                            // trailing two properties are left out of this loop.
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse.getProperty(i);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            for (int i = 0; i < itemList.getPropertyCount(); i++) {
                                // Each item holds its code under key and its display name under
                                // value; both lists grow together, which keeps the one-slot offset
                                // exact.
                                district_response = (SoapObject) itemList.getProperty(i);
                                loadedDistrictCode = district_response.getProperty("key").toString();
                                loadedDistrictName = district_response.getProperty("value").toString();
                                districtCodes.add(loadedDistrictCode);
                                districtNames.add(loadedDistrictName);
                            }
                        } else {
                            // The alert is only set up here on the worker thread; showAlert
                            // creates and shows it on the main thread.
                            alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent inAuth = new Intent(getApplicationContext(), MainTabActivity.class);
                                    inAuth.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(inAuth);
                                    // The result is set before finish, since a result set after
                                    // finishing is not delivered to a caller.
                                    setResult(Activity.RESULT_FIRST_USER);
                                    finish();
                                }
                            });
                            runOnUiThread(showAlert);
                        }
                    } else {
                        alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent inAuth = new Intent(getApplicationContext(), MainTabActivity.class);
                                inAuth.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(inAuth);
                                setResult(Activity.RESULT_FIRST_USER);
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
                response = null;
            }
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            populateDistrictSpinner((SoapObject) result);
        }

        /**
         * result is always null from loadDistricts, so the spinner is built from districtNames,
         * which the background step filled before this runs on the main thread.
         */
        protected void populateDistrictSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Creating adapter for spinner
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(Godown_Entry_Stock.this, R.layout.support_simple_spinner_dropdown_item, districtNames);
            // Drop down layout style - list view with radio button
            districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            districtSpinner.setAdapter(districtAdapter);
        }
    }

    /**
     * Same flow as DistrictLoadTask, but queries godowns for selectedDistrictCode and fills the
     * godown lists and the godown spinner.
     */
    public class GodownLoadTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return loadGodowns((String[]) params);
        }
        @Override
        protected void onPreExecute() {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Godown_Entry_Stock.this);
            progressDialog = new ProgressDialog(Godown_Entry_Stock.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        protected SoapObject loadGodowns(String... params) {
            SoapObject godown_response = null;
            SoapObject livereponse = null;
            SoapObject itemList = null;
            String respMessage;

            try {
                // selectedDistrictCode is read here on the worker thread when the task runs, not
                // captured when the task is created.
                response = RationCardService.getGodowns(selectedDistrictCode);
                godownCodes = new ArrayList<String>();
                godownNames = new ArrayList<String>();
                godownNames.add("-Select-");

                try {
                    if (response != null) {
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }
                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        } else {
                            respMessage = "";
                        }
                        if (respMessage.equalsIgnoreCase("success")) {
                            // As in the district loader, only the property just before the final
                            // two is kept as the item list.
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse.getProperty(i);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            for (int i = 0; i < itemList.getPropertyCount(); i++) {
                                godown_response = (SoapObject) itemList.getProperty(i);
                                // key gives the godown code and value its name; pairs are appended
                                // in reply order, so the spinner shows them in that order after
                                // "-Select-".
                                loadedGodownCode = godown_response.getProperty("key").toString();
                                loadedGodownName = godown_response.getProperty("value").toString();
                                godownCodes.add(loadedGodownCode);
                                godownNames.add(loadedGodownName);
                            }
                        } else {
                            alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent inAuth = new Intent(getApplicationContext(), MainTabActivity.class);
                                    inAuth.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(inAuth);
                                    setResult(Activity.RESULT_FIRST_USER);
                                    finish();
                                }
                            });
                            runOnUiThread(showAlert);
                        }
                    } else {
                        // Same failure path as for districts: OK returns to the tab screen, sets
                        // RESULT_FIRST_USER and finishes this one.
                        alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent inAuth = new Intent(getApplicationContext(), MainTabActivity.class);
                                inAuth.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(inAuth);
                                setResult(Activity.RESULT_FIRST_USER);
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
                response = null;
            }
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            populateGodownSpinner((SoapObject) result);
        }

        protected void populateGodownSpinner(SoapObject result) {
            // Like the district spinner, this ignores result and builds the adapter from
            // godownNames filled in the background step.
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Creating adapter for spinner
            ArrayAdapter<String> godownAdapter = new ArrayAdapter<String>(Godown_Entry_Stock.this, R.layout.support_simple_spinner_dropdown_item, godownNames);
            // Drop down layout style - list view with radio button
            godownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            godownSpinner.setAdapter(godownAdapter);
        }
    }

}
