/*
 * Fetches one shop's monthly stock report from a SOAP service and shows it as a header (district,
 * office, shop number, status) above a list with one row per commodity. onCreate reads the shop
 * code, month name and year from the default shared preferences, falling back to the current month
 * and year, and starts ReportLoadTask. The task calls RationCardService on a worker thread, then
 * showReport fills nine parallel string lists on the main thread, and DetailsAdapter reads those
 * lists by position. A null reply, a non-success message or any parsing error shows a dialog whose
 * OK button returns to FPS_Shop_Code_Entry_Stock with result code 1.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

import service.ShopService;
import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class StockReportDetails extends AppCompatActivity {
    /**
     * The report is fetched through the static RationCardService.getFpStockReport, not through
     * this instance.
     */
    ShopService soapService = new RationCardService();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AppUtils netChecker;
    private AlertDialog.Builder alertBuilder;
    private SoapObject soapResponse;
    protected ProgressDialog progressDialog;
    /**
     * shopCode, month and year come from preferences in onCreate; district, officeName,
     * shopNumber, status and commName are filled from the reply in showReport.
     */
    private String commName, district, officeName, shopNumber, status, month, year, shopCode;
    /**
     * Numeric form of the month name, sent to the service as a string, so "3" for the third month.
     */
    private int monthIndex;
    private TextView districtView, officeView, shopNumberView, statusView, monthView, yearView;
    NumberFormat numberFormat;
    /**
     * Scratch values for one commodity row; after the loop in showReport they hold only the last
     * row's values.
     */
    private Double allotQty, openingBalance, receivedQty, issuedQty, closingQty;
    TableLayout tableLayout;
    TableRow tableRow;
    ListView detailsList;
    DetailsAdapter detailsAdapter;
    /**
     * Parallel lists where index i describes the same commodity in each list. showReport recreates
     * them before every fill, and DetailsAdapter takes its row count from commodityNames, so each
     * list it reads must be at least that long.
     */
    ArrayList<String>
            serialNos,
            commodityNames,
            reservedList,
            openingBalances,
            receivedQuantities,
            allotQuantities,
            issuedQuantities,
            closingBalances,
            pendingList;

    @Override
    public void onBackPressed() {
        // Back returns to the shop code entry screen rather than to whatever screen was below this
        // one, and finish() removes this report.
        Intent dash_stock = new Intent(getBaseContext(), FPS_Shop_Code_Entry_Stock.class);
        dash_stock.addCategory(Intent.CATEGORY_HOME);
        dash_stock.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dash_stock);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertBuilder = new AlertDialog.Builder(this);
        netChecker = new AppUtils(this);
        alertBuilder.setCancelable(false);
        // The dialog only closes the screen when OK is tapped; onCreate carries on and still
        // starts the report request.
        if (!netChecker.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Yields null when the key is absent, and that value is passed to the service as it is.
        shopCode = prefs.getString("st_shop_code", null);
        // The FPS Status route asks no month: it shows the current one.
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based and getMonthName takes a one-based number, so March gives 2
        // and is passed as 3.
        month = prefs.getString("month", netChecker.getMonthName(today.get(Calendar.MONTH) + 1));
        year = prefs.getString("year", String.valueOf(today.get(Calendar.YEAR)));
        // Converts the stored or default month name back to its number for the request.
        monthIndex = netChecker.getMonthNumber(month);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        // Two-decimal pattern: 3.5 would format as "3.50" and 12 as "12.00".
        numberFormat = new DecimalFormat("#0.00");
        setContentView(R.layout.list_stock_det_fps);
        // The task starts before the views below are looked up. This works because onPostExecute
        // runs on the main thread only after onCreate has returned, and by then every view field
        // is assigned.
        new ReportLoadTask().execute(new String[0]);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("FPS Stock Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView scroll = (ScrollTextView) findViewById(R.id.scrolltext);
        String text = "This APP is Designed, Developed by Example Team,Sample Org,Sample City";
        scroll.setText(text);
        scroll.resetScroll();
        detailsList = (ListView) findViewById(R.id.list_stock_details);
        detailsList.setOnItemClickListener(itemClickListener);
        districtView = (TextView) findViewById(R.id.text_district);
        officeView = (TextView) findViewById(R.id.text_office);
        shopNumberView = (TextView) findViewById(R.id.text_shop_number);
        statusView = (TextView) findViewById(R.id.text_status);
        monthView = (TextView) findViewById(R.id.text_month);
        yearView = (TextView) findViewById(R.id.text_year);
        // Month and year are shown at once, before the reply arrives, because they come from
        // preferences and not from the service.
        monthView.setText(month);
        yearView.setText(year);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Raw AsyncTask. onPreExecute shows a progress dialog, doInBackground runs fetchReport on a
     * worker thread, and onPostExecute passes the reply to showReport back on the main thread.
     */
    public class ReportLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchReport((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showReport((SoapObject) result);
        }

        @Override
        protected void onPreExecute() {
            // A fresh builder, so the title, icon and non-cancelable setting given in onCreate do
            // not carry over into the result dialogs.
            alertBuilder = new AlertDialog.Builder(StockReportDetails.this);
            progressDialog = new ProgressDialog(StockReportDetails.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Runs on the worker thread and returns the service reply, or null. The string arguments
         * are not read.
         */
        protected SoapObject fetchReport(String... strings) {
            System.out.println("mon_inp====" + monthIndex);
            System.out.println("year_inp=====" + year);
            soapResponse = RationCardService.getFpStockReport(shopCode, String.valueOf(monthIndex), year);
            if (soapResponse != null) {
                return soapResponse;
            } else {
                soapResponse = null;
            }
            return soapResponse;
        }

        protected void showReport(SoapObject soapObject) {
            // The comment below this line has the reason for the early return.
            super.onPostExecute(soapObject);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // From here the progress dialog is gone in every outcome, including the error dialogs.
            progressDialog.dismiss();
            // New lists on each call, so the adapter sees only this reply's rows and never the
            // rows of an earlier one.
            serialNos = new ArrayList<>();
            commodityNames = new ArrayList<>();
            reservedList = new ArrayList<>();
            openingBalances = new ArrayList<>();
            receivedQuantities = new ArrayList<>();
            allotQuantities = new ArrayList<>();
            issuedQuantities = new ArrayList<>();
            closingBalances = new ArrayList<>();
            pendingList = new ArrayList<>();
            try {
                if (soapObject != null) {
                    tableLayout = (TableLayout) findViewById(R.id.maintab);
                    String dataResponse;
                    SoapObject soapValue = null;
                    // the last property holds the response
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        soapValue = (SoapObject) soapObject.getProperty(i);
                    }
                    // A reply with no properties leaves soapValue null; dataResponse is then empty
                    // and falls to the else branch, which shows an empty message.
                    if (soapValue != null) {
                        dataResponse = soapValue.getProperty("respMessage").toString();
                    } else {
                        dataResponse = "";
                    }
                    // The comparison ignores case, so "SUCCESS" and "Success" both count.
                    if (dataResponse.equalsIgnoreCase("success")) {
                        // Property 0 is the header object holding district, office, shop number
                        // and status; the commodity rows follow it.
                        SoapObject result = (SoapObject) soapValue.getProperty(0);
                        district = result.getProperty("district").toString();
                        officeName = result.getProperty("officeName").toString();
                        shopNumber = result.getProperty("shop_no").toString();
                        status = result.getProperty("status").toString();
                        districtView.setText(district);
                        officeView.setText(officeName);
                        shopNumberView.setText(shopNumber);
                        statusView.setText(status);
                        // Reads rows from index 1 up to count minus 3, so the last two properties
                        // are never read as rows. For example, 7 properties give i = 1 to 4: four
                        // commodity rows after the header.
                        for (int i = 1; i < (soapValue.getPropertyCount() - 2); i++) {
                            SoapObject object = (SoapObject) soapValue.getProperty(i);
                            tableRow = new TableRow(StockReportDetails.this);
                            // A non-numeric value makes parseDouble throw, and a missing property
                            // makes toString throw. The outer catch handles both by showing the
                            // timed-out dialog.
                            allotQty = Double.parseDouble(object.getProperty("allot_qty").toString());
                            closingQty = Double.parseDouble(object.getProperty("closing_balance").toString());
                            commName = object.getProperty("comm_name").toString();
                            issuedQty = Double.parseDouble(object.getProperty("issued_qty").toString());
                            openingBalance = Double.parseDouble(object.getProperty("opening_balance").toString());
                            receivedQty = Double.parseDouble(object.getProperty("received_qty").toString());
                            // Serial numbers follow the loop index, so they start at 1 and match
                            // the order of the reply.
                            serialNos.add(String.valueOf(i));
                            // String.valueOf on a Double gives Java's default text, so 10 becomes
                            // "10.0" and 12.5 becomes "12.5".
                            openingBalances.add(String.valueOf(openingBalance));
                            allotQuantities.add(String.valueOf(allotQty));
                            closingBalances.add(String.valueOf(closingQty));
                            commodityNames.add(String.valueOf(commName));
                            receivedQuantities.add(String.valueOf(receivedQty));
                            issuedQuantities.add(String.valueOf(issuedQty));
                            Calendar calendar = Calendar.getInstance();
                            int currentMonth = calendar.get(Calendar.MONTH);
                            calendar.get(Calendar.YEAR);
                            netChecker.getMonthName(currentMonth + 1);
                        }
                    } else {
                        // Any message other than success is shown word for word.
                        alertBuilder.setMessage(dataResponse).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // CLEAR_TOP with SINGLE_TOP reuses an entry screen already in the
                                // task, removing the screens above it, instead of stacking a new
                                // copy.
                                Intent dash_stock = new Intent(getBaseContext(), FPS_Shop_Code_Entry_Stock.class);
                                dash_stock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(dash_stock);
                                setResult(1);
                                finish();
                            }
                        }).create().show();
                    }
                } else {
                    alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent dash_stock = new Intent(getBaseContext(), FPS_Shop_Code_Entry_Stock.class);
                            dash_stock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(dash_stock);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
                }
            } catch (Exception excep) {
                // Cast, parse and lookup failures anywhere in the reply end up here and are
                // reported as a timeout.
                excep.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent dash_stock = new Intent(getBaseContext(), FPS_Shop_Code_Entry_Stock.class);
                        dash_stock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(dash_stock);
                        setResult(1);
                        finish();
                    }
                }).create().show();
            }
            // The adapter is attached in every outcome; after a failure the lists are empty but
            // not null, so the list shows no rows.
            try {
                detailsAdapter = new DetailsAdapter(StockReportDetails.this);
                detailsList.setAdapter(detailsAdapter);
                AppUtils.setListViewHeight(detailsList);
                detailsAdapter.notifyDataSetChanged();
            } catch (NullPointerException nullExcep) {
                Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the activity's lists directly instead of holding its own copy, so it must only be
     * attached after showReport has created them.
     */
    public class DetailsAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private Context context;

        public DetailsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commodityNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds a row's text views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView
                    serialView,
                    commodityView,
                    openingView,
                    receivedView,
                    allotView,
                    issuedView,
                    closingView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; a recycled view brings
            // its holder back through getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.stock_det_fps, null);
                holder.serialView = (TextView) convertView.findViewById(R.id.text_sno_sk_fps);
                holder.commodityView = (TextView) convertView.findViewById(R.id.text_com_sk_fps);
                holder.openingView = (TextView) convertView.findViewById(R.id.text_ob_sk_fps);
                holder.receivedView = (TextView) convertView.findViewById(R.id.text_rece_sk_fps);
                holder.allotView = (TextView) convertView.findViewById(R.id.text_allot_sk_fps);
                holder.issuedView = (TextView) convertView.findViewById(R.id.text_issued_sk_fps);
                holder.closingView = (TextView) convertView.findViewById(R.id.text_cb_sk_fps);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each call, because a recycled row still shows the text of its
            // previous position.
            holder.serialView.setText(serialNos.get(position));
            holder.commodityView.setText(commodityNames.get(position));
            holder.openingView.setText(openingBalances.get(position));
            holder.receivedView.setText(receivedQuantities.get(position));
            holder.allotView.setText(allotQuantities.get(position));
            holder.issuedView.setText(issuedQuantities.get(position));
            holder.closingView.setText(closingBalances.get(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Only forwards to BaseAdapter.
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog still showing when the screen is destroyed during a load,
        // because showReport then returns before it can dismiss it.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the tapped row's one-based number, so tapping the first row shows "1".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The SuppressLint annotation covers this duration of 300, which is not one of Toast's
            // LENGTH constants.
            Toast.makeText(getApplicationContext(), "" + (position + 1), 300).show();
        }
    };
}
