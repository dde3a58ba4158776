/*
 * Shows one MLS point's food basket stock register: a table of each commodity's opening balance,
 * received, moved-in, issued and closing quantities and closing variation, with the point's name
 * and the current month and year. onCreate reads the saved code from default preferences and
 * starts LoadStockTask, which calls RationCardService off the main thread with type "FB" and that
 * code. Back on the main thread, the task parses the SOAP reply into nine parallel string lists on
 * the activity, then attaches a StockAdapter that reads those lists by position. Every failure
 * path shows a dialog whose OK returns to MainTabActivity.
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

public class Food_Basket_Stock_MLS  extends AppCompatActivity {
    /**************
     * Generic Data
     ***********/
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private android.support.v7.app.AlertDialog.Builder alertBuilder = null;
    private String mlsCode = null;
    private AppUtils connectionChecker = null;
    protected ProgressDialog progressDialog = null;
    /**
     * Holds the latest service reply; the background task writes it and also returns it.
     */
    private SoapObject response = null;
    private String  commodity   =null,
            unitType=null,
            mlsPointName=null;
    /**
     * Per-row scratch values, reset to 0.0 before each commodity is read so a missing field never
     * carries over.
     */
    private Double  issuedQty=null,
            moveInQty=null,
            openingBalance=null,
            receivedQty=null,
            variationCb=null,
            closingBalance=null;
    private TextView monthView = null, yearView = null, mlsPointNameView = null;
    NumberFormat numberFormat;
    TableRow row;
    StockAdapter stockAdapter;
    /**
     * Parallel lists: index n of each list describes the same table row, and all nine grow
     * together, so they always have equal length for the adapter.
     */
    ArrayList<String> snoList, commodityList, unitsList, obList, recList, movedList, issuedList, cbList,varyCbList;
    String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /****************
     * Layout Objects
     ***************/
    ListView stockListView = null;

    /*****************
     * Shows the number of the tapped row
     ******************/

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Positions are 0-based, so tapping the first row shows "1".
            Toast.makeText(getApplicationContext(), String.valueOf(position + 1), 300).show();
        }
    };

    /**
     * Yes opens the device home screen, which sends the app to the background without finishing
     * this activity; No just closes the dialog.
     */
    private void showQuitDialog() {
        final AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
        quitDialog.setTitle("Confirmation");
        quitDialog.setIcon(R.drawable.stop_sign);
        quitDialog.setMessage("Are you sure to quit from this APP?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, not to a screen of this
                // app.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = quitDialog.create();
        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MLS_Code_Entry_Stock_Reg.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Back opens the code entry screen. CLEAR_TASK takes effect only with NEW_TASK, so the
        // screens opened before it stay under it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing here removes this screen, so Back from the code entry screen does not return
        // to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = new Bundle();
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        connectionChecker = new AppUtils(this);
        alertBuilder.setCancelable(false);
        // The dialog's OK finishes the screen, but onCreate carries on either way, so the stock
        // request below is still started.
        if (!connectionChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Food_Basket_Stock_MLS.this.finish();
                        }
                    }).create()
                    .show();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        // The code saved under "new_mls_code"; null when nothing was saved, and it is passed to
        // the service as is.
        mlsCode = preferences.getString("new_mls_code", null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        // onPreExecute runs at once on this thread, so the progress dialog shows before the layout
        // is set. onPostExecute is posted to the main thread and cannot run until onCreate
        // returns, so stockListView is assigned by the time results are bound.
        new LoadStockTask().execute(new String[0]);
        setContentView(R.layout.list_stock_reg_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("MLS Food Basket Stock");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView text = (ScrollTextView) findViewById(R.id.scrolltext);
        text.setText("This APP is Designed, Developed by Sample Division,Acme Labs, Springfield");
        text.resetScroll();
        // Taps on rows go to itemClickListener, which only toasts the row number.
        stockListView = (ListView) findViewById(R.id.list_stock_details);
        stockListView.setOnItemClickListener(itemClickListener);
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
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Quit only opens the confirmation dialog and then falls through to the default handling.
        if (id == R.id.action_quit) {
            showQuitDialog();
        }
        if (id == R.id.action_home) {
            // Request code 0; this class has no onActivityResult, so any result from
            // MainTabActivity is not handled here.
            Intent start = new Intent(getApplicationContext(), MainTabActivity.class);
            startActivityForResult(start, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public class LoadStockTask extends AsyncTask {

        /******************
         * Method to fetch the MLS food basket stock from the web service
         *******************/
        protected SoapObject loadStockData(String... urls) {
            // Runs on the background thread. A null reply is passed on unchanged and later shows
            // the network error dialog.
            response = RationCardService.getMlsStockRegister("FB", mlsCode);
            if (response != null)
                return response;
            else
                return null;
        }

        /*******************
         * Method to handle server response after Async execution
         ************/

        protected void handleStockResponse(SoapObject result) {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // The dialog was created in onPreExecute, and it is dismissed before any result or
            // error dialog appears.
            progressDialog.dismiss();
            // New lists on every result, so a repeated load never appends to old rows; after a
            // failure they stay empty and the adapter shows no rows.
            snoList=new ArrayList<>();
            commodityList = new ArrayList<>();
            unitsList = new ArrayList<>();
            obList = new ArrayList<>();
            recList = new ArrayList<>();
            movedList = new ArrayList<>();
            issuedList = new ArrayList<>();
            cbList = new ArrayList<>();
            varyCbList = new ArrayList<>();
            // Stays empty when no record is found, which is not "success", so the else branch then
            // shows a dialog with an empty message.
            String respMsg="";
            try {
                if (result != null) {

                    SoapObject parentObject=null;
                    // Only the last property survives this loop. An empty result leaves
                    // parentObject null. A property that is not a SoapObject throws
                    // ClassCastException, which the catch below reports as a timeout.
                    for(int i=0;i<result.getPropertyCount();i++){
                        parentObject=(SoapObject) result.getProperty(i);
                    }
                    if (parentObject != null)
                        respMsg=parentObject.getProperty("respMessage").toString();

                    if (respMsg.equalsIgnoreCase("success")) {
                        // Properties 0 to 2 are header fields and are skipped, and each later
                        // property is one commodity. The serial number is i-2, so property 3
                        // becomes row "1" and property 4 becomes row "2".
                        for (int i=3;i<parentObject.getPropertyCount();i++) {
                            // Set on every pass, so the point name appears only when at least one
                            // commodity row exists.
                            mlsPointName=parentObject.getProperty("mlspointName").toString();
                            mlsPointNameView=(TextView)findViewById(R.id.text_mls_point_name);
                             mlsPointNameView.setText(mlsPointName);
                            /**************
                             * To get data from server response
                             *************/

                            SoapObject commodityData=(SoapObject)parentObject.getProperty(i);
                            row=new TableRow(Food_Basket_Stock_MLS.this);
                            // A field the row leaves out shows empty or 0, not the previous row's.
                            commodity = unitType = "";
                            issuedQty = moveInQty = openingBalance = receivedQty = variationCb = closingBalance = 0.0;
                            // Missing text fields stay "", and a value that is present but not
                            // numeric makes parseDouble throw NumberFormatException, which ends up
                            // in the catch.
                            if(commodityData.hasProperty("commodity"))
                            { commodity = commodityData.getProperty("commodity").toString(); }
                            if(commodityData.hasProperty("unit_type"))
                            { unitType = commodityData.getProperty("unit_type").toString(); }
                            if(commodityData.hasProperty("issued_qty"))
                            { issuedQty = Double.parseDouble(commodityData.getProperty("issued_qty").toString()); }
                            if(commodityData.hasProperty("move_in_qty"))
                            { moveInQty = Double.parseDouble(commodityData.getProperty("move_in_qty").toString()); }
                            if(commodityData.hasProperty("ob"))
                            { openingBalance = Double.parseDouble(commodityData.getProperty("ob").toString()); }
                            if(commodityData.hasProperty("received_qty"))
                            { receivedQty = Double.parseDouble(commodityData.getProperty("received_qty").toString()); }
                            if(commodityData.hasProperty("variation_cb"))
                            { variationCb = Double.parseDouble(commodityData.getProperty("variation_cb").toString()); }
                            if(commodityData.hasProperty("cb"))
                            { closingBalance = Double.parseDouble(commodityData.getProperty("cb").toString()); }
                            // When both keys are present, "cb_qty" wins because it is read last.
                            if(commodityData.hasProperty("cb_qty"))
                            { closingBalance = Double.parseDouble(commodityData.getProperty("cb_qty").toString()); }

                             /*********
                             * To format the decimals
                             *****/
                             numberFormat = new DecimalFormat("#0.000");
                            /*********
                             * To add values into Array Lists
                             *
                             *****/

                            snoList.add(String.valueOf(i-2));
                            commodityList.add(commodity);
                            unitsList.add(unitType);
                            // "#0.000" always shows three decimals and at least one integer digit:
                            // 5 becomes "5.000", 0.5 becomes "0.500" and 12.3456 becomes "12.346".
                            obList.add(numberFormat.format(openingBalance));
                            recList.add(numberFormat.format(receivedQty));
                            movedList.add(numberFormat.format(moveInQty));
                            issuedList.add(numberFormat.format(issuedQty));
                            cbList.add(numberFormat.format(closingBalance));
                            varyCbList.add(numberFormat.format(variationCb));
                            // Calendar.MONTH is 0-based (January is 0), so month+1 below hands
                            // getMonthName 1 for January; the header is rewritten with the same
                            // value on every row.
                            Calendar calendar=Calendar.getInstance();
                            int month=calendar.get(Calendar.MONTH);
                            int year=calendar.get(Calendar.YEAR);
                            monthView=(TextView)findViewById(R.id.text_month);
                            yearView=(TextView)findViewById(R.id.text_year);
                            String monthToShow=connectionChecker.getMonthName(month + 1);
                            monthView.setText(monthToShow);
                            yearView.setText(String.valueOf(year));
                        }
                    } else {
                        // A reply that is not "success" shows its own message. OK brings back an
                        // existing MainTabActivity with the screens above it cleared, sets result
                        // 1 and closes this screen.
                        alertBuilder.setMessage(respMsg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        Food_Basket_Stock_MLS.this.setResult(1);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
               else {
                    // A null reply, from the service or from a destroyed-check pass, gets the
                    // network error text with the same OK handling.
                    alertBuilder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    Food_Basket_Stock_MLS.this.setResult(1);
                                    finish();

                                }
                            })
                            .create()
                            .show();
                }


            } catch (Exception e) {
                // Any exception while parsing, including casts and number parsing, is shown as a
                // timeout. Rows added before the failure stay in the lists and are still shown
                // below.
                e.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                Food_Basket_Stock_MLS.this.setResult(1);
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
            // Runs after success and after every failure alike. After a failure the lists are
            // empty, so the adapter reports zero rows. A NullPointerException while attaching or
            // sizing the list shows a "No records found" toast instead.
            try {
                stockAdapter = new StockAdapter(Food_Basket_Stock_MLS.this);
                stockListView.setAdapter(stockAdapter);
                AppUtils.setListViewHeight(stockListView);
                stockAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
            }
        }

        /**********
         * method overrides
         **************/
        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes new String[0] as the whole varargs array, so params really is a
            // String[] and this cast succeeds.
            return loadStockData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result casts to a null SoapObject without error and reaches the network error
            // branch.
            handleStockResponse((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
            // A fresh builder, so the result dialogs carry none of the title or icon set for the
            // connection warning in onCreate.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(Food_Basket_Stock_MLS.this);
            // Not cancelable, so the user waits until handleStockResponse dismisses it.
            progressDialog = new ProgressDialog(Food_Basket_Stock_MLS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

    }

    /**
     * Binds one inflated stock_reg_rep row for each list index, reading the activity's nine lists
     * directly rather than holding its own copy.
     */
    public class StockAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;

        public StockAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Caches a row's nine TextViews in the view's tag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView snoView, commodityView, unitsView, obView, recView, movedView, issuedView, cbView,varyCbView;
        }

        @Override
        public int getCount() {
            // The row count follows commodityList; the other lists are the same length, so
            // get(position) below stays in range.
            return commodityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not row data; nothing in this class reads it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // views are looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's own layout parameters from its
                // root are not applied against the list.
                convertView = inflater.inflate(R.layout.stock_reg_rep, null);
                holder.snoView = (TextView) convertView.findViewById(R.id.text_sno_sk);
                holder.commodityView = (TextView) convertView.findViewById(R.id.text_com_sk);
                holder.unitsView = (TextView) convertView.findViewById(R.id.text_units_sk);
                holder.obView = (TextView) convertView.findViewById(R.id.text_ob_sk);
                holder.recView = (TextView) convertView.findViewById(R.id.text_rec_sk);
                holder.movedView = (TextView) convertView.findViewById(R.id.text_moved_sk);
                holder.issuedView = (TextView) convertView.findViewById(R.id.text_issued_sk);
                holder.cbView = (TextView) convertView.findViewById(R.id.text_cb_sk);
                holder.varyCbView = (TextView) convertView.findViewById(R.id.text_vary_cb_sk);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, so a recycled row never keeps text from its
            // previous position.
            holder.snoView.setText(snoList.get(position));
            holder.commodityView.setText(commodityList.get(position));
            holder.unitsView.setText(unitsList.get(position));
            holder.obView.setText(obList.get(position));
            holder.recView.setText(recList.get(position));
            holder.movedView.setText(movedList.get(position));
            holder.issuedView.setText(issuedList.get(position));
            holder.cbView.setText(cbList.get(position));
            holder.varyCbView.setText(varyCbList.get(position));
            return convertView;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }
}
