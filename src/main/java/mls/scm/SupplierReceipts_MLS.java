/*
 * Shows the supplier receipts for one MLS point, whose code and district name are read from the
 * default shared preferences. onCreate starts FetchReceiptsTask, which calls the SOAP service on a
 * worker thread. Its onPostExecute, on the UI thread, fills four parallel string lists (serial
 * number, commodity, quantity, unit). ReceiptAdapter then reads those lists by position to build
 * the list rows. A null response, a message other than success, or any exception while parsing
 * shows a dialog whose OK button returns to MLS_Point_Code_Entry.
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

public class SupplierReceipts_MLS extends AppCompatActivity {
    /**
     * Read from the "new_mls_code" preference in onCreate and passed unchanged to the service; it
     * is null when that key was never stored.
     */
    private String mls_code;
    /**
     * Written on the worker thread in doInBackground; the UI thread gets the same object as the
     * onPostExecute argument.
     */
    private SoapObject response;
    private SharedPreferences preference;
    /**
     * Reassigned to a two-decimal "#0.00" pattern for each receipt before formatting, so 12.5
     * shows as "12.50" and 3 as "3.00".
     */
    NumberFormat n;
    TableRow row;
    private String commodity,unit_type,mls_point_name;
    private TextView mls_point_name_1,textView,textView1,text_district;
    private String district_name;
    private Double received_qty;
    protected ProgressDialog progressDialog;
    /**
     * Parallel lists: index k in each describes the same receipt. They stay null until the first
     * onPostExecute creates them.
     */
    ArrayList<String> serialNos,commodityNames,quantities,units;
    ReceiptAdapter adapter;
    ListView lv;
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Used both for the network check in onCreate and for turning a month number into its name.
     */
    private AppUtils monthNameHelper;
    /**
     * Shared dialog builder; onPreExecute replaces it, so the result dialogs use a fresh builder
     * rather than the network-check one.
     */
    private android.support.v7.app.AlertDialog.Builder builder;
    private SharedPreferences.Editor edit;

    /**
     * Back opens the code entry screen. CLEAR_TASK takes effect only with NEW_TASK, so the screens
     * opened before it stay under it.
     */
    public void onBackPressed() {
        Intent l=new Intent(getBaseContext(),MLS_Point_Code_Entry.class);
        l.addCategory(Intent.CATEGORY_HOME);
        l.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(l);
        finish();

    }

    /**
     * The toolbar's up arrow takes the same route as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Tapping a row shows its 1-based position, so the first row shows "1".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView listView, View view, int listPosition, long id) {

            Toast.makeText(getApplicationContext(),listPosition + 1+"",300).show();

        }
    };
    /**
     * The dialog cannot be dismissed without a choice. Yes sends an ACTION_MAIN/CATEGORY_HOME
     * intent to bring up the home screen without finishing this screen; No only closes the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Confirmation"); // Title
        alertBuilder.setIcon(R.drawable.stop_sign);
        alertBuilder.setMessage("Are you sure to quit from this APP?").setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertBuilder.create().show();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.builder = new android.support.v7.app.AlertDialog.Builder(SupplierReceipts_MLS.this);
        monthNameHelper = new AppUtils(SupplierReceipts_MLS.this);
        builder.setCancelable(false);

        // The dialog does not stop onCreate, so the fetch below still starts; only the OK button
        // finishes the screen.
        if (!monthNameHelper.isNetworkAvailable()) {
            builder.setIcon(R.drawable.stop_sign);
            builder.setTitle("Internet Connection");
            builder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();

                }
            }).create().show();
        }
        // setStatusBarColor exists only from API 21, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f9efc"));


        }
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        edit = preference.edit();
        mls_code = preference.getString("new_mls_code", null);

        district_name = preference.getString("dist_name", null);
        n=new DecimalFormat("#0.0");

        // execute() runs onPreExecute at once on this thread, before setContentView. onPostExecute
        // is posted to the main thread, so it runs only after onCreate returns, when lv and the
        // views already exist.
        new FetchReceiptsTask().execute();

        setContentView(R.layout.list_supplier_receipt);
        android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Supplier Receipts Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView stv = (ScrollTextView) this.findViewById(R.id.scrolltext);
        stv.setText("This APP is Designed, Developed by Example Division,Example Centre,Example City");
        stv.resetScroll();
        // onPostExecute later sets the adapter on this list and sizes it to its rows.
        lv=(ListView)findViewById(R.id.list_supp_rec_mls);
        lv.setOnItemClickListener(itemClickListener);
        text_district=(TextView)findViewById(R.id.text_district);
        text_district.setText(district_name);


    }

    /**
     * The inflated items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ignores its execute() parameters and reads the outer mls_code instead; the result is a
     * SoapObject or null.
     */
    public class FetchReceiptsTask extends AsyncTask<String, Object, SoapObject> {
        /*
         * when the Activity invokes the execute method on Async Task, the task
         * is executed in a worker or background thread*/

        /*
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()*/

        @Override
        protected SoapObject doInBackground(String... params) {
            // A null from the service reaches onPostExecute as null and leads to the network error
            // dialog.
            response = RationCardService.getSupplierReceipts(mls_code);
            System.out.println("Response_is==" + response);
            if (response != null) {

                return response;
            } else
                return null;

        }

        /*
         * invoked on the UI thread before the task is executed. This step is
         * normally used to setup the task, for instance by showing a progress
         * bar in the user interface.*/

        @Override
        protected void onPreExecute() {
            // Runs synchronously inside execute(); the progress dialog stays up until
            // onPostExecute dismisses it.
            builder = new android.support.v7.app.AlertDialog.Builder(SupplierReceipts_MLS.this);
            progressDialog = new ProgressDialog(SupplierReceipts_MLS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }

        /*
         * invoked on the UI thread after the background computation finishes.
         * The result of the background computation is passed to this step as a
         * parameter. This method won't be invoked if the task was cancelled.*/

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // Dismissed before parsing so that any error dialog shown below is not hidden under
            // it.
            progressDialog.dismiss();
            // New empty lists on each run, so rows from an earlier result are never shown again.
            serialNos=new ArrayList<>();
            commodityNames=new ArrayList<>();
            quantities=new ArrayList<>();
            units=new ArrayList<>();

            try {
                if (result != null) {
                    SoapObject receiptData=null;
                    String respMessage="";
                    // the last property of the response holds the receipt data
                    for (int i=0;i<result.getPropertyCount();i++){

                         receiptData=(SoapObject)result.getProperty(i);

                    }
                    // With no properties, receiptData stays null and respMessage stays "", so the
                    // else branch shows a dialog with an empty message.
                    if (receiptData!=null) {
                        respMessage = receiptData.getProperty("respMessage").toString();

                    }
                    // The comparison ignores case, so "SUCCESS" also counts as success.
                    if(respMessage.equalsIgnoreCase("success")) {
                        // receipt entries start after the first three header properties
                        for (int i = 3; i < receiptData.getPropertyCount(); i++) {

                            // Runs once per entry but always reads the same header value. With
                            // three or fewer properties the loop body never runs, the lists stay
                            // empty and the header texts keep their layout values.
                            mls_point_name = receiptData.getProperty("mlspointName").toString();
                            System.out.println("mls_point_name=="+ mls_point_name);
                            mls_point_name_1 = (TextView)findViewById(R.id.text_mls_point_name);
                            mls_point_name_1.setText(mls_point_name);
                            // A property here that is not a SoapObject throws ClassCastException,
                            // which the catch below reports as a timeout.
                            SoapObject receipt_detail = (SoapObject) receiptData.getProperty(i);
                            row = new TableRow(SupplierReceipts_MLS.this);
                            // A field the entry leaves out shows empty or 0, not the previous entry's.
                            commodity = unit_type = "";
                            received_qty = 0.0;
                            if (receipt_detail.hasProperty("commodity")) {
                                commodity = receipt_detail.getProperty("commodity").toString();
                            }
                            if (receipt_detail.hasProperty("received_qty")) {
                                // Non-numeric text throws NumberFormatException; entries added
                                // before it stay in the lists, and the timeout dialog is shown.
                                received_qty = Double.parseDouble(receipt_detail.getProperty("received_qty").toString());
                            }
                            if (receipt_detail.hasProperty("unit_type")) {
                                unit_type = receipt_detail.getProperty("unit_type").toString();
                            }
                            n=new DecimalFormat("#0.00");
                            // Numbers rows from 1: property index 3 gives "1" and index 5 gives
                            // "3".
                            serialNos.add(String.valueOf(i-2));
                            commodityNames.add(commodity);
                            units.add(unit_type);
                            quantities.add(n.format(received_qty));
                            // Month and year come from the device clock, not from the response.
                            Calendar cal=Calendar.getInstance();

                            int month = cal.get(Calendar.MONTH);
                            System.out.println("month==="+month);
                            int year = cal.get(Calendar.YEAR);
                            System.out.println("year==="+year);
                            textView = (TextView)findViewById(R.id.text_month);
                            textView1 = (TextView)findViewById(R.id.text_year);
                            // Calendar.MONTH is zero-based (January is 0), so month + 1 passes 1
                            // for January.
                            String montname = monthNameHelper.getMonthName(month + 1);
                            textView.setText(montname);
                            textView1.setText(String.valueOf(year));
                        }
                    }else{
                        // Shows the server's own message. CLEAR_TOP with SINGLE_TOP reuses an
                        // MLS_Point_Code_Entry already on the stack and removes the screens above
                        // it; result code 1 is set before this screen finishes.
                        builder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getBaseContext(),
                                        MLS_Point_Code_Entry.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
                    }
                } else {
                    // A null result comes from doInBackground when the service returned nothing.
                    builder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getBaseContext(),
                                            MLS_Point_Code_Entry.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    setResult(1);
                                    finish();
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                // Any exception while parsing ends here, whatever its cause, with the same route
                // back to code entry.
                e.printStackTrace();
                builder.setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getBaseContext(),
                                        MLS_Point_Code_Entry.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
            }
            // Runs after every outcome above. On the failure paths the lists are empty, so the
            // list shows no rows behind the dialog.
            try {

                adapter = new ReceiptAdapter(SupplierReceipts_MLS.this);
                lv.setAdapter(adapter);
                AppUtils.setListViewHeight(lv);
                adapter.notifyDataSetChanged();
            }
            catch (NullPointerException e){
                Toast.makeText(getApplicationContext(),"No records found...",Toast.LENGTH_LONG).show();
            }
        }

        }
    /**
     * Reads the outer activity's lists directly. getCount uses commodityNames while getView
     * indexes all four by the same position, so the four lists must stay the same length.
     */
    public class ReceiptAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;

        public ReceiptAdapter(Context applicationContext) {
            this.context = applicationContext;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Throws if called before onPostExecute has created the lists.
            return commodityNames.size();

        }
        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than receipt data; callers needing the values read
            // the outer lists.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReceiptViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ReceiptViewHolder();
                convertView = inflater.inflate(R.layout.supplier_receipt, null);
                viewHolder.serialNoView = (TextView) convertView
                        .findViewById(R.id.text_sno);
                viewHolder.commodityView = (TextView) convertView
                        .findViewById(R.id.text_comm_name);
                viewHolder.quantityView = (TextView) convertView
                        .findViewById(R.id.text_rec_qty);
                viewHolder.unitsView = (TextView) convertView
                        .findViewById(R.id.text_units);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReceiptViewHolder) convertView.getTag();
            }
            viewHolder.serialNoView.setText(serialNos.get(position));
            viewHolder.commodityView.setText(commodityNames.get(position));
            viewHolder.quantityView.setText(quantities.get(position));
            viewHolder.unitsView.setText(units.get(position));

            return convertView;
        }
        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        /**
         * Caches the row's TextViews so recycled rows skip findViewById.
         */
        public class ReceiptViewHolder {
            TextView serialNoView,commodityView,quantityView,unitsView;

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        // Home opens MainTabActivity with request code 0. Quit has no return, so after the dialog
        // is shown control falls through to the super call, whose result is returned.
        switch (item.getItemId()) {

            case R.id.action_home:
                Intent in = new Intent(getApplicationContext(),
                        MainTabActivity.class);
                startActivityForResult(in, 0);
                return true;
            case R.id.action_quit:
                showQuitDialog();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        // Dismisses a progress dialog still showing when the screen goes away; a task that
        // finishes later returns early through the isDestroyed check.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    }
