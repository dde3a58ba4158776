/*
 * Fetches a shop's payment history from a SOAP web service on a background task and shows it as a
 * list of rows. onCreate reads the shop code from default shared preferences and starts
 * LoadHistoryTask, which shows a progress dialog, calls RationCardService.getFpsPaymentHistory off
 * the main thread, then fills four parallel string lists that HistoryAdapter reads by position. If
 * there is no result, the server reports anything but "success", or parsing throws, an alert
 * appears whose OK button returns to FPS_Shop_Code_Entry. The back key and the toolbar's up arrow
 * also return there, while the menu opens MainTabActivity or asks whether to quit.
 */
package nic.fps.scm;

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

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class Payment_History extends AppCompatActivity {

    /**
     * Read in onCreate from the "st_shop_code" preference, so it is null if that key was never
     * stored; it is sent to the service and shown in the header.
     */
    private String shopCode;
    /**
     * Per-record scratch value, reset for each record in onPostExecute before the record's
     * properties are read.
     */
    private String status;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AppUtils utils;
    private TextView shopNumberText;
    /**
     * Created and shown in onPreExecute; dismissed in onPostExecute, or in onDestroy if it is
     * still showing.
     */
    protected ProgressDialog progressDialog;
    NumberFormat amountFormat;
    TableRow row;
    /**
     * Built in onPostExecute only after the four lists below have been filled.
     */
    Payment_History.HistoryAdapter historyAdapter;
    /**
     * The four lists are parallel: index i in each holds one record. They stay null until
     * onPostExecute runs and are recreated on every run.
     */
    ArrayList<String> serialNumbers;
    ArrayList<String> amounts;
    ArrayList<String> statuses;
    ArrayList<String> dates;
    ListView listView;
    /**
     * Raw service response, written on the worker thread in doInBackground.
     */
    private SoapObject soapResult;
    private Double amount;
    private String transactionDate;
    /**
     * Shared by the error alerts in onPostExecute; onPreExecute replaces it with a fresh builder
     * on each load.
     */
    private android.support.v7.app.AlertDialog.Builder alertBuilder;
    /**
     * Shows the tapped row's 1-based position, so the first row shows "1". The lint suppression
     * covers the literal duration 300, which is not one of the Toast.LENGTH_ constants.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(getApplicationContext(), "" + (position + 1),
                    300).show();
        }
    };

    /**
     * Asks before leaving. "Yes" sends the user to the home screen rather than finishing this
     * activity, and "No" only closes the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment_History.this);
        // set title
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setIcon(R.drawable.stop_sign);
        // set dialog message
        alertDialogBuilder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_MAIN with CATEGORY_HOME opens the device launcher, which
                                // moves this app to the background.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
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
     * Sends the toolbar's up arrow down the same path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, back always starts the shop-code entry screen in a
        // cleared task and finishes this one.
        Intent main = new Intent(getBaseContext(), FPS_Shop_Code_Entry.class);
        main.addCategory(Intent.CATEGORY_HOME);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
        return;
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        utils = new AppUtils(this);
        alertBuilder.setCancelable(false);
        // This alert does not stop onCreate: the load task below still starts, and the activity
        // finishes only when OK is tapped.
        if (!utils.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }
            ).create().show();
        }
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        shopCode = prefs.getString("st_shop_code", null);
        // The task starts before setContentView. This works because execute runs onPreExecute at
        // once, which needs only the activity, while onPostExecute is posted to the main thread
        // and so runs after onCreate returns, when listView has been found.
        new LoadHistoryTask().execute();

        setContentView(R.layout.list_payment_history_fps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payment History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ScrollTextView tv = (ScrollTextView) findViewById(R.id.scrolltext);
        tv.setText("This APP is Designed, Developed by Sample Division,Sample Centre,Sample City");
        tv.resetScroll();

        // The list gets its adapter later, in onPostExecute, once data has arrived.
        listView = (ListView) findViewById(R.id.list_pay_his);
        listView.setOnItemClickListener(itemClickListener);
        shopNumberText = (TextView) findViewById(R.id.text_shop_number);
        shopNumberText.setText(shopCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the tab screen with request code 0 and keeps this activity on the stack.
            case R.id.action_home:
                Intent home = new Intent(getApplicationContext(),
                        MainTabActivity.class);
                startActivityForResult(home, 0);
                return true;
            case R.id.action_quit:
                showQuitDialog();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Reads the outer activity's four lists by position. getCount uses amounts, so the lists must
     * be non-null and of equal length before the adapter is attached.
     */
    public class HistoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return amounts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a record; no caller here relies on the item value.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: the row layout is inflated and its TextViews looked up only when
            // no recycled view is passed in, and the holder is cached in the view's tag for later
            // calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.payment_history_fps,
                        null);

                holder.serialText = (TextView) convertView
                        .findViewById(R.id.text_sno);
                holder.amountText = (TextView) convertView
                        .findViewById(R.id.text_amount);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.text_status);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.text_trans_date);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All four lists are indexed by the same position, which is what keeps each row's
            // columns matched.
            holder.serialText.setText(serialNumbers.get(position));
            holder.amountText.setText(amounts.get(position));
            holder.statusText.setText(statuses.get(position));
            holder.dateText.setText(dates.get(position));

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView serialText;
            TextView amountText;
            TextView statusText;
            TextView dateText;
        }

    }

    /**
     * Loads the history once per execute. The pre and post steps run on the main thread and the
     * service call runs on a worker thread.
     */
    public class LoadHistoryTask extends
            AsyncTask<String, String, SoapObject> {
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            // Binds the builder to this activity so the alerts created in onPostExecute attach to
            // its window.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Payment_History.this);
            progressDialog = new ProgressDialog(Payment_History.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Runs on a worker thread and must not touch views. A null response from the service
         * passes through to onPostExecute as null.
         */
        protected SoapObject doInBackground(String... params) {
            soapResult = RationCardService
                    .getFpsPaymentHistory(shopCode);
            if (soapResult != null) {
                return soapResult;
            }
            return null;
        }

        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            // Fresh lists are made on every run, so rows from an earlier load never remain. On
            // error paths they stay empty and the list shows no rows.
            serialNumbers = new ArrayList<String>();
            amounts = new ArrayList<String>();
            statuses = new ArrayList<String>();
            dates = new ArrayList<String>();
            try {
                if (result != null) {
                    SoapObject soapObject = null;
                    // The loop overwrites soapObject on each pass, so only the last property is
                    // kept as the response body. If result has no properties, soapObject stays
                    // null, the message stays "", and the else branch shows an empty alert.
                    for (int x = 0; x < result.getPropertyCount(); x++) {
                        soapObject = (SoapObject) result.getProperty(x);
                    }
                    String responseMessage = "";
                    if (soapObject != null) {
                        responseMessage = soapObject
                                .getProperty("respMessage").toString();
                    }
                    if (responseMessage.equalsIgnoreCase("success")) {

                        // Records start at property index 2, and the serial is j - 1. With five
                        // properties, the records at 2, 3 and 4 are numbered 1, 2 and 3.
                        for (int j = 2; j < soapObject.getPropertyCount(); j++) {
                            // A property that is not a SoapObject throws ClassCastException here,
                            // which the catch below turns into the timed-out alert.
                            SoapObject recordObj = (SoapObject) soapObject
                                    .getProperty(j);
                            row = new TableRow(Payment_History.this);
                            // A property the record leaves out shows empty or 0, not the previous
                            // record's.
                            status = transactionDate = "";
                            amount = 0.0;
                            if (recordObj.hasProperty("amount")) {
                                // A non-numeric amount throws NumberFormatException, which also
                                // ends in the catch below, leaving earlier records in the lists.
                                amount = Double.parseDouble(recordObj
                                        .getProperty("amount").toString());
                            }
                            if (recordObj.hasProperty("status")) {
                                status = recordObj.getProperty("status")
                                        .toString();
                            }
                            if (recordObj.hasProperty("transaction_date")) {
                                transactionDate = recordObj.getProperty(
                                        "transaction_date").toString();
                            }

                            // Always shows two decimals with at least one integer digit: 1234.5
                            // becomes "1234.50" and a missing amount (0.0) becomes "0.00".
                            amountFormat = new DecimalFormat("#0.00");

                            // An empty date string is passed through as is instead of being given
                            // to the converter.
                            String date = transactionDate.isEmpty() ? "" : AppUtils
                                    .convertDateFormat(transactionDate);
                            serialNumbers.add(String.valueOf((j - 1)));
                            amounts.add(amountFormat.format(amount));
                            statuses.add(status);
                            dates.add(date);
                        }
                    } else {
                        // The server's own message is shown as the alert text. OK reopens the
                        // shop-code entry screen, sets result code 1 and finishes this activity.
                        alertBuilder.setMessage(responseMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent main = new Intent(
                                        getBaseContext(),
                                        FPS_Shop_Code_Entry.class);
                                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(main);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
                    }
                } else {
                    // A null result means the service returned nothing. The alert's OK button
                    // leads to the same exit as the other failure alerts.
                    alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent main = new Intent(
                                    getBaseContext(),
                                    FPS_Shop_Code_Entry.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(main);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
                }

            } catch (Exception e) {
                // Any exception from parsing lands here, including cast and number-format errors,
                // not only timeouts. The alert text is the same in every case.
                e.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent main = new Intent(
                                getBaseContext(),
                                FPS_Shop_Code_Entry.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(main);
                        setResult(1);
                        finish();
                    }
                }).create().show();
            }
            // Binding runs on every path, including after an error alert, so the list is then
            // attached to an empty adapter. The toast shows only if something in this block throws
            // NullPointerException.
            try {
                historyAdapter = new HistoryAdapter(Payment_History.this);
                listView.setAdapter(historyAdapter);
                AppUtils.setListViewHeight(listView);
                historyAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "No records found...",
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
