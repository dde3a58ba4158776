/*
 * Lets a user pick a district and a godown from lists supplied by a SOAP service, enter a
 * password, and sign in, with every network call made off the main thread. DistrictLoadTask runs
 * from onCreate, GodownLoadTask runs each time a real district is picked, and LoginTask runs when
 * the submit button passes its checks. Each task replaces the shared alert builder and progress
 * dialog before it starts and writes the shared response field. The names lists hold "-Select-" at
 * index 0 but the codes lists do not, so each code sits one position lower than its name. The
 * chosen godown and the password are saved to default SharedPreferences before login.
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
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class LoginActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds the stored "checkstring" preference, or null when none was saved; it is read once in
     * onCreate.
     */
    String checkString = "";
    private Spinner districtSpinner;
    private Spinner godownSpinner;
    private EditText passwordField;
    private Button submitButton;
    /**
     * Each task's onPreExecute rebuilds this builder, so titles or icons set for one dialog do not
     * carry into the next task's alerts. showAlert always shows whichever builder is current.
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
    private String selectedDistrict;
    private String selectedDistrictCode;
    private String selectedGodown;
    /**
     * Holds the last SOAP reply from any of the three tasks. LoginTask reads this field rather
     * than its result parameter, which works because doInBackground finishes before onPostExecute
     * starts.
     */
    private SoapObject response;
    /**
     * Each task creates and shows a new dialog in onPreExecute and dismisses it when it finishes;
     * a later task replaces the reference.
     */
    protected ProgressDialog progressDialog;
    /**
     * Only the submit handler sets this, from the godown lists, and LoginTask passes it to
     * loginAuth. If the selected name is not found it keeps its earlier value, which is null at
     * first.
     */
    private String selectedGodownCode;
    private String selectedGodownName;
    /**
     * Last positions chosen in the two spinners; position 0 is the "-Select-" placeholder.
     */
    int districtPosition = 0;
    int godownPosition = 0;
    /**
     * Names lists start with "-Select-", so index n of a names list matches index n - 1 of its
     * codes list. Each load task replaces its pair with new lists.
     */
    ArrayList<String> districtNames;
    ArrayList<String> godownNames;
    ArrayList<String> districtCodes;
    ArrayList<String> godownCodes;
    /**
     * Scratch values written while each reply item is parsed, just before they are added to the
     * lists.
     */
    private String districtCode;
    private String districtName;
    private String godownCode;
    private String godownName;
    /**
     * districtText and districtDisplay always receive the same trimmed name, as do godownText and
     * godownDisplay.
     */
    String districtText = "";
    String districtDisplay = "";
    String godownText = "";
    String godownDisplay = "";
    String emptyText = "";
    String password;
    private AppUtils networkChecker;
    private SharedPreferences prefs;
    /**
     * Values put through this editor are held until apply() runs, which only the password branch
     * of the submit handler does.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * "Yes" sends a home intent, which brings up the launcher without finishing this activity;
     * "No" only cancels the dialog.
     */
    private void showQuitConfirmation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirmation");
        alert.setIcon(R.drawable.stop_sign);
        alert.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * Routes the toolbar's up arrow through onBackPressed, so both leave the screen the same way.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
    /**
     * Opens MainTabActivity and finishes this screen, so the login form is not left behind on the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), MainTabActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Built here for the no-network dialog; the district task replaces it in its onPreExecute.
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        networkChecker = new AppUtils(this);

        alertBuilder.setCancelable(false);
        // The dialog's OK finishes the activity, but onCreate keeps running, so the district load
        // below still starts.
        if (!networkChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton(
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));

        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        checkString = prefs.getString("checkstring", null);
        prefsEditor = prefs.edit();
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Godown");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView scroller = (ScrollTextView) findViewById(R.id.scrolltext);
        scroller.setText("This APP is Designed, Developed by Example Team,Example Org,Example City");
        scroller.resetScroll();
        // Starts before the spinner fields are assigned. This works because onPostExecute, which
        // touches districtSpinner, is posted to the main thread and runs only after onCreate
        // returns. A String[] passed to execute becomes the params array itself, so the (String[])
        // cast in doInBackground succeeds.
        new DistrictLoadTask().execute(new String[0]);
        passwordField = (EditText) findViewById(R.id.ed_password);
        // Masks the typed characters.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        districtSpinner = (Spinner) findViewById(R.id.spin_dist_name);
        // Both spinners share this activity as their listener; onItemSelected tells them apart by
        // comparing parent.
        districtSpinner.setOnItemSelectedListener(this);
        godownSpinner = (Spinner) findViewById(R.id.spin_godown);
        godownSpinner.setOnItemSelectedListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks district, then godown, then password. The first one that fails shows a
                // dialog and stops the submit.
                selectedDistrict = districtSpinner.getSelectedItem()
                        .toString().trim();
                // equals compares the selected item with the placeholder; they match because the
                // adapters are built from String lists.
                if (districtSpinner.getSelectedItem().equals("-Select-")) {
                    DialogUtils.showNotSelectedDialog(LoginActivity.this,
                            "District Name");
                } else {
                    selectedGodown = godownSpinner.getSelectedItem()
                            .toString().trim();
                    if (godownSpinner.getSelectedItem().equals("-Select-")) {
                        DialogUtils.showNotSelectedDialog(LoginActivity.this,
                                "Godown Name");
                    } else {
                        if (godownNames
                                .contains(selectedGodown)) {

                            // the names list starts with "-Select-", so codes are shifted by one
                            int index_value = godownNames.indexOf(selectedGodown);
                            // Example: names ["-Select-", "A", "B"] and codes ["10", "20"].
                            // Choosing "B" gives index 2, so the code comes from index 1, which is
                            // "20". With duplicate names, indexOf returns the first match, so the
                            // first one's code is used.
                            selectedGodownCode = godownCodes.get(index_value - 1);
                            selectedGodownName = godownNames.get(index_value);

                        }
                        // Only queued here; they are written when apply() runs in the password
                        // branch. If putString gets null, the editor removes that key instead.
                        prefsEditor.putString("new_god_code", selectedGodownCode);
                        prefsEditor.putString("new_god_name", selectedGodownName);
                        // An empty field shows the enter-password dialog, whose OK only cancels it
                        // so the user can type again.
                        if (passwordField.getText().toString()
                                .isEmpty()) {
                            alertBuilder.setTitle("Invalid Shop Number");
                            alertBuilder.setIcon(R.drawable.error);
                            alertBuilder
                                    .setMessage(getString(R.string.enterpassword))
                                    .setCancelable(false)
                                    .setNegativeButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                            alertBuilder.create().show();
                        } else if (passwordField.getText()
                                .toString() == null) {
                            alertBuilder.setTitle("Invalid Shop Number");
                            alertBuilder.setIcon(R.drawable.error);
                            alertBuilder
                                    .setMessage(getString(R.string.validpassword))
                                    .setCancelable(false)
                                    .setNegativeButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                            alertBuilder.create().show();
                        } else {
                            // Trimmed before it is saved and sent. A password of only spaces
                            // passes the isEmpty check and becomes an empty string here.
                            password = passwordField.getText()
                                    .toString().trim();
                            prefsEditor.putString("st_password", password);
                            prefsEditor.apply();
                            // LoginTask reads the selectedGodownCode and password fields, so both
                            // must be set before execute.
                            new LoginTask().execute(new String[0]);

                        }
                    }

                }

            }
        });
    }

    /**
     * Inflates action_list, which holds the quit and home items that onOptionsItemSelected
     * handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Position 0 is the "-Select-" placeholder and is ignored, so no godown request goes out until
     * a real district is chosen.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == districtSpinner) {
            this.districtPosition = position;
            if (this.districtPosition > 0) {

                this.districtDisplay = this.districtNames.get(this.districtPosition).toString().trim();
                this.districtText = this.districtNames.get(districtPosition).toString().trim();
                Log.i("district===", "" + districtText);

                if (districtNames.contains(districtText))
                {

                    // indexOf gives the position in the names list, and the code is one lower. If
                    // the name is missing, selectedDistrictCode keeps its previous value.
                    int index_value = districtNames.indexOf(districtText);
                    System.out.println("index_value====" + index_value);
                    selectedDistrictCode = districtCodes.get(index_value - 1);
                    System.out.println("list_dist_code====" + selectedDistrictCode);

                }

                // Each real district choice starts a fresh godown load, which replaces the godown
                // lists and the spinner adapter.
                new GodownLoadTask().execute(new String[0]);
            }
        }
        // A godown choice only records the name here; its code is looked up when submit is
        // pressed.
        if (parent == godownSpinner) {
            this.godownPosition = position;
            if (this.godownPosition > 0) {


                this.godownText = this.godownNames.get(godownPosition).toString().trim();
                this.godownDisplay = this.godownNames.get(godownPosition).toString().trim();
                Log.i("mandal===", "" + this.godownDisplay);

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Quit shows the confirmation and still passes the item on to super. Home opens
     * MainTabActivity with request code 0 and consumes the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.action_quit:
                showQuitConfirmation();
                break;
            //home menu
            case R.id.action_home:
                Intent intent = new Intent(getApplicationContext(),
                        MainTabActivity.class);
                startActivityForResult(intent, 0);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the district list on a worker thread, then fills the district spinner on the main
     * thread.
     */
    public class DistrictLoadTask extends AsyncTask {

        /**
         * Calls getDistricts and takes the reply's last property as the result record. If its
         * respMessage equals "success" in any case, the items are read from that record. Any other
         * message, including an empty one from a reply with no properties, is shown in an alert
         * whose OK returns to MainTabActivity with result 1. A null reply shows a network error
         * alert that works the same way. The method always returns null, because callers read the
         * fields instead.
         */
        protected SoapObject loadDistricts(String... args) {

            try {
                response = RationCardService.getDistricts();

                // New lists on each run, so a reload never adds to old entries. The placeholder
                // goes in first, which keeps each name index one ahead of its code index.
                districtCodes = new ArrayList<String>();
                districtNames = new ArrayList<String>();
                districtNames.add("-Select-");

                try {
                    if (response != null) {

                        SoapObject livereponse = null;
                        // Each pass overwrites livereponse, so only the last property is kept;
                        // with no properties it stays null.
                        for (int j = 0; j < response.getPropertyCount(); j++) {
                            livereponse = (SoapObject) response
                                    .getProperty(j);

                        }
                        String respMessage = "";
                        if (livereponse != null)
                            respMessage = livereponse.getProperty(
                                    "respMessage").toString();
                        if (respMessage.equalsIgnoreCase("success")) {

                            SoapObject itemList = null;
                            // Skips the record's final two properties, and itemList ends up as the
                            // last of the others. For example, 5 properties give i = 0..2, so
                            // itemList is property 2. With two or fewer properties itemList stays
                            // null, the loop below throws, and the inner catch logs it.
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse
                                        .getProperty(i);
                                System.out
                                        .println(("livereponse.getPropertyCount()" + livereponse
                                                .getPropertyCount()));
                                System.out.println("itemList"
                                        + itemList);

                            }


                            // Each item gives its code under "key" and its name under "value".
                            // They are added to the two lists in the same order, which keeps the
                            // offset of one.
                            for (int j = 0; j < itemList.getPropertyCount(); j++) {
                                SoapObject item = (SoapObject) itemList.getProperty(j);


                                districtCode = item.getProperty("key")
                                        .toString();

                                districtName = item.getProperty("value")
                                        .toString();
                                districtCodes.add(districtCode);
                                districtNames.add(districtName);

                            }

                        } else {
                            alertBuilder
                                    .setMessage(respMessage)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            getApplicationContext(),
                                                            MainTabActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    setResult(1);
                                                    finish();

                                                }
                                            });
                            // This method runs off the main thread, so the dialog is posted
                            // through runOnUiThread and shown by showAlert.
                            runOnUiThread(showAlert);

                        }

                    } else {

                        alertBuilder
                                .setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        MainTabActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                setResult(1);
                                                finish();

                                            }
                                        });
                        runOnUiThread(showAlert);


                    }

                } catch (Exception e) {
                    // Only logs, so the lists keep whatever entries were added before the failure.
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // If the service call itself throws, response is cleared and the lists are not
                // replaced.
                e.printStackTrace();
                response = null;
            }
            // populateDistrictSpinner checks isShowing before it dismisses, so it skips the dialog
            // once it is gone.
            progressDialog.dismiss();
            return null;
        }

        /**
         * Runs on the main thread after loadDistricts. It dismisses the progress dialog if that is
         * still showing and binds the district names to the spinner; the result argument is not
         * read.
         */
        protected void populateDistrictSpinner(SoapObject result) {
            // AsyncTask's own onPostExecute does nothing.
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayAdapter<String> districtArrayAdapter = new ArrayAdapter<String>(
                    LoginActivity.this,
                    R.layout.support_simple_spinner_dropdown_item,
                    districtNames);
            districtArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(districtArrayAdapter);
        }

        /**
         * Connects the raw AsyncTask callbacks to the typed methods; params is the String[] given
         * to execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadDistricts((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateDistrictSpinner((SoapObject) result);
        }

        /**
         * Runs on the main thread before doInBackground. A new builder per task means dialog
         * settings from earlier tasks are not reused.
         */
        @Override
        protected void onPreExecute() {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }
    }


    /**
     * Same flow as DistrictLoadTask, for the godowns of selectedDistrictCode.
     */
    public class GodownLoadTask extends AsyncTask {

        /**
         * Needs selectedDistrictCode, which onItemSelected sets before starting this task.
         * Otherwise it parses the reply just like loadDistricts, filling godownCodes and
         * godownNames or showing the same alerts.
         */
        protected SoapObject loadGodowns(String... args) {

            try {
                response = RationCardService
                        .getGodowns(selectedDistrictCode);

                // Replaced on each district choice, so godowns from an earlier district do not
                // stay in the lists.
                godownCodes = new ArrayList<String>();
                godownNames = new ArrayList<String>();
                godownNames.add("-Select-");

                try {
                    if (response != null) {

                        SoapObject livereponse = null;
                        for (int j = 0; j < response.getPropertyCount(); j++) {
                            livereponse = (SoapObject) response
                                    .getProperty(j);

                        }
                        String respMessage = "";
                        if (livereponse != null)
                            respMessage = livereponse.getProperty(
                                    "respMessage").toString();
                        if (respMessage.equalsIgnoreCase("success")) {

                            SoapObject itemList = null;
                            // Skips the final two properties, as the district parse does.
                            for (int i = 0; i < livereponse.getPropertyCount() - 2; i++) {
                                itemList = (SoapObject) livereponse
                                        .getProperty(i);
                                System.out
                                        .println(("livereponse.getPropertyCount()" + livereponse
                                                .getPropertyCount()));
                                System.out.println("itemList"
                                        + itemList);

                            }


                            for (int j = 0; j < itemList.getPropertyCount(); j++) {
                                SoapObject item = (SoapObject) itemList.getProperty(j);


                                godownCode = item.getProperty("key")
                                        .toString();

                                godownName = item.getProperty("value")
                                        .toString();
                                godownCodes.add(godownCode);
                                godownNames.add(godownName);

                            }

                        } else {
                            alertBuilder
                                    .setMessage(respMessage)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            getApplicationContext(),
                                                            MainTabActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    setResult(1);
                                                    finish();

                                                }
                                            });
                            // Posted to the main thread because this method runs on the worker
                            // thread.
                            runOnUiThread(showAlert);

                        }

                    } else {

                        alertBuilder
                                .setMessage("Network Error. Please try later.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        MainTabActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                response = null;
            }
            progressDialog.dismiss();
            return null;
        }

        /**
         * Binding a new adapter replaces the godown choices with those for the district just
         * picked.
         */
        protected void populateGodownSpinner(SoapObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ArrayAdapter<String> godownArrayAdapter = new ArrayAdapter<String>(
                    LoginActivity.this,
                    R.layout.support_simple_spinner_dropdown_item,
                    godownNames);
            godownArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            godownSpinner.setAdapter(godownArrayAdapter);
        }

        /**
         * Connects the raw AsyncTask callbacks to the typed methods.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadGodowns((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            populateGodownSpinner((SoapObject) result);
        }

        /**
         * Fresh builder and progress dialog for this load, as in the district task.
         */
        @Override
        protected void onPreExecute() {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }
    }

    /**
     * Sends the chosen godown code and the password, and opens Wagon_Stock_Details when the
     * service reports success.
     */
    public class LoginTask extends AsyncTask {
        /**
         * Only stores the reply in response, or null on an exception, and returns null;
         * handleLoginResult reads the field.
         */
        protected SoapObject login(String... args) {
            try {
                response = RationCardService.loginAuth(selectedGodownCode,
                        password);
                System.out.println("response===" + String.valueOf(response));
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            progressDialog.dismiss();
            return null;
        }

        /**
         * Runs on the main thread, so it shows dialogs directly. It takes the reply's last
         * property, and a respMessage of "Success" in any case opens Wagon_Stock_Details and
         * finishes this screen. Any other message appears with an OK that clears the password and
         * refocuses the field, so the user stays here. A null reply shows a network error whose OK
         * returns to MainTabActivity with result 1.
         */
        protected void handleLoginResult(SoapObject result) {
            super.onPostExecute(result);
            try {
                if (response != null) {
                    SoapObject livereponse = null;
                    // Keeps only the last property, as the load tasks do.
                    for (int j = 0; j < response.getPropertyCount(); j++) {
                        livereponse = (SoapObject) response.getProperty(j);

                    }
                    String message = "";
                    if (livereponse != null) {
                        message = livereponse.getProperty(
                                "respMessage").toString();
                        System.out.println("message====" + message);
                    }

                    // An empty message, from a reply with no properties, falls to the else branch
                    // and shows an alert with no text.
                    if (message.equalsIgnoreCase("Success")) {
                        Intent submitIntent = new Intent(getApplicationContext(),
                                Wagon_Stock_Details.class);
                        startActivity(submitIntent);
                        // Finishing here removes the login screen, so going back from the next
                        // screen does not return to it.
                        finish();
                    } else {

                        alertBuilder
                                .setMessage(message)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                passwordField.getText().clear();
                                                passwordField.requestFocus();
                                                passwordField.setCursorVisible(true);
                                            }
                                        }).create().show();
                    }
                } else {
                    alertBuilder
                            .setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    MainTabActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            setResult(1);
                                            finish();

                                        }
                                    }).create().show();

                }
            } catch (Exception e) {
                // Errors while reading the reply, such as a property that is not a SoapObject, are
                // only logged, and no dialog is shown.
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return login((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLoginResult((SoapObject) result);
        }

        /**
         * Fresh builder and progress dialog for the login call, shown before the request starts.
         */
        @Override
        protected void onPreExecute() {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }
    }
}
