/*
 * Lets a user pick a district, an MLS point in that district and a commodity from three spinners
 * filled by SOAP calls, then saves the choice to shared preferences and opens MDM_Details_MLS.
 * onCreate starts CommodityLoadTask and DistrictLoadTask. Choosing a district in onItemSelected
 * starts MlsLoadTask with that district's code, which refills the MLS spinner. Each load fetches
 * in doInBackground, fills a pair of parallel lists (codes, and names led by a "-Select-"
 * placeholder) and binds the names to its spinner in onPostExecute. The loads share the response,
 * progressDialog and alertBuilder fields and post failure alerts through showAlert.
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
 * The activity is its own spinner listener, so onItemSelected compares parent with the district
 * and MLS spinner fields to tell which spinner changed.
 */
public  class MLS_Point_Code_MDM extends  AppCompatActivity implements AdapterView.OnItemSelectedListener,Serializable {

    /**
     * Key and value of the entry most recently parsed. Each parse loop overwrites them, so after a
     * load they hold only the last entry. The district and MLS pairs below work the same way.
     */
    private String commodityKey;
    private String commodityValue;
    private String districtKey;
    private String districtValue;
    private String mlsKey;
    private String mlsValue;

    /**
     * Target of the submit button; it is assigned only when checkString equals "mdm".
     */
    Intent nextIntent;
    /**
     * Last SOAP reply. All three load tasks share it and each overwrites it, and a load that
     * throws sets it to null.
     */
    private SoapObject response;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Progress dialog shared by the loads. CommodityLoadTask and MlsLoadTask create a new one in
     * onPreExecute. DistrictLoadTask creates none and dismisses whichever dialog the field holds.
     */
    private ProgressDialog progressDialog;
    AppUtils connectionChecker;
    /**
     * Filled by a load with a failure message and an OK action before showAlert is posted.
     * CommodityLoadTask and MlsLoadTask replace it in onPreExecute, so their alerts start from an
     * empty builder.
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
    Spinner commoditySpinner;
    private Spinner districtSpinner, mlsSpinner;
    /**
     * Mode read from preferences in onCreate. Submit builds the next Intent only when this equals
     * "mdm", ignoring case.
     */
    String checkString="";
    Bundle bundle=new Bundle();

    private String selectedCommodityName="",placeholderText="";
    int unusedCount=0;
    /**
     * Last positions chosen in the district and MLS spinners. Position 0 is the "-Select-"
     * placeholder.
     */
    int districtPosition=0; int mlsPosition=0;
    String districtName="",districtLabel="",firstMlsName="",mandalName="",unusedLabel="";
    /**
     * Parallel lists. Each names list starts with "-Select-" and holds entry i's value at index i
     * + 1, while the codes list holds that entry's key at index i. A name's code is therefore
     * codes.get(names.indexOf(name) - 1).
     */
    ArrayList<String>  commodityCodes, commodityNames, mlsCodes, districtCodes, districtNames, mlsNames;
    /**
     * Codes and names resolved from the spinners and written to preferences on submit. The
     * district code is resolved earlier, when a district is chosen.
     */
    private String selectedCommodityCode;
    private String selectedMlsCode,selectedMlsName;
    private String selectedDistrictCode,selectedDistrictName;

    /**
     * Sends the toolbar's up arrow through the same path as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Opens MainTabActivity with top-clearing flags and finishes this screen, so Back leads to the
     * tab screen.
     */
    @Override
    public void onBackPressed() {

        Intent  intent = new Intent(getBaseContext(), MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks before leaving. Yes starts the home screen (ACTION_MAIN with CATEGORY_HOME), which puts
     * the app in the background without finishing this activity; No only cancels.
     * setCancelable(false) means Back or an outside tap cannot dismiss the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation");
        // set dialog message
        alertDialogBuilder.setIcon(R.drawable.stop_sign);
        alertDialogBuilder
                .setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Sets the theme before super.onCreate so the inflated layout uses it. It then lifts
     * StrictMode's thread checks, reads the mode, starts the commodity and district loads, warns
     * when offline and wires the spinners and the submit button.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {


            setTheme(R.style.AppTheme);
            // permitAll turns off StrictMode's thread-policy checks on this thread, for example
            // those for disk or network access on the main thread.
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.mls_point_code_comm_code_entry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("MLS Point Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView scroll=(ScrollTextView) findViewById(R.id.scrolltext);
        scroll.setText("This APP is Designed, Developed by Sample Team,Sample Agency,Sample Town");
        scroll.resetScroll();
            preferences=PreferenceManager.getDefaultSharedPreferences(this);
        // checkstring may be absent (Back on the tabs clears it): this screen's own mode is the default.
        checkString=preferences.getString("checkstring", "mdm");
            preferencesEditor=preferences.edit();
            alertBuilder=new AlertDialog.Builder(this);
            alertBuilder.setCancelable(false);
            connectionChecker=new AppUtils(this);


        // execute runs onPreExecute immediately on this thread, so CommodityLoadTask's progress
        // dialog and alert builder exist before DistrictLoadTask starts. DistrictLoadTask has no
        // setup of its own and uses those same fields. With AsyncTask's default serial executor,
        // the two background loads run one after the other.
        new MLS_Point_Code_MDM.CommodityLoadTask().execute(new String[0]);
        new MLS_Point_Code_MDM.DistrictLoadTask().execute(new String[0]);


            // setStatusBarColor exists from Lollipop on, and the color shows only when the window
            // draws the system bar backgrounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#0f9efc"));
            }

        connectionChecker = new AppUtils(this);
        // Its own builder: the load tasks started above set up their alerts on the field's.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            // When offline, shows an alert whose OK button finishes this screen. The loads started
            // above are not cancelled by this.
            if(!connectionChecker.isNetworkAvailable()) {
                alertBuilder.setIcon(nic.fps.scm.R.drawable.stop_sign);
                alertBuilder.setTitle("Internet Connection");
                alertBuilder.setMessage("Please Check Your Internet Connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();

            }

            // All three spinners report to this activity's onItemSelected. The district and MLS
            // spinners get their items only when their load tasks finish.
            commoditySpinner=(Spinner) findViewById(R.id.spin_comm_name);
            commoditySpinner.setOnItemSelectedListener(this);
             districtSpinner=(Spinner) findViewById(R.id.spin_dist_name);
            districtSpinner.setOnItemSelectedListener(this);
            mlsSpinner=(Spinner) findViewById(R.id.spin_mls_name);
            mlsSpinner.setOnItemSelectedListener(this);
            Button btnSubmit = (Button) findViewById(R.id.btn_submit);


            // Checks the district, then the MLS point, then the commodity. The first spinner still
            // on "-Select-" shows a not-selected dialog and stops the submit.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedDistrictName=districtSpinner.getSelectedItem().toString().trim();
                    if(districtSpinner.getSelectedItem().equals("-Select-"))
                    {
                        DialogUtils.showNotSelectedDialog(MLS_Point_Code_MDM.this,"District Name");
                    }
                    else {
                        selectedMlsName = mlsSpinner.getSelectedItem().toString().trim();
                        if (mlsSpinner.getSelectedItem().equals("-Select-")) {
                            DialogUtils.showNotSelectedDialog(MLS_Point_Code_MDM.this, "MLS Name");
                        }
                        else {

                            // Maps a name to its code through the one-slot offset caused by the
                            // placeholder. With names ["-Select-", "A", "B"] and codes ["a", "b"],
                            // choosing "B" gives index 2 and codes.get(1), which is "b". indexOf
                            // returns the first match, so duplicate names resolve to the first
                            // one's code.
                            if (mlsNames.contains(selectedMlsName)) {
                                int index_value = mlsNames.indexOf(selectedMlsName);
                                System.out.println("index_value====" + index_value);
                                selectedMlsCode = mlsCodes.get(index_value - 1);
                                System.out.println("new_mls_code====" + selectedMlsCode);
                            }

                            selectedCommodityName = commoditySpinner.getSelectedItem().toString().trim();
                            if (commoditySpinner.getSelectedItem().equals("-Select-")) {
                                DialogUtils.showNotSelectedDialog(MLS_Point_Code_MDM.this, "Commodity Name");
                            }
                            else
                            {
                                // Same offset lookup as for the MLS code, applied to the commodity
                                // lists.
                                if (commodityNames.contains(selectedCommodityName)) {
                                    int index_value = commodityNames.indexOf(selectedCommodityName);
                                    System.out.println("index_value====" + index_value);
                                    selectedCommodityCode = commodityCodes.get(index_value - 1);
                                    System.out.println("list_key====" + selectedCommodityCode);
                                }


                                preferencesEditor.putString("st_spin_comm_name", selectedCommodityCode);
                                preferencesEditor.putString("comm_name", selectedCommodityName);
                                preferencesEditor.putString("new_mls_code", selectedMlsCode);
                                preferencesEditor.putString("dist_name", selectedDistrictName);
                                preferencesEditor.putString("mls_name", selectedMlsName);
                                if (checkString.equalsIgnoreCase("mdm")) {
                                    nextIntent = new Intent(getBaseContext(), MDM_Details_MLS.class);

                                }
                                nextIntent.addCategory(Intent.CATEGORY_HOME);
                                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the activity started on the next line
                                // already sees the stored codes and names.
                                preferencesEditor.apply();
                                startActivity(nextIntent);
                                // Finishing here means this screen is not left beneath the details
                                // screen.
                                finish();

                            }
                        }
                    }
                }
            });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(nic.fps.scm.R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Handles the district and MLS spinners. The commodity spinner is read only at submit.
     * Position 0 is the placeholder and is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent == districtSpinner) {
            districtPosition=position;
            // A real district choice resolves its code with the same offset lookup used on submit.
            // It then starts MlsLoadTask, which reads selectedDistrictCode and replaces the MLS
            // lists and spinner items. Every new district choice starts another load.
            if (districtPosition > 0) {
                districtLabel=districtNames.get(districtPosition).toString().trim();
                districtName = districtNames.get(districtPosition).toString().trim();
                Log.i("district===", "" + districtName);
                if (districtNames.contains(districtName)) {
                    int index_value = districtNames.indexOf(districtName);
                    System.out.println("index_value====" + index_value);
                    selectedDistrictCode = districtCodes.get(index_value - 1);
                    System.out.println("list_dist_code====" + selectedDistrictCode);
                }

                new MlsLoadTask().execute(new String[0]);
            }
        }

        if (parent == mlsSpinner) {
            mlsPosition=position;
            // Only the MLS name is kept here; its code is resolved at submit from mlsNames and
            // mlsCodes.
            if (mlsPosition > 0) {
            firstMlsName=mlsNames.get(mlsPosition).toString().trim();

            mandalName = mlsNames.get(mlsPosition).toString().trim();
            Log.i("mandal===", "" + mandalName);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Home starts MainTabActivity with request code 0 and keeps this screen open; Quit shows the
     * confirmation dialog.
     */
    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            item.getItemId();
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(i, 0);

                return true;
            case R.id.action_quit:
                showQuitDialog();
                // falls through to the default handling

            default:
                return super.onOptionsItemSelected(item);
        }

        }


    /**
     * Loads the commodity list in the background and fills the commodity spinner. Its onPreExecute
     * also creates the progress dialog and alert builder that DistrictLoadTask then uses.
     */
    public class CommodityLoadTask extends AsyncTask {


        /**
         * Returns null. The result lives in commodityCodes and commodityNames, which are rebuilt
         * on each run with "-Select-" as the first name.
         */
        protected SoapObject loadCommodities(String... arg0) {

            try {

                response = RationCardService.getCommodityList();
                commodityCodes=new ArrayList<String>();
                commodityNames=new ArrayList<String>();

                commodityNames.add("-Select-");

                try {



                    if(response!=null){
                        SoapObject livereponse = null;
                        String  respMessage="";
                        // Keeps the last top-level property as the reply body. If there are no
                        // properties, livereponse stays null, respMessage stays "" and the failure
                        // branch runs with an empty message.
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }
                        if(livereponse != null) {
                            respMessage=livereponse.getProperty("respMessage").toString();
                        }
                        if(respMessage.equalsIgnoreCase("success")) {

                            SoapObject itemList = null;
                            // start at property 2
                            for (int j = 2; j < livereponse.getPropertyCount() - 2; j++) {
                                // Leaves itemList on the property at count - 3, searching from
                                // index 2. With 6 properties j runs over 2 and 3, and property 3
                                // is kept. With fewer than 5 properties the loop does not run,
                                // itemList stays null and the next loop throws; the inner catch
                                // logs it and the names list holds only the placeholder.
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }

                            // Each child has a "key" and a "value". Keys go to the codes list and
                            // values to the names list in the same order, which keeps the
                            // offset-by-one pairing.
                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                final SoapObject list = (SoapObject) itemList.getProperty(k);

                                commodityKey = list.getProperty("key").toString();
                                commodityValue = list.getProperty("value").toString();

                                commodityCodes.add(commodityKey);
                               commodityNames.add(commodityValue);

                            }
                            progressDialog.dismiss();
                        } else {
                            // show a message dialog and exit properly.
                            alertBuilder.setMessage(respMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            // The alert is posted to the main thread through showAlert because
                            // this code runs on the background thread. Its OK button returns to
                            // MainTabActivity, sets result 1 and finishes this screen.
                            runOnUiThread(showAlert);
                        }
                    }else {
                        // show a message dialog and exit properly.
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                });
                        runOnUiThread(showAlert);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            catch (Exception e) {
                e.printStackTrace();
                // A call that throws leaves response null, and the lists keep whatever was added
                // before the throw.
                response = null;
            }

            // dismiss progress dialog
            progressDialog.dismiss();


            return null;
        }




        /**
         * Runs from onPostExecute on the main thread. It dismisses the dialog if it is still
         * showing and binds commodityNames, so the spinner shows "-Select-" first and, after a
         * failed load, nothing else.
         */
        protected void populateCommoditySpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(MLS_Point_Code_MDM.this, R.layout.support_simple_spinner_dropdown_item, commodityNames);
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            commoditySpinner.setAdapter(listAdapter);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCommodities((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateCommoditySpinner((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
            // A new builder and progress dialog for each run. The dialog is not cancelable, so the
            // screen stays blocked until a dismiss call.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_MDM.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_MDM.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

    }


    /**
     * Same fetch-and-parse flow as CommodityLoadTask, filling districtCodes and districtNames. It
     * has no setup of its own, so it fills the alert builder and dismisses the progress dialog
     * that the fields hold when it runs.
     */
    public class DistrictLoadTask extends AsyncTask {


        protected SoapObject loadDistricts(String... arg0) {

            try {

                response = RationCardService.getDistricts();
                districtCodes=new ArrayList<String>();
                districtNames=new ArrayList<String>();

                districtNames.add("-Select-");

                try {



                    if(response!=null){
                        SoapObject livereponse = null;
                        String  respMessage="";
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }
                        if(livereponse != null) {
                            respMessage=livereponse.getProperty("respMessage").toString();
                        }
                        if(respMessage.equalsIgnoreCase("success")) {

                            SoapObject itemList = null;
                            // itemList ends as property count - 3. With 5 properties j
                            // runs 0 to 2, and property 2 is used.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }

                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                final SoapObject list = (SoapObject) itemList.getProperty(k);

                                districtKey = list.getProperty("key").toString();
                                districtValue = list.getProperty("value").toString();

                                districtCodes.add(districtKey);
                                districtNames.add(districtValue);

                            }

                        } else {
                            // show a message dialog and exit properly.
                            alertBuilder.setMessage(respMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            runOnUiThread(showAlert);
                        }
                    }else {
                        // show a message dialog and exit properly.
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                });
                        runOnUiThread(showAlert);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            // dismiss progress dialog
            progressDialog.dismiss();


            return null;
        }

        /**
         * After this binding, choosing a district in the spinner starts the MLS load through
         * onItemSelected.
         */
        protected void populateDistrictSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(MLS_Point_Code_MDM.this, R.layout.support_simple_spinner_dropdown_item, districtNames);
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(listAdapter);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDistricts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateDistrictSpinner((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
        }

    }


    /**
     * Loads the MLS points for the district whose code is in selectedDistrictCode when the
     * background work runs, then refills the MLS spinner. A new run starts on each district
     * choice.
     */
    public class MlsLoadTask extends AsyncTask {


        protected SoapObject loadMlsList(String... arg0) {

            try {

                response = RationCardService.getMlsDepots(selectedDistrictCode);
                // New lists on each run, so entries of a previous district are not mixed in. The
                // spinner keeps its old adapter until populateMlsSpinner sets a new one.
                mlsCodes=new ArrayList<String>();
                mlsNames=new ArrayList<String>();

                mlsNames.add("-Select-");

                try {



                    if(response!=null){
                        SoapObject livereponse = null;
                        String  respMessage="";
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }
                        if(livereponse != null) {
                            respMessage=livereponse.getProperty("respMessage").toString();
                        }
                        if(respMessage.equalsIgnoreCase("success")) {

                            SoapObject itemList = null;
                            // Unlike the commodity parse, the search starts at 0, but it still
                            // ends on property count - 3: with 5 properties, property 2 is used.
                            // With fewer than 3 properties itemList stays null, and the next loop
                            // throws into the inner catch.
                            for (int j = 0; j < livereponse.getPropertyCount() - 2; j++) {
                                itemList = (SoapObject) livereponse.getProperty(j);
                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }

                            for (int k = 0; k < itemList.getPropertyCount(); k++) {
                                final SoapObject list = (SoapObject) itemList.getProperty(k);

                                mlsKey = list.getProperty("key").toString();
                                mlsValue = list.getProperty("value").toString();

                                mlsCodes.add(mlsKey);
                                mlsNames.add(mlsValue);

                            }

                        } else {
                            // show a message dialog and exit properly.
                            alertBuilder.setMessage(respMessage)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            setResult(1);
                                            finish();
                                        }
                                    });
                            runOnUiThread(showAlert);
                        }
                    }else {
                        // show a message dialog and exit properly.
                        alertBuilder.setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                });
                        runOnUiThread(showAlert);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            // dismiss progress dialog
            progressDialog.dismiss();


            return null;
        }

        /**
         * Binding the new mlsNames puts the MLS spinner back on "-Select-", so the name read at
         * submit comes from the current district's list.
         */
        protected void populateMlsSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(MLS_Point_Code_MDM.this, R.layout.support_simple_spinner_dropdown_item, mlsNames);
            listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mlsSpinner.setAdapter(listAdapter);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMlsList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateMlsSpinner((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
            // Like CommodityLoadTask, it creates its own builder and dialog and replaces the
            // shared fields. After that, the fields no longer refer to any dialog from an earlier
            // load.
            alertBuilder = new AlertDialog.Builder(MLS_Point_Code_MDM.this);
            progressDialog = new ProgressDialog(MLS_Point_Code_MDM.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

    }


}
