/*
 * Lets the user pick a district and then a godown from lists fetched over SOAP, saves the choice
 * to shared preferences, and opens the offtake or receipts screen chosen by a stored module
 * string. onCreate starts DistrictLoadTask, whose result fills the district spinner. Picking a
 * real district sets selectedDistrictCode and starts GodownLoadTask, which reads that field to
 * fetch and fill the godown list. Both tasks share the activity's response, alertBuilder and
 * progressDialog fields, and each task replaces the builder and dialog in onPreExecute. Each name
 * list carries a "-Select-" placeholder at index 0 that its code list lacks, so a name at index n
 * maps to code n - 1.
 */
package godown.nic;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class Godown_Entry extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Last raw reply from either load task; it is overwritten by each call and reset to null when
     * a call throws.
     */
    private SoapObject response;
    /**
     * Created anew by each task's onPreExecute, so only the most recent task's dialog is held
     * here.
     */
    protected ProgressDialog progressDialog;
    private SharedPreferences.Editor prefsEditor;
    private AppUtils networkChecker;
    /**
     * Replaced in each task's onPreExecute so that a failure message from one load is not shown
     * with buttons left over from an earlier one.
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
    private SharedPreferences prefs;
    private Spinner districtSpinner, godownSpinner;

    private Button submitButton;

    /**
     * Scratch values written per item while a task parses its reply; only the lists built from
     * them are read elsewhere.
     */
    private String godownCode, godownName, districtCode, districtName;

    private String selectedDistrictName;
    private String selectedGodownName;

    /**
     * Set when a district is picked and read by GodownLoadTask, so it must be set before that task
     * is started.
     */
    private String selectedDistrictCode;
    private String selectedGodownCode;
    private String selectedGodownLabel;
    /**
     * Code lists hold one entry per item, while the matching name lists hold the same items after
     * a leading "-Select-", so the two are offset by one.
     */
    ArrayList<String> districtCodes;
    ArrayList<String> districtNames;
    ArrayList<String> godownCodes;
    ArrayList<String> godownNames;
    /**
     * Read from the "checkstring" preference in onCreate; submit opens Offtake_Godown for
     * "offtake" and Receipts_Godown for "receipts", matched ignoring case.
     */
    String module = "";

    /**
     * Last selected spinner positions and the trimmed text at them; position 0 is the placeholder
     * and never updates the text fields.
     */
    int districtIndex = 0;
    int godownIndex = 0;
    String districtText = "";
    String districtDisplay = "";
    String godownDisplay = "";
    String godownText = "";
    String extra = "";

    /**
     * Chosen by module when submit is pressed and started right after the preferences are saved.
     */
    Intent nextIntent;


    /**
     * Asks before leaving; "Yes" brings up the home screen without calling finish(), so this
     * activity stays in its task, and "No" only closes the dialog.
     */
    private void showQuitDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Confirmation");
        alertDialog.setIcon(R.drawable.stop_sign);
        alertDialog.setMessage("Are you sure to quit from this APP?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Goes back to MainTabActivity in a fresh task and finishes this screen, instead of returning
     * to whatever screen was below it; the toolbar's up arrow routes here too.
     */
    public void onBackPressed() {

        Intent backnavi = new Intent(getBaseContext(), MainTabActivity.class);
        backnavi.addCategory(Intent.CATEGORY_HOME);
        backnavi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backnavi);
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.godown_entry);


        alertBuilder = new android.support.v7.app.AlertDialog.Builder(Godown_Entry.this);
        networkChecker = new AppUtils(this);

        alertBuilder.setCancelable(false);

        // The offline dialog finishes the screen only when OK is pressed; onCreate keeps going and
        // still starts the district load below.
        if (!networkChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Godown_Entry.this.finish();
                }
            }).create().show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Godown_Entry.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Read once here; the value decides which screen the submit button opens.
        module = prefs.getString("checkstring", null);

        // One editor is kept for the screen; submit writes three keys to it and applies them
        // together.
        prefsEditor = prefs.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Godown");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        ScrollTextView scrolltext=(ScrollTextView)findViewById(R.id.scrolltext);


        scrolltext.setText("This APP is Designed, Developed by Sample Unit,Acme Labs,Springfield");
        scrolltext.resetScroll();


        // Started before the spinners are looked up, which works because onPostExecute runs on the
        // main thread only after onCreate has returned and districtSpinner has been set.
        new DistrictLoadTask().execute(new String[0]);

        districtSpinner = (Spinner) findViewById(R.id.spin_dist_name);
        districtSpinner.setOnItemSelectedListener(this);

        godownSpinner = (Spinner) findViewById(R.id.spin_godown);
        godownSpinner.setOnItemSelectedListener(this);




        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed so the text matches the trimmed names stored by onItemSelected and by
                // the loaders.
                selectedDistrictName = districtSpinner.getSelectedItem().toString().trim();

                // The placeholder check happens before any lookup, so a missing district or godown
                // only shows a dialog and leaves the stored preferences untouched.
                if (districtSpinner.getSelectedItem().equals("-Select-")) {
                    DialogUtils.showNotSelectedDialog(Godown_Entry.this, "District Name");
                } else {

                    selectedGodownName = godownSpinner.getSelectedItem().toString().trim();

                    if (godownSpinner.getSelectedItem().equals("-Select-")) {
                        DialogUtils.showNotSelectedDialog(Godown_Entry.this, "Godown Name");
                    } else {

                        // Turns the shown name back into its code: with godownNames ["-Select-",
                        // "G1", "G2"] and godownCodes ["11", "12"], picking "G2" gives index 2 and
                        // code godownCodes.get(1) = "12". If a name appears twice, indexOf returns
                        // the first match, so both map to the first code.
                        if (godownNames.contains(selectedGodownName)) {

                            int godown_index = godownNames.indexOf(selectedGodownName);
                            selectedGodownCode = godownCodes.get(godown_index - 1);
                            selectedGodownLabel = godownNames.get(godown_index);
                        }

                        // The next screen reads these three keys; they are written through the
                        // shared editor and saved by apply() just before that screen starts.
                        prefsEditor.putString("new_god_code", selectedGodownCode);
                        prefsEditor.putString("new_god_name", selectedGodownLabel);
                        prefsEditor.putString("dist_name", selectedDistrictName);

                        if (module.equalsIgnoreCase("offtake")) {

                            nextIntent = new Intent(getBaseContext(), Offtake_Godown.class);
                        } else if (module.equalsIgnoreCase("receipts")) {

                            nextIntent = new Intent(getBaseContext(), Receipts_Godown.class);
                        }


                        // Clearing the task makes the chosen screen the new root, so finishing
                        // here leaves no way back to this picker through the back stack.
                        nextIntent.addCategory(Intent.CATEGORY_HOME);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        prefsEditor.apply();

                        startActivity(nextIntent);

                        finish();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles both spinners; position 0 is the placeholder, so the selection made when a list is
     * first loaded does nothing, and only a real choice reads a name or starts a load.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        if (parent == districtSpinner) {
            districtIndex = position;
            if (districtIndex > 0) {
                districtDisplay = districtNames.get(districtIndex).toString().trim();
                districtText = districtNames.get(districtIndex).toString().trim();

                Log.i("district===", "" + districtText);

                // Same offset rule as on submit: with districtNames ["-Select-", "D1", "D2"] and
                // districtCodes ["5", "7"], picking "D1" at index 1 gives code
                // districtCodes.get(0) = "5".
                if (districtNames.contains(districtText)) {

                    int dist_index = districtNames.indexOf(districtText);
                    System.out.println("index_value====" + dist_index);
                    selectedDistrictCode = districtCodes.get(dist_index - 1);
                    System.out.println("list_dist_code====" + selectedDistrictCode);
                }


                // Each real district choice starts a new godown load, which rebuilds godownCodes
                // and godownNames and resets the godown spinner to a new list.
                new GodownLoadTask().execute(new String[0]);
            }
        }

        if (parent == godownSpinner) {
            godownIndex = position;
            // Only records the picked godown for display; the code lookup happens later on submit.
            if (godownIndex > 0) {
                godownDisplay = godownNames.get(godownIndex).toString().trim();
                godownText = godownNames.get(godownIndex).toString().trim();

                Log.i("mandal===", "" + godownText);
            }
        }


    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {

            // Opens MainTabActivity on top of this screen without clearing the task or finishing,
            // unlike onBackPressed.
            case R.id.action_home:
                Intent a = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(a, 0);
                break;
            case R.id.action_quit:
                showQuitDialog();

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Fetches the district list off the main thread, builds districtCodes and districtNames, and
     * then fills the district spinner from those fields rather than from the task's return value.
     */
    public class DistrictLoadTask extends AsyncTask {

        /**
         * Always returns null; its output goes into districtCodes and districtNames, or into
         * alertBuilder when the reply reports a failure, and any exception is logged.
         */
        protected SoapObject loadDistricts(String... data)  {
            try {
                response = RationCardService.getDistricts();

                // New lists are made before parsing, so a failed or empty reply still leaves a
                // list holding only "-Select-".
                districtCodes = new ArrayList<String>();
                districtNames = new ArrayList<String>();
                districtNames.add("-Select-");


                try {

                    if (response != null) {
                        SoapObject livereponse = null;
                        // Keeps only the last child of the reply as the result node; earlier
                        // children are read and then dropped.
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }

                        // Stays empty when the reply has no child, and an empty message fails the
                        // success check, so an alert with no text is shown.
                        String respMessage = "";

                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        }

                        // If respMessage is success then parsing operation performed
                        if (respMessage.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // The last two properties of the result object are skipped; the loop
                            // keeps only the last remaining child as the list node. If the count
                            // is two or less, itemList stays null and the next loop throws,
                            // which the inner catch swallows, leaving just "-Select-".
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse.getProperty(i);

                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // Each item holds a "key" used as the code and a "value" used as the
                            // shown name, and the two are added to the lists at the same moment to
                            // keep them paired.
                            for (int i = 0; i < itemList.getPropertyCount(); i++) {
                                SoapObject item = (SoapObject) itemList.getProperty(i);
                                districtCode = item.getProperty("key").toString();
                                districtName = item.getProperty("value").toString();

                                districtCodes.add(districtCode);
                                districtNames.add(districtName);
                            }
                        } else {
                            // This dialog is set up in doInBackground and shown on the main
                            // thread. Pressing OK returns to MainTabActivity with result 1 and
                            // closes this screen.
                            alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent next = new Intent(getApplicationContext(), MainTabActivity.class);
                                    next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(next);
                                    setResult(1);
                                    finish();
                                }
                            });
                            runOnUiThread(showAlert);
                        }

                    } else {

                        // A null reply from the service means the call gave nothing back; the user
                        // is sent to MainTabActivity once OK is pressed.
                        alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent next = new Intent(getApplicationContext(), MainTabActivity.class);
                                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(next);
                                setResult(1);
                                finish();
                            }
                        });
                        runOnUiThread(showAlert);
                    }
                } catch (Exception e)

                {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            progressDialog.dismiss();
            return null;
        }


        /**
         * Runs on the main thread and builds the adapter from the districtNames field, not from
         * its argument, which is always null.
         */
        protected void populateDistricts(SoapObject result) {
            super.onPostExecute(result);

            // Dismisses the dialog only if it is still showing, since loadDistricts has already
            // called dismiss on it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(Godown_Entry.this, R.layout.support_simple_spinner_dropdown_item, districtNames);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            districtSpinner.setAdapter(spinnerArrayAdapter);



        }

        /**
         * Forwards to loadDistricts; execute is called with an empty String array, so the cast
         * holds and the parameter goes unused.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadDistricts((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateDistricts((SoapObject) o);

        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before the load starts, so the builder and dialog exist
            // before the background code uses them.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Godown_Entry.this);
            progressDialog = new ProgressDialog(Godown_Entry.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }
    }

    /**
     * Mirrors DistrictLoadTask for godowns, but reads selectedDistrictCode to choose which
     * district's godowns to fetch.
     */
    public class GodownLoadTask extends AsyncTask {

        protected SoapObject loadGodowns(String... districtcode) {
            try {
                // The code comes from the activity field set in onItemSelected, not from the
                // task's argument, which is an empty array.
                response = RationCardService.getGodowns(selectedDistrictCode);

                // Replaced on every load, so codes and names from an earlier district never mix
                // with the new ones.
                godownCodes = new ArrayList<String>();
                godownNames = new ArrayList<String>();
                godownNames.add("-Select-");


                try {

                    if (response != null) {
                        SoapObject livereponse = null;
                        for (int i = 0; i < response.getPropertyCount(); i++) {
                            livereponse = (SoapObject) response.getProperty(i);
                        }

                        String respMessage = "";

                        if (livereponse != null) {
                            respMessage = livereponse.getProperty("respMessage").toString();
                        }

                        // If respMessage is success then parsing operation performed
                        if (respMessage.equalsIgnoreCase("success")) {
                            SoapObject itemList = null;
                            // Same layout as the district reply: the last two children are skipped
                            // and the last remaining child is used as the item list.
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse.getProperty(i);

                                System.out.println("livereponse.getPropertyCount()" + livereponse.getPropertyCount());
                                System.out.println("itemList" + itemList);
                            }
                            // Keeps godownCodes and godownNames paired, which the submit handler's
                            // index - 1 lookup relies on.
                            for (int i = 0; i < itemList.getPropertyCount(); i++) {
                                SoapObject item = (SoapObject) itemList.getProperty(i);
                                godownCode = item.getProperty("key").toString();
                                godownName = item.getProperty("value").toString();

                                godownCodes.add(godownCode);
                                godownNames.add(godownName);
                            }
                        } else {
                            alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent next = new Intent(getApplicationContext(), MainTabActivity.class);
                                    next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(next);
                                    setResult(1);
                                    finish();
                                }
                            });
                            runOnUiThread(showAlert);
                        }

                    } else {

                        alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent next = new Intent(getApplicationContext(), MainTabActivity.class);
                                next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(next);
                                setResult(1);
                                finish();
                            }
                        });
                        runOnUiThread(showAlert);
                    }
                } catch (Exception e)

                {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            progressDialog.dismiss();
            return null;
        }


        /**
         * Runs on the main thread once the load ends; setting the adapter shows the new list
         * starting at the placeholder.
         */
        protected void populateGodowns(SoapObject result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Built from godownNames, which holds at least "-Select-" once loadGodowns has created
            // it.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(Godown_Entry.this, R.layout.support_simple_spinner_dropdown_item, godownNames);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            godownSpinner.setAdapter(spinnerArrayAdapter);


        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Forwards to loadGodowns; the passed array is empty, and the district comes from
            // selectedDistrictCode.
            return loadGodowns((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateGodowns((SoapObject) o);

        }

        @Override
        protected void onPreExecute() {
            // Creates a fresh builder and progress dialog for this load, replacing those made by
            // any earlier task.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Godown_Entry.this);
            progressDialog = new ProgressDialog(Godown_Entry.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }
    }
}
