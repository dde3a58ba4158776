/*
 * Lets the user pick a district, then a depot in that district, then a stock type, and opens the
 * matching stock screen. On create, a background task fetches the district list from the ration
 * card web service and fills the first spinner. Choosing a district stores its key in districtCode
 * and starts a second task that fetches that district's depots into the second spinner. Both tasks
 * share soapResponse, the progress dialog and the dialog builder, and report failures through
 * showAlert. Submit checks that every spinner is past its "-Select-" placeholder, saves the
 * choices to the default shared preferences and starts the next screen on a cleared task.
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
 * Serves as the selection listener for all three spinners; onItemSelected tells them apart by
 * comparing the AdapterView reference.
 */
public class MLS_Code_Entry_Stock_Reg extends AppCompatActivity implements AdapterView.OnItemSelectedListener, Serializable{
    private Spinner districtSpinner, mlsSpinner,stockTypeSpinner;
    AppUtils networkChecker;
    /**
     * Holds the raw reply of whichever load task ran last; it is read only inside that task's
     * doInBackground.
     */
    private SoapObject soapResponse;
    /**
     * Replaced by each load task in onPreExecute, so it always refers to the dialog of the most
     * recent task.
     */
    private ProgressDialog progressDialog;
    /**
     * Recreated by each load task before it runs, so a failure message and its OK button never
     * carry over from an earlier fetch; showAlert shows whatever this holds at the time it runs.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Shows the alert that a load task set up: a dialog is made on the main thread only, and not
     * on a screen destroyed meanwhile (rotated or closed), which has no window for it.
     */
    private final Runnable showAlert = new Runnable() {
        public void run() {
            if (!isDestroyed()) {
                dialogBuilder.create().show();
            }
        }
    };
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    /**
     * Key and value lists are parallel but offset by one: values start with "-Select-" and keys do
     * not. For values ["-Select-","A","B"] and keys ["k1","k2"], "B" sits at index 2 and pairs
     * with key index 1, "k2".
     */
    ArrayList<String> districtKeys;
    ArrayList<String> districtValues;
    ArrayList<String> mlsKeys;
    ArrayList<String> mlsValues;
    private String districtKey;
    private String districtValue;
    private String mlsKey;
    private String mlsValue;
    Intent nextIntent;
    /**
     * Read from preferences in onCreate; submit builds nextIntent only when this equals
     * "stockregister", ignoring case.
     */
    String checkString = "";
    private String districtName;
    private String mlsName;
    private String stockType;
    private String districtCode;
    private String mlsCode;
    Bundle savedBundle = new Bundle();

    /**
     * Spinner positions from the last selection event; 0 is the "-Select-" placeholder.
     */
    int selectedDistrictIndex = 0;
    int selectedMlsIndex = 0;

    String selectedDistrictText = "";
    String selectedDistrictLabel = "";
    String selectedMlsLabel = "";
    String selectedMlsText = "";
    String unusedText = "";

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar Up arrow through the same path as the Back key, so both return to the
        // tab screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen: it starts the main tab screen with clear-top and
        // clear-task flags, then finishes this one so it is not left in the back stack.
        Intent backIntent = new Intent(getBaseContext(), MainTabActivity.class);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backIntent);
        this.finish();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        // A permit-all thread policy stops StrictMode from flagging disk or network work done on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mls_code_entry_stock_reg);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(
                "MLS Point");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView message = (ScrollTextView) findViewById(R.id.scrolltext);
        message.setText("This APP is Designed, Developed by Sample Team, Demo Agency, Sample City");
        message.resetScroll();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // checkstring may be absent (Back on the tabs clears it): this screen's own mode is the default.
        checkString = prefs.getString("checkstring", "stockregister");
        prefEditor = prefs.edit();
        // Cancelable is switched off on this builder, but the next assignment below and each load
        // task replace the builder, so the setting does not reach later dialogs.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        networkChecker = new AppUtils(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        networkChecker = new AppUtils(this);
        dialogBuilder = new AlertDialog.Builder(this);
        // When there is no network, a dialog is shown whose OK button closes this screen. The
        // district fetch below is still started either way.
        if (!networkChecker.isNetworkAvailable()) {
            dialogBuilder.setIcon(R.drawable.stop_sign);
            dialogBuilder.setTitle("Internet Connection");
            dialogBuilder.setMessage("Please Check Your Internet Connection")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    finish();
                                }
                            }).create().show();
        }
        // Started before the spinners are looked up. onPostExecute runs on the main thread only
        // after onCreate has returned, so districtSpinner is assigned by the time the adapter is
        // set.
        new DistrictLoadTask().execute();
        districtSpinner = (Spinner)
                findViewById(R.id.spin_dist_name);
        districtSpinner.setOnItemSelectedListener(this);

        mlsSpinner = (Spinner)
                findViewById(R.id.spin_mls_name);
        mlsSpinner.setOnItemSelectedListener(this);

        stockTypeSpinner = (Spinner)
                findViewById(R.id.spin_stock_type);
        stockTypeSpinner.setOnItemSelectedListener(this);

        Button SubmitSpeedButton = (Button) findViewById(R.id.btn_submit);
        SubmitSpeedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each stage is checked in turn. The first spinner still on "-Select-" gets a
                // not-selected dialog, and nothing is saved or started.
                districtName = districtSpinner.getSelectedItem().toString()
                        .trim();

                // Spinner items are Strings, so equals compares the selected text with the
                // placeholder directly.
                if (districtSpinner.getSelectedItem().equals("-Select-")) {
                    DialogUtils.showNotSelectedDialog(
                            MLS_Code_Entry_Stock_Reg.this, "District Name");
                } else {
                    mlsName = mlsSpinner.getSelectedItem().toString()
                            .trim();

                    if (mlsSpinner.getSelectedItem().equals("-Select-")) {
                        DialogUtils.showNotSelectedDialog(
                                MLS_Code_Entry_Stock_Reg.this, "MLS Name");
                    } else {
                        // The code is looked up from the displayed depot name. If the name is not
                        // in mlsValues, mlsCode keeps whatever value it held before.
                        if (mlsValues.contains(mlsName)) {
                            // values start with the "-Select-" placeholder, keys do not
                            int indexValue = mlsValues.indexOf(mlsName);
                            mlsCode = mlsKeys.get(indexValue - 1);
                        }
                        // Edits stay queued in prefEditor until apply below. If submit stops at
                        // the stock type check, this pending code is written on a later successful
                        // submit.
                        prefEditor.putString("new_mls_code",mlsCode);

                        stockType = stockTypeSpinner.getSelectedItem().toString()
                                .trim();

                        if (stockTypeSpinner.getSelectedItem().equals("-Select-")) {
                            DialogUtils.showNotSelectedDialog(
                                    MLS_Code_Entry_Stock_Reg.this, "Stock Type");
                        }  else {
                            prefEditor.putString("stock_type",stockType);
                            prefEditor.putString("dist_name", districtName);
                            prefEditor.putString("mls_name", mlsName);
                            // Maps the stock type to its screen: "FEST" goes to
                            // Festival_Stock_MLS, "FB" goes to Food_Basket_Stock_MLS, and any
                            // other type, such as "PDS", goes to StockRegister.
                            if (checkString.equalsIgnoreCase("stockregister")) {
                                nextIntent = new Intent(getBaseContext(), stockType.equals("FEST") ? Festival_Stock_MLS.class
                                        : stockType.equals("FB") ? Food_Basket_Stock_MLS.class : StockRegister.class);
                            }
                            nextIntent.addCategory(Intent.CATEGORY_HOME);
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the next screen can read these keys as soon as
                            // it starts.
                            prefEditor.apply();
                            startActivity(nextIntent);
                            MLS_Code_Entry_Stock_Reg.this.finish();
                        }
                    }
                }
            }
        });

        // The stock type choices are fixed here, not fetched. Index 0 is the same "-Select-" text
        // that submit checks for.
        final ArrayList<String> spinnerarray = new ArrayList<>();
        spinnerarray.add("-Select-");
        spinnerarray.add("PDS");
        spinnerarray.add("FEST");
        spinnerarray.add("FB");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerarray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        /* setting the ArrayAdapter data on the Spinner */
        stockTypeSpinner.setAdapter(adapter);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                               long l) {
        // Both checks can run for one event, but only one matches, because each spinner is a
        // separate view.
        if (adapterView == districtSpinner) {
            selectedDistrictIndex = i;
            // Position 0 is the placeholder and is skipped. This includes the initial selection a
            // spinner reports after its adapter is set, so no depot fetch runs until a real
            // district is chosen.
            if(selectedDistrictIndex>0) {
                selectedDistrictLabel = districtValues.get(selectedDistrictIndex).toString().trim();
                selectedDistrictText = districtValues.get(selectedDistrictIndex).toString().trim();
                if (districtValues.contains(selectedDistrictText)) {
                    // values start with the "-Select-" placeholder, keys do not
                    int indexValue = districtValues.indexOf(selectedDistrictText);
                    // districtCode is the input MlsLoadTask sends to the service, so it must be
                    // set before the task below starts.
                    districtCode = districtKeys.get(indexValue - 1);
                }
                // Each district choice starts a new fetch, which replaces mlsKeys and mlsValues
                // and resets the depot spinner.
                new MlsLoadTask().execute();
            }
        }
        if (adapterView == mlsSpinner) {
            selectedMlsIndex = i;
            if(selectedMlsIndex>0) {
                // Kept for reference only; submit reads the depot name from the spinner itself.
                selectedMlsLabel = mlsValues.get(selectedMlsIndex).toString().trim();
                selectedMlsText = mlsValues.get(selectedMlsIndex).toString().trim();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public boolean onOptionsItemSelected(MenuItem item) {


        boolean returnValue;
        switch (item.getItemId()) {

            case R.id.action_home:
                final Intent intent = new Intent(getApplicationContext(),
                        MainTabActivity.class);
                // Opens the tab screen with request code 0 and leaves this screen in place, unlike
                // Back, which finishes it.
                startActivityForResult(intent, 0);
                returnValue = true;
                break;
            case R.id.action_quit:

                // There is no break after the quit case, so control falls into default and the
                // result comes from the superclass.
                showQuitDialog();
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                returnValue = super.onOptionsItemSelected(item);

        }
        return returnValue;
    }


    /**
     * Fetches the district list off the main thread, turns it into the parallel districtKeys and
     * districtValues lists, and fills the district spinner in onPostExecute.
     */
    public class DistrictLoadTask extends
            AsyncTask<String, String, SoapObject> {

        @Override
        protected void onPreExecute() {
            // A new builder on each run keeps this fetch's failure message separate from earlier
            // ones.
            dialogBuilder = new AlertDialog.Builder(
                    MLS_Code_Entry_Stock_Reg.this);
            progressDialog = new ProgressDialog(MLS_Code_Entry_Stock_Reg.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                int count = 0;
                // A blocking web service call; it is safe to make here because doInBackground runs
                // on a worker thread.
                soapResponse = RationCardService.getDistricts();
                districtKeys = new ArrayList<String>();
                districtValues = new ArrayList<String>();
                // The placeholder goes in before any data, which creates the one-place offset
                // between keys and values.
                districtValues.add("-Select-");
                try {
                    if (soapResponse != null) {
                        SoapObject responseBody = null;
                        // Only the last top-level property is kept as the response body.
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            responseBody = ((SoapObject) soapResponse.getProperty(i));
                        }
                        String responseMessage;
                        if (responseBody != null) {
                            responseMessage = responseBody.getProperty("respMessage").toString();
                        } else {
                            responseMessage = "";
                        }
                        if (responseMessage.equalsIgnoreCase("success")) {
                            SoapObject dropDown = null;
                            // Keeps the last property before the final two. With 5 properties the
                            // loop runs for i = 0, 1 and 2, so dropDown is property 2.
                            for (int i = 0; i < responseBody.getPropertyCount() - 2; i++) {
                                dropDown = (SoapObject) responseBody.getProperty(i);
                            }

                            // count is 0, so every entry is read. Each entry must carry "key" and
                            // "value" properties.
                            for (int i = count; i < dropDown.getPropertyCount(); i++) {
                                SoapObject item = (SoapObject) dropDown.getProperty(i);
                                districtKey = item.getProperty("key")
                                        .toString();
                                districtValue = item.getProperty("value")
                                        .toString();

                                districtKeys.add(districtKey);
                                districtValues.add(districtValue);
                            }
                        } else {
                            // For any reply other than "success", the server's message is shown.
                            // OK goes back to the tab screen, sets result 1 and closes this
                            // screen.
                            dialogBuilder.setMessage(responseMessage)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    Intent intent = new Intent(
                                                            getBaseContext(),
                                                            MainTabActivity.class);
                                                    intent.addFlags(
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    startActivity(intent);
                                                    setResult(1);
                                                    finish();
                                                }

                                            });
                            // Dialogs cannot be shown from this worker thread, so the prepared
                            // builder is shown by posting showAlert to the main thread.
                            runOnUiThread(showAlert);

                        }
                    } else {
                        // A null reply from the service is reported as a network error, with the
                        // same OK behaviour as a failed reply.
                        dialogBuilder
                                .setMessage(
                                        "Network Error. Please try later.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {

                                                Intent intent = new Intent(
                                                        getBaseContext(),
                                                        MainTabActivity.class);
                                                intent.addFlags(
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                startActivity(intent);
                                                setResult(1);
                                                finish();
                                            }

                                        });
                        runOnUiThread(showAlert);
                    }

                } catch (Exception e) {
                    // A parse error here leaves the lists holding whatever items were added before
                    // it, and the spinner then shows those.
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // An error from the service call itself clears soapResponse, so no stale reply
                // stays in the shared field.
                e.printStackTrace();
                soapResponse = null;
            }
            progressDialog.dismiss();
            // Always returns null; onPostExecute builds the list from the shared fields, not from
            // this result.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. The progress dialog is dismissed only if
         * it is still showing, and the spinner is then bound to districtValues. If the reply
         * failed, that list holds only the placeholder.
         */
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            ArrayAdapter mDistrictAdapter = new ArrayAdapter<>(
                    MLS_Code_Entry_Stock_Reg.this,
                    R.layout.support_simple_spinner_dropdown_item,
                    districtValues);

            mDistrictAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            districtSpinner.setAdapter(mDistrictAdapter);
        }
    }


    /**
     * Mirrors DistrictLoadTask for depots. It sends districtCode, set by the district selection,
     * and fills mlsKeys, mlsValues and the depot spinner.
     */
    public class MlsLoadTask extends AsyncTask<String, String, SoapObject> {

        @Override
        protected void onPreExecute() {
            dialogBuilder = new AlertDialog.Builder(
                    MLS_Code_Entry_Stock_Reg.this);
            progressDialog = new ProgressDialog(MLS_Code_Entry_Stock_Reg.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                int count = 0;
                // Uses the district key chosen most recently. A later choice starts another task,
                // which overwrites these lists and soapResponse.
                soapResponse = RationCardService.getMlsDepots(districtCode);
                mlsKeys = new ArrayList<String>();
                mlsValues = new ArrayList<String>();
                // The same placeholder offset applies here; submit relies on it when it maps a
                // depot name back to its key.
                mlsValues.add("-Select-");
                try {
                    if (soapResponse != null) {
                        SoapObject responseBody = null;
                        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                            responseBody = ((SoapObject) soapResponse.getProperty(i));
                        }

                        String responseMessage;
                        if (responseBody != null) {
                            responseMessage = responseBody.getProperty("respMessage").toString();
                        } else {
                            responseMessage = "";
                        }
                        if (responseMessage.equalsIgnoreCase("success")) {
                            SoapObject dropDown = null;
                            // As in the district task, the kept list is the property just before
                            // the final two.
                            for (int i = 0;
                                 i < responseBody.getPropertyCount() - 2;
                                 i++) {
                                dropDown = (SoapObject) responseBody.getProperty(i);
                            }

                            for (int i = count;
                                 i < dropDown.getPropertyCount();
                                 i++) {
                                SoapObject item = (SoapObject) dropDown.getProperty(i);
                                mlsKey = item.getProperty("key")
                                        .toString();
                                mlsValue = item.getProperty("value")
                                        .toString();

                                mlsKeys.add(mlsKey);
                                mlsValues.add(mlsValue);
                            }
                        } else {
                            // A non-success reply shows the server's text and leads back to the
                            // tab screen, the same as in the district task.
                            dialogBuilder.setMessage(responseMessage)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {

                                                    Intent intent = new Intent(
                                                            getBaseContext(),
                                                            MainTabActivity.class);
                                                    intent.addFlags(
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    startActivity(intent);
                                                    setResult(1);
                                                    finish();
                                                }

                                            });
                            // Posted to the main thread because this code runs on the worker
                            // thread.
                            runOnUiThread(showAlert);

                        }
                    } else {
                        dialogBuilder
                                .setMessage(
                                        "Network Error. Please try later.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {

                                                Intent intent = new Intent(
                                                        getBaseContext(),
                                                        MainTabActivity.class);
                                                intent.addFlags(
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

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

            } catch (Exception e) {
                e.printStackTrace();
                // Clears the shared reply after a failed call.
                soapResponse = null;
            }
            progressDialog.dismiss();
            return null;
        }

        /**
         * Dismisses the progress dialog if it is still showing, then binds the depot spinner to
         * mlsValues.
         */
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            ArrayAdapter mlsAdapter = new ArrayAdapter<>(
                    MLS_Code_Entry_Stock_Reg.this,
                    R.layout.support_simple_spinner_dropdown_item,
                    mlsValues);

            mlsAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter puts the spinner back at position 0, so a depot picked under an
            // earlier district is dropped and must be chosen again.
            mlsSpinner.setAdapter(mlsAdapter);
        }
    }

    /**
     * Asks for confirmation before leaving the app, and the dialog cannot be dismissed by tapping
     * outside it.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLS_Code_Entry_Stock_Reg.this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                // "Yes" sends a main-action, home-category intent, which brings up
                                // the device home screen. It does not finish this activity.
                                final Intent intent = new Intent(
                                        Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {

                                // "No" only closes the dialog and leaves the screen as it was.
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
