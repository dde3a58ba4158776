/*
 * Shows the internal receipts for the MLS point whose code is saved in the default preferences, as
 * a list of serial number, commodity, quantity and unit. onCreate reads the code and district
 * name, then starts LoadReceiptsTask, which fetches a SoapObject through RationCardService on a
 * worker thread. Back on the main thread, the task parses the response into four parallel string
 * lists held in activity fields, and ReceiptAdapter reads those lists by position. A null
 * response, a message other than success, or an exception while parsing each show a dialog whose
 * OK returns to MLS_Point_Code_Entry with result 1.
 */
package mls.scm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class InternalReceipts_MLS extends AppCompatActivity {


    private TextView mlsPointNameText;
    private String newMlsCode, commodity;
    private String unitType;
    private String distName;
    private TextView districtText;
    protected ProgressDialog progressDialog;
    private TextView monthText, yearText;
    private String mlsPointName;
    /**
     * Set by loadReceipts on the worker thread; showReceipts works from its parameter rather than
     * this field.
     */
    private SoapObject response;
    String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private android.support.v7.app.AlertDialog.Builder alertBuilder;
    ReceiptAdapter adapter;
    ListView listView;
    TableRow row;
    /**
     * snoList, commodityList, unitList and qtyList are parallel: index k of each describes the
     * same row. showReceipts recreates all four before parsing, and ReceiptAdapter takes its count
     * from commodityList alone, so the four must grow together.
     */
    ArrayList<String> snoList;
    ArrayList<String> commodityList;
    ArrayList<String> unitList;
    ArrayList<String> qtyList;
    /**
     * Reset to 0.0 for every parsed row, so a row without received_qty shows "0.00".
     */
    private Double receivedQty;
    /**
     * Starts as "#0.0" in onCreate but is replaced with "#0.00" for each parsed row, so quantities
     * show two decimals, e.g. 12.5 becomes "12.50".
     */
    NumberFormat decimalFormat;
    private SharedPreferences prefs;
    private AppUtils netChecker;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Yes sends the user to the launcher by starting an ACTION_MAIN intent with CATEGORY_HOME;
     * this activity is not finished, it only goes to the background.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(InternalReceipts_MLS.this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(home);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Routes the toolbar's Up arrow through onBackPressed, and returning true marks the navigation
     * as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    @Override
    public void onBackPressed() {
        // Back always returns to code entry. CLEAR_TASK takes effect only with NEW_TASK, so the
        // screens opened before it stay under it.
        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This builder serves only the no-network dialog; onPreExecute replaces it with a fresh
        // one, which the task's error dialogs then use.
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        netChecker = new AppUtils(this);
        alertBuilder.setCancelable(false);
        // Without a network the dialog appears but onCreate carries on, so the load task still
        // starts and the layout is still set; OK finishes the activity.
        if (!netChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection")
                    .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create().show();
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Both values are null when never stored, and newMlsCode goes unchanged to the service
        // call.
        newMlsCode = prefs.getString("new_mls_code", null);
        distName = prefs.getString("dist_name", null);

        decimalFormat = new DecimalFormat("#0.0");

        // doInBackground casts its arguments to String[]
        new LoadReceiptsTask().execute(new String[0]);

        // The task is started before the layout is set, which still works because onPostExecute is
        // posted to the main thread and so cannot run until onCreate has returned and the views
        // exist.
        setContentView(R.layout.list_supplier_receipt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Internal Receipts Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ScrollTextView scrollingText = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollingText.setText("This APP is Designed, Developed by Example Division,Example Centre, Example City");
        scrollingText.resetScroll();

        listView = (ListView) findViewById(R.id.list_supp_rec_mls);
        listView.setOnItemClickListener(itemClickListener);

        districtText = (TextView) findViewById(R.id.text_district);
        districtText.setText(distName);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismissing a still-visible progress dialog here keeps it from outliving its window when the
     * activity closes mid-load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * action_home opens MainTabActivity with request code 0. action_quit shows the quit dialog and
     * then falls through to default, so it returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.action_home:
                startActivityForResult(new Intent(getApplicationContext(), MainTabActivity.class), 0);
                return true;

            case R.id.action_quit:
                showQuitDialog();
            default:

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask. onPreExecute shows the progress dialog, doInBackground calls loadReceipts off
     * the main thread, and onPostExecute casts the result to SoapObject and hands it to
     * showReceipts, which dismisses the dialog.
     */
    public class LoadReceiptsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(InternalReceipts_MLS.this);
            progressDialog = new ProgressDialog(InternalReceipts_MLS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Returns the service response as-is, or null, and also stores it in the response field;
         * the arguments are not read.
         */
        protected SoapObject loadReceipts(String... args) {
            response = RationCardService.getInternalReceipts(newMlsCode);
            System.out.println("Response_is==" + String.valueOf(response));
            if (response == null)
                return null;
            else
                return response;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The array given to execute arrives here as args.
            return loadReceipts((String[]) args);
        }

        /**
         * Expects an outer SoapObject whose last property holds respMessage, mlspointName and,
         * from index 3 on, one nested SoapObject per receipt. The lists are rebuilt here before
         * parsing, so a reload never appends to old rows.
         */
        protected void showReceipts(SoapObject response) {

            super.onPostExecute(response);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            snoList = new ArrayList<String>();
            commodityList = new ArrayList<String>();
            qtyList = new ArrayList<String>();
            unitList = new ArrayList<String>();
            try {
                if (response != null) {
                    String msg = "";
                    SoapObject soap = null;
                    // Only the last property survives the loop; with three properties, soap ends
                    // as property 2.
                    for (int i = 0;
                         i < response.getPropertyCount();
                         i++) {
                        soap = (SoapObject) response.getProperty(i);
                    }


                    // When soap stays null, msg keeps its initial value, which fails the success
                    // check, so the failure dialog is shown.
                    if (soap != null)
                        msg = soap.getProperty("respMessage").toString();
                    if (msg.equalsIgnoreCase("success")) {
                        // Properties before index 3 are skipped. Each later property is one
                        // receipt, and its serial number is i - 2, so index 3 becomes row 1 and
                        // index 5 becomes row 3. The point name, month and year are set again on
                        // each pass; with no receipts after index 3, none of them is set.
                        for (int i = 3; i < soap.getPropertyCount(); i++) {

                            mlsPointName = soap.getProperty("mlspointName").toString();
                            System.out.println("mls_point_name==" + mlsPointName);

                            mlsPointNameText = (TextView) findViewById(R.id.text_mls_point_name);
                            mlsPointNameText.setText(mlsPointName);


                            // Throws ClassCastException if a property from index 3 on is not a
                            // nested SoapObject; the catch below handles it.
                            SoapObject obj = (SoapObject) soap.getProperty(i);

                            row = new TableRow(InternalReceipts_MLS.this);

                            // A field the row leaves out shows empty or 0, not the previous row's.
                            commodity = unitType = "";
                            receivedQty = 0.0;
                            if (obj.hasProperty("commodity")) {
                                commodity = obj.getProperty("commodity").toString();
                            }
                            if (obj.hasProperty("received_qty")) {
                                // Non-numeric text makes parseDouble throw NumberFormatException.
                                // That lands in the catch below, and the rows already added stay
                                // in the lists.
                                receivedQty = Double.parseDouble(obj.getProperty("received_qty").toString());
                            }
                            if (obj.hasProperty("unit_type")) {
                                unitType = obj.getProperty("unit_type").toString();
                            }

                            decimalFormat = new DecimalFormat("#0.00");

                            snoList.add(String.valueOf(i - 2));
                            commodityList.add(commodity);
                            unitList.add(unitType);
                            qtyList.add(decimalFormat.format(receivedQty));


                            // Month and year come from the device clock, not the response.
                            // Calendar.MONTH is zero-based, hence month + 1; for March, get
                            // returns 2 and getMonthName receives 3.
                            Calendar calendar = Calendar.getInstance();
                            int month = calendar.get(Calendar.MONTH);
                            System.out.println("month===" + month);
                            int year = calendar.get(Calendar.YEAR);
                            System.out.println("year===" + year);

                            monthText = (TextView) findViewById(R.id.text_month);
                            yearText = (TextView) findViewById(R.id.text_year);

                            String monthString = netChecker.getMonthName(month + 1);
                            monthText.setText((monthString));
                            yearText.setText(String.valueOf(year));

                        }
                    } else {
                        // Shows the server's own message. OK goes back to MLS_Point_Code_Entry
                        // with CLEAR_TOP and SINGLE_TOP, which reuse an existing instance in the
                        // stack, then finishes with result 1.
                        alertBuilder.setMessage(msg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                }).create().show();
                    }

                } else {
                    // Reached when loadReceipts returned null. The dialog and its OK action match
                    // the other failure paths.
                    alertBuilder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    setResult(1);
                                    finish();
                                }
                            }).create().show();
                }


            } catch (Exception e) {
                // Any exception thrown while parsing ends here, including a missing respMessage or
                // mlspointName, a failed cast, or a bad number.
                e.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
            }
            // The adapter is attached whatever the outcome. After a failure the lists hold only
            // the rows parsed before it, possibly none.
            try {
                adapter = new ReceiptAdapter(InternalReceipts_MLS.this);
                listView.setAdapter(adapter);
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();
            } catch (NullPointerException npe) {
                Toast toast = Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG);
                toast.show();
            }


        }

        @Override
        protected void onPostExecute(Object args) {
            // Runs on the main thread; the cast holds because doInBackground returns loadReceipts'
            // SoapObject or null.
            showReceipts((SoapObject) args);
        }
    }

    /**
     * Reads the activity's four list fields directly. A later showReceipts replaces those fields,
     * and this adapter then reads the new lists.
     */
    public class ReceiptAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private Context context;

        public ReceiptAdapter(Context receiptContext) {
            context = receiptContext;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commodityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a row layout is inflated only when no recycled view is
         * given, its four TextViews are cached in the tag, and recycled views are only rebound to
         * the row at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // With a null parent, the layout parameters of the row's root are not applied.
                convertView = inflater.inflate(R.layout.supplier_receipt, null);
                viewHolder.snoView = (TextView) convertView.findViewById(R.id.text_sno);
                viewHolder.commNameView = (TextView) convertView.findViewById(R.id.text_comm_name);
                viewHolder.qtyView = (TextView) convertView.findViewById(R.id.text_rec_qty);
                viewHolder.unitsView = (TextView) convertView.findViewById(R.id.text_units);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            viewHolder.snoView.setText(snoList.get(position));
            viewHolder.commNameView.setText(commodityList.get(position));
            viewHolder.qtyView.setText(qtyList.get(position));
            viewHolder.unitsView.setText(unitList.get(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView snoView;
            TextView commNameView;
            TextView qtyView;
            TextView unitsView;

        }
    }

    /**
     * Shows a toast with the 1-based position of the tapped row. The duration is the int held in
     * lgth rather than a Toast LENGTH constant, and the SuppressLint annotation silences the lint
     * check on that argument.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            int lgth;
            lgth = 300;
            Toast.makeText(getApplicationContext(), "" + (i + 1), lgth).show();
        }
    };
}
