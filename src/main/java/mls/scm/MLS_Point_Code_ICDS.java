/*
 * Lets the user pick a district, an MLS point within that district and a commodity, then saves the
 * choices to the default shared preferences and opens the ICDS detail screen. Three AsyncTask
 * subclasses fill the spinners from RationCardService SOAP calls: commodities and districts when
 * the screen starts, and MLS points each time a real district is chosen, using that district's
 * code. Every names list starts with a "-Select-" placeholder while its matching key list does
 * not, so the name at position i maps to the key at i-1. The tasks share this activity's response
 * field, progress dialog and alert builder, and report a failed or non-success reply through the
 * showAlert runnable.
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

public class MLS_Point_Code_ICDS extends AppCompatActivity implements AdapterView.OnItemSelectedListener, Serializable {

    /**
     * Mode read from preferences in onCreate; submit builds the intent for the detail screen only
     * when this equals "icds", ignoring case.
     */
    String checkString ="";
    Bundle extras = new Bundle();
    AppUtils networkChecker;
    SharedPreferences prefs;
    /**
     * Written by every load task with its own service reply, and set to null when that task's call
     * or list setup throws.
     */
    private SoapObject soapResponse;
    /**
     * Created and shown by the commodity and MLS tasks in onPreExecute; the district task shows
     * none of its own and dismisses whatever dialog this field holds when it finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced by the commodity and MLS tasks before they run, given a message and an OK button on
     * the background thread, and shown later through showAlert on the main thread.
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
     * One editor, taken in onCreate, collects the five submitted values; nothing reaches the
     * preferences until apply() runs on submit.
     */
    SharedPreferences.Editor prefsEditor;
    Intent nextIntent;
    Spinner commoditySpinner;
    private Spinner districtSpinner, mlsSpinner;
    /**
     * Rebuilt by the load tasks on each fetch: every names list holds "-Select-" at index 0 and
     * its codes or keys list has no placeholder, so the two are offset by one.
     */
    ArrayList<String> commodityKeys, commodityNames, districtCodes, districtNames, mlsCodes, mlsNames;
    private String tempCommodityKey, tempCommodityName, tempDistrictCode, tempDistrictName;
    private String tempMlsCode, tempMlsName;
    /**
     * Filled on submit and on district selection; codes and keys are found from the chosen names
     * through the one-place offset of the lists.
     */
    private String selectedCommodityKey, selectedCommodityName = "", selectedDistrictName, selectedDistrictCode, selectedMlsCode, selectedMlsName, mandalName = "";


    /**
     * districtIndex and mlsIndex hold the latest spinner positions from onItemSelected, where
     * position 0 is the "-Select-" placeholder.
     */
    int commodityIndex = 0 , districtIndex = 0 , mlsIndex = 0;
    String districtLabel = "", districtDisplay = "", previousMandalName = "", selectedMandalName = "", mlsLabel = "";

    /**
     * Asks for confirmation before leaving the app; the dialog cannot be dismissed by tapping
     * outside it, so one of the two buttons must be pressed.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLS_Point_Code_ICDS.this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes opens the device home screen; this activity is not finished,
                                // so the app only moves to the background.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                            }

                        })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as the back key, returning to the tab screen.
        onBackPressed();
        return true;

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TOP removes activities above the tab screen, and finish() then closes this screen
        // too, so back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        setTheme(R.style.AppTheme);

        // Permits every operation on the main thread, so disk or network access there is neither
        // reported nor stopped by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mls_point_code_comm_code_entry);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("MLS Point Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ScrollTextView tv = (ScrollTextView) findViewById(R.id.scrolltext);
        tv.setText("This APP is Designed, Developed by Sample Division,Sample Centre,Sample City");
        tv.resetScroll();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // checkstring may be absent (Back on the tabs clears it): this screen's own mode is the default.
        checkString = prefs.getString("checkstring", "icds");
        // Editor used by the submit handler for all values it saves.
        prefsEditor = prefs.edit();
        alertBuilder = new AlertDialog.Builder(MLS_Point_Code_ICDS.this);
        alertBuilder.setCancelable(false);

        networkChecker = new AppUtils(MLS_Point_Code_ICDS.this);
        // execute runs onPreExecute at once on the main thread, so the commodity task's progress
        // dialog and alert builder exist before the district task is started; the district task
        // relies on them, having no setup of its own.
        new CommodityListTask().execute(new String[0]);
        new DistrictListTask().execute(new String[0]);

        // Colouring the status bar needs Lollipop or later; older versions keep the theme's
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        networkChecker = new AppUtils(MLS_Point_Code_ICDS.this);
        // Its own builder: the load tasks started above set up their alerts on the field's.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MLS_Point_Code_ICDS.this);
        // The check runs after both loads were started, so they proceed regardless; pressing OK on
        // this alert closes the screen.
        if (!networkChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }

        // All three spinners report to this activity's onItemSelected, which tells them apart by
        // comparing the parent with each spinner field.
        commoditySpinner = (Spinner) findViewById(R.id.spin_comm_name);
        commoditySpinner.setOnItemSelectedListener(this);
        districtSpinner = (Spinner) findViewById(R.id.spin_dist_name);
        districtSpinner.setOnItemSelectedListener(this);
        mlsSpinner = (Spinner) findViewById(R.id.spin_mls_name);
        mlsSpinner.setOnItemSelectedListener(this);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             // Checks run in a fixed order: district, then MLS
                                             // point, then commodity, and the first one still on
                                             // "-Select-" shows a dialog naming that field and
                                             // stops the submit.
                                             selectedDistrictName = districtSpinner.getSelectedItem().toString().trim();
                                             if (districtSpinner.getSelectedItem().equals("-Select-")) {
                                                 DialogUtils.showNotSelectedDialog(MLS_Point_Code_ICDS.this, "District Name");
                                             } else {
                                                     selectedMlsName = mlsSpinner.getSelectedItem().toString().trim();
                                                     if (mlsSpinner.getSelectedItem().equals("-Select-")) {
                                                         DialogUtils.showNotSelectedDialog(MLS_Point_Code_ICDS.this, "MLS Name");

                                                     } else {
                                                         // The name is looked up in the list the MLS task
                                                         // built; if it is absent, selectedMlsCode keeps
                                                         // whatever value it held before.
                                                         if (mlsNames.contains(selectedMlsName)) {
                                                             int index_value = mlsNames.indexOf(selectedMlsName);
                                                             System.out.println("index_value====" + index_value);
                                                             // Example: with mlsNames ["-Select-", "A", "B"] and
                                                             // mlsCodes ["10", "20"], choosing "B" gives index 2
                                                             // and code mlsCodes.get(1) = "20".
                                                             selectedMlsCode = mlsCodes.get(index_value - 1);
                                                             System.out.println("new_mls_code====" +selectedMlsCode);

                                                         }
                                                         // The MLS code is already resolved here, before the
                                                         // commodity field is validated, so a failed
                                                         // commodity check leaves the code set but unsaved.
                                                         selectedCommodityName = commoditySpinner.getSelectedItem().toString().trim();
                                                         System.out.println("st_comm_name===" + selectedCommodityName);
                                                         if (commoditySpinner.getSelectedItem().equals("-Select-")) {
                                                             DialogUtils.showNotSelectedDialog(MLS_Point_Code_ICDS.this, "Commodity Name");
                                                         } else {
                                                             if (commodityNames.contains(selectedCommodityName)) {
                                                                 int index_value = commodityNames.indexOf(selectedCommodityName);
                                                                 System.out.println("index_value====" + index_value);
                                                                 // Same offset as the MLS lookup: names position 1
                                                                 // maps to commodityKeys position 0.
                                                                 selectedCommodityKey = commodityKeys.get(index_value - 1);
                                                                 System.out.println("list_key====" + selectedCommodityKey);
                                                             }
                                                             // Five values go to the preferences under fixed
                                                             // keys, so the next screen can read the commodity
                                                             // key and name, MLS code and name, and district name
                                                             // from there.
                                                             prefsEditor.putString("st_spin_comm_name", selectedCommodityKey);
                                                             prefsEditor.putString("comm_name", selectedCommodityName);
                                                             prefsEditor.putString("new_mls_code", selectedMlsCode);
                                                             prefsEditor.putString("dist_name", selectedDistrictName);
                                                             prefsEditor.putString("mls_name", selectedMlsName);
                                                     // Only the "icds" mode assigns nextIntent, pointing
                                                     // it at ICDS_Details_MLS.
                                                     if(checkString.equalsIgnoreCase("icds")) {

                                                         nextIntent = new Intent(getBaseContext(),
                                                                 ICDS_Details_MLS.class);
                                                     }
                                                             // These flags clear the activities above the target
                                                             // so back from the detail screen does not lead back
                                                             // through this one; finish() closes this screen as
                                                             // well.
                                                             nextIntent.addCategory(Intent.CATEGORY_HOME);
                                                             nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                             // apply updates the in-memory preferences
                                                             // immediately and writes to disk later, so the
                                                             // values are readable by the time the next screen
                                                             // starts.
                                                             prefsEditor.apply();
                                                             startActivity(nextIntent);
                                                             finish();
                                                         }

                                                     }

                                             }

                                         }

                                     }

        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);

        // Returning the superclass result keeps the inflated action_list items shown in the
        // toolbar.
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The spinner is identified by reference because one listener serves all three spinners.
        if (parent == districtSpinner) {


            districtIndex = position;
            // Position 0 is the placeholder, so picking it neither sets a district code nor
            // reloads the MLS list.
            if(districtIndex>0){
                districtDisplay = districtNames.get(districtIndex).toString().trim();
                districtLabel = districtNames.get(districtIndex).toString().trim();
                Log.i("district===", districtLabel + "");

                if (districtNames.contains(districtLabel)) {
                    // indexOf returns the first match, so with two districts of the same name the
                    // code of the earlier one is used; the index minus one gives its code, as with
                    // the MLS and commodity lists.
                    int index_value = districtNames.indexOf(districtLabel);
                    System.out.println("index_value====" + index_value);
                    selectedDistrictCode = districtCodes.get(index_value - 1);
                    System.out.println("list_dist_code====" + selectedDistrictCode);

                }

                // Every real district choice starts a new MLS fetch for selectedDistrictCode,
                // which replaces mlsNames and mlsCodes and sets a new adapter on the MLS spinner.
                new MlsListTask().execute(new String[0]);

            }
        }

        if (parent == mlsSpinner) {

            mlsIndex = position;
            // Only the chosen name is kept here; the MLS code is looked up later on submit.
            if (mlsIndex > 0) {
                previousMandalName = mlsNames.get(mlsIndex).toString().trim();
                selectedMandalName = mlsNames.get(mlsIndex).toString().trim();
                Log.i("mandal===", selectedMandalName + "");
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (item.getItemId()) {

            // Opens the tab screen with request code 0 and leaves this activity on the back stack.
            case R.id.action_home:
                startActivityForResult(new Intent(getApplicationContext(),
                        MainTabActivity.class), 0);
                return true;

            // The quit case shows the dialog and has no return, so control leaves the switch and
            // the superclass also handles the item.
            case R.id.action_quit:

                showExitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the commodity list: onPreExecute shows the progress dialog, doInBackground calls
     * fetchCommodities on a worker thread, and onPostExecute hands the names to the commodity
     * spinner.
     */
    public class CommodityListTask extends AsyncTask {
        @Override
        protected void onPreExecute() {

            // A fresh builder per run, so the message and button set below belong to this load
            // only.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_ICDS.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_ICDS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }


        /**
         * Returns null in every case; results travel through the commodityKeys and commodityNames
         * fields, and failures through the showAlert dialog.
         */
        protected SoapObject fetchCommodities(String... params) {
            try {
                // Blocking SOAP call, made on the worker thread of the task.
                soapResponse = RationCardService.getCommodityList();

                // The lists are created after the call, so if it throws they keep their previous
                // contents, which is null on the first load.
                commodityKeys = new ArrayList<String>();
                commodityNames = new ArrayList<String>();
                commodityNames.add("-Select-");

                try {
                    if (soapResponse != null) {
                        SoapObject livereponse = null;
                        // Only the last top-level property survives the loop; it is the element
                        // holding respMessage and the item data.
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }
                        String respMsg = "";
                        if (livereponse != null) {
                            respMsg = livereponse.getProperty("respMessage").toString();
                        }
                        // Any reply other than "success" (ignoring case) goes to the alert branch
                        // with the server's message as its text.
                        if (respMsg.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // The loop keeps the property at index count-4; for example with 5
                            // properties j runs only over 1 and itemList is property 1, and with 3
                            // or fewer the loop does not run at all.
                            for (int j = 1; j < livereponse.getPropertyCount() - 3; j++) {
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // If no property was taken above, itemList is still null here.
                            // The resulting exception is caught below and the list keeps only
                            // "-Select-".
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                // Each child carries a "key" and a "value"; keys and names are
                                // appended in the same order, keeping the one-place offset created
                                // by the placeholder.
                                SoapObject liveComm             = (SoapObject) itemList.getProperty(k);
                                tempCommodityKey                = liveComm.getProperty("key").toString();
                                tempCommodityName               = liveComm.getProperty("value").toString();
                                commodityKeys.add(tempCommodityKey);
                                commodityNames.add(tempCommodityName);
                            }
                        } else {
                            // OK on this alert returns to the tab screen with result code 1 and
                            // closes this screen.
                            alertBuilder.setMessage(respMsg)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(i);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            // The dialog must be created on the main thread, so the prepared
                            // builder is shown through showAlert via runOnUiThread.
                            runOnUiThread(showAlert);

                        }
                    } else {
                        // A null reply from the service is reported as a network error, with the
                        // same OK behaviour as a failed response.
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                );
                        runOnUiThread(showAlert);
                    }

                } catch (Exception ae) {
                    // Parse failures such as a missing property or a failed cast end here, leaving
                    // the lists with whatever entries were added before the error.
                    ae.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Marks the whole fetch as failed in the shared response field when the service
                // call or list creation throws.
                soapResponse = null;
            }
            // Dismissed from the worker thread; populateCommoditySpinner dismisses again only if
            // the dialog is still showing.
            progressDialog.dismiss();

            return null;
        }

        /**
         * Runs on the main thread through onPostExecute; the result argument is always null from
         * fetchCommodities and is not used for the list.
         */
        protected void populateCommoditySpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

                // The adapter wraps the list object built by this fetch, so the spinner shows
                // exactly the names gathered, placeholder first.
                final ArrayAdapter<String> ds_adapter = new ArrayAdapter<>(
                        MLS_Point_Code_ICDS.this, R.layout.support_simple_spinner_dropdown_item, commodityNames);

                ds_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                commoditySpinner.setAdapter(ds_adapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute is given a String[] itself, which becomes the params
            // array.
            return fetchCommodities((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {
            populateCommoditySpinner((SoapObject) result);
        }
    }

    /**
     * Loads the district list into the district spinner, following the same fetch, parse and alert
     * steps as the commodity task but reading a different item property.
     */
    public class DistrictListTask extends AsyncTask {
        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns null; the result is the pair of lists districtCodes and districtNames used by
         * onItemSelected.
         */
        protected SoapObject fetchDistricts(String... params) {
            try {
                soapResponse = RationCardService.getDistricts();

                districtCodes = new ArrayList<String>();
                districtNames = new ArrayList<String>();
                districtNames.add("-Select-");

                try {
                    if (soapResponse != null) {
                        SoapObject livereponse = null;
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }
                        String respMsg = "";
                        if (livereponse != null) {
                            respMsg = livereponse.getProperty("respMessage").toString();
                        }
                        if (respMsg.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // Here the loop starts at 0 and stops before count-2, so itemList is
                            // property count-3; for example with 5 properties it is property 2.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                SoapObject liveComm             = (SoapObject) itemList.getProperty(k);
                                tempDistrictCode               = liveComm.getProperty("key").toString();
                                tempDistrictName              = liveComm.getProperty("value").toString();
                                districtCodes.add(tempDistrictCode);
                                districtNames.add(tempDistrictName);
                            }
                        } else {
                            alertBuilder.setMessage(respMsg)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(i);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            runOnUiThread(showAlert);

                        }
                    } else {
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                );
                        runOnUiThread(showAlert);
                    }

                } catch (Exception ae) {
                    ae.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                soapResponse = null;
            }
            // This dismisses whatever dialog the shared field holds, which at startup is the one
            // the commodity task showed.
            progressDialog.dismiss();

            return null;
        }

        /**
         * Gives the district spinner a fresh adapter; picking a real entry then triggers the MLS
         * load in onItemSelected.
         */
        protected void populateDistrictSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            final ArrayAdapter<String> ds_adapter = new ArrayAdapter<>(
                    MLS_Point_Code_ICDS.this, R.layout.support_simple_spinner_dropdown_item, districtNames);

            ds_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(ds_adapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDistricts((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {
            populateDistrictSpinner((SoapObject) result);
        }
    }

    /**
     * Loads the MLS points of the selected district; onItemSelected starts it anew for each real
     * district choice, and each run replaces the MLS lists and spinner adapter.
     */
    public class MlsListTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // A new builder and progress dialog per run, so a reload for another district does not
            // reuse the previous run's message or dialog.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_ICDS.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_ICDS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }


        protected SoapObject fetchMlsList(String... params) {
            try {
                // Uses the district code set in onItemSelected just before this task was started.
                soapResponse = RationCardService.getMlsDepots(selectedDistrictCode);

                mlsCodes = new ArrayList<String>();
                mlsNames = new ArrayList<String>();

                mlsNames.add("-Select-");

                try {
                    if (soapResponse != null) {

                        SoapObject livereponse = null;
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            livereponse = (SoapObject) soapResponse.getProperty(i);
                        }
                        String respMsg = "";
                        if (livereponse != null) {
                            respMsg = livereponse.getProperty("respMessage").toString();
                        }
                        if (respMsg.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // As for districts, itemList ends as property count-3 of the last
                            // top-level element.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                SoapObject liveComm             = (SoapObject) itemList.getProperty(k);
                                tempMlsCode                = liveComm.getProperty("key").toString();
                                tempMlsName              = liveComm.getProperty("value").toString();
                                mlsCodes.add(tempMlsCode);
                                mlsNames.add(tempMlsName);
                            }
                        } else {
                            alertBuilder.setMessage(respMsg)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(i);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            runOnUiThread(showAlert);


                        }
                    } else {
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(getBaseContext(), MainTabActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(i);
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                );
                        runOnUiThread(showAlert);
                    }

                } catch (Exception ae) {
                    ae.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                soapResponse = null;
            }
            // Dismissed on the worker thread; populateMlsSpinner checks isShowing before
            // dismissing again.
            progressDialog.dismiss();

            return null;
        }

        /**
         * Runs on the main thread after fetchMlsList; the null result is ignored and the freshly
         * built mlsNames list feeds the spinner.
         */
        protected void populateMlsSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Wrapping the new list means the spinner no longer shows points of a previously
            // chosen district.
            final ArrayAdapter<String> fp_adapter = new ArrayAdapter<>(
                    MLS_Point_Code_ICDS.this, R.layout.support_simple_spinner_dropdown_item, mlsNames);

            fp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mlsSpinner.setAdapter(fp_adapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMlsList((String[]) params);

        }

        @Override
        protected void onPostExecute(Object result) {
            populateMlsSpinner((SoapObject) result);
        }
    }

}
