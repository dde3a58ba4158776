/*
 * Shows a list of per-school allotment rows for the shop code kept in the default shared
 * preferences. onCreate reads that code and starts MdmLoadTask. The task's background step calls
 * fetchReport, which subclasses can override to ask the shop service for a different report. Back
 * on the UI thread, showResults unpacks the SOAP reply into five parallel lists and binds
 * MdmListAdapter, which renders one row per index. Every failure path shows a dialog whose OK
 * button returns to DashboardActivity.
 */
package nic.fps.scm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

import service.ShopService;
import util.AppUtils;
import util.DecimalUtils;
import util.ScrollTextView;
import webservice.RationCardService;

/**
 * MDM Displaying Abstract Details
 */
public class MDMActivity extends AppCompatActivity {

    // Holds the SOAP Response
    SoapObject response = null;

    // Instance of Web Service
    ShopService shopService = new RationCardService();
    /**
     * Replaced in onCreate by a new instance; used for the connectivity check and for turning
     * month numbers into names.
     */
    AppUtils networkHelper = new AppUtils(this);

    /** The report this screen lists; ICDSActivity asks for its ICDS twin. */
    protected SoapObject fetchReport(String shopCode) {
        // Runs on the AsyncTask worker thread through loadData. shopCode has already been read
        // from preferences, because onCreate reads it before it starts the task.
        return shopService.getMDMReportMobile(shopCode);
    }

    // Loads the MDM details in the background
    public class MdmLoadTask extends AsyncTask {

        // Method to load the Data from Service
        protected SoapObject loadData(String... strings) {
            // Also stored in the shared response field, which showResults later reuses as the
            // current-row variable.
            response = fetchReport(shopCode);

            if (response != null) {
                return response;
            }
            return null;
        }

        // Method invoked when its execution has completed
        protected void showResults(SoapObject result) {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // Closes the dialog opened in onPreExecute before any result or error dialog appears.
            progressDialog.dismiss();

            // New lists are made on every run, before the try block, so the adapter never sees an
            // earlier response and never finds these lists null, even when loading failed.
            serialNumbers = new ArrayList<>();
            schoolIds = new ArrayList<>();
            itemCounts = new ArrayList<>();
            allotQtys = new ArrayList<>();
            receivedQtyList = new ArrayList<>();

            try {
                if (result != null) {
                    SoapObject end = null;
                    mainTable = (TableLayout) findViewById(R.id.maintab);
                    // Only the last property survives the loop. With three properties, end becomes
                    // property 2 and properties 0 and 1 are ignored.
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        end = (SoapObject) result.getProperty(i);
                    }

                    if (end != null) {

                        // Any exception from here on, such as a missing field or a failed cast, is
                        // handled by the catch below, which shows the timeout message.
                        String resp = end.getProperty("respMessage").toString();
                        if (resp.equalsIgnoreCase("success")) {

                            // The last two properties of end are not rows. With 5 properties,
                            // indices 0, 1 and 2 become list rows 1, 2 and 3.
                            for (int i = 0; i < end.getPropertyCount() - 2; i++) {
                                response = (SoapObject) end.getProperty(i);

                                tableRow = new TableRow(MDMActivity.this);
                                // A non-numeric allot_qty throws here. Rows already added before
                                // the failing one stay in the lists and are still shown.
                                allotQty = Double.parseDouble(response.getProperty("allot_qty").toString());
                                schoolId = response.getProperty("school_id").toString();
                                itemCount = response.getProperty("count").toString();
                                receivedQty = response.getProperty("received_qty").toString();

                                // Rounded to two decimal places by DecimalUtils, then stored as
                                // text in allotQtys.
                                BigDecimal allotQtyFormatter = DecimalUtils.roundToScale(allotQty, 2);

                                // Serial numbers are 1-based: index 0 is shown as "1".
                                serialNumbers.add(String.valueOf(i + 1));
                                schoolIds.add(schoolId);
                                itemCounts.add(itemCount);
                                allotQtys.add(String.valueOf(allotQtyFormatter));
                                receivedQtyList.add(receivedQty);

                                // The month and year come from the device clock, not from the
                                // response, and are rewritten on every row. With zero rows they
                                // are never set.
                                Calendar calendar = Calendar.getInstance();
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                monthText = (TextView) findViewById(R.id.text_month);
                                yearText = (TextView) findViewById(R.id.text_year);

                                // Calendar.MONTH counts from zero, so January (0) is passed as 1.
                                String monthNane = networkHelper.getMonthName(month + 1);
                                monthText.setText(monthNane);
                                yearText.setText(String.valueOf(year));
                            }
                        } else {
                            // Shows the server's message for any reply other than "success". OK
                            // returns to the dashboard, clearing the screens above it, sets result
                            // 1 and closes this screen.
                            alertBuilder.setMessage(resp).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    setResult(1);
                                    finish();
                                }
                            })
                                    .create()
                                    .show();
                        }
                    } else {
                        // Reached when the reply has no properties, so end stays null.
                        alertBuilder.setMessage("").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                setResult(1);
                                finish();
                            }
                        })
                                .create().show();
                    }
                } else {
                    // loadData returns null when fetchReport gives no response.
                    alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            setResult(1);
                            finish();
                        }
                    })
                            .create()
                            .show();
                }
            }
            // Catching any failure while reading the response
            catch (Exception e) {
                e.printStackTrace();
                // The same exit path as the other failures, used for any exception thrown while
                // the reply is unpacked.
                alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        setResult(1);
                        finish();
                    }
                })
                        .create()
                        .show();
            }


            // Populating the Adapter
            try {
                // Runs after every outcome. After an error the lists are empty, so the adapter
                // reports zero rows.
                adapter = new MdmListAdapter(MDMActivity.this);
                listView.setAdapter(adapter);
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();
            }
            // Catching Null Pointer Exception
            catch (NullPointerException n) {
                Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // onCreate passes new String[0], so the varargs array's runtime type is String[] and
            // the cast succeeds.
            return loadData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, so showResults can touch the views directly.
            showResults((SoapObject) o);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // execute() calls this on the UI thread inside onCreate, before setContentView. It
            // replaces the builder that onCreate made.
            alertBuilder = new AlertDialog.Builder(MDMActivity.this);
            progressDialog = new ProgressDialog(MDMActivity.this);
            progressDialog.setMessage("Processing Data...");
            // Cannot be dismissed by the user; only showResults or onDestroy closes it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }
    }

    // Adapter to Handle ListView Operations
    MdmListAdapter adapter;

    // Shared Prefernces
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    // Array to hold the respective values
    ArrayList<String> serialNumbers;
    /**
     * The five lists run in parallel: index i in each belongs to list row i, and the adapter's
     * count comes from itemCounts.
     */
    ArrayList<String> schoolIds;
    ArrayList<String> itemCounts;
    ArrayList<String> allotQtys;
    ArrayList<String> receivedQtyList;

    // Values of the current row
    private String shopCode;
    /**
     * Scratch values for the row being parsed, overwritten on each loop pass.
     */
    private String schoolId;
    private Double allotQty;
    private String receivedQty;
    private String itemCount;

    // TextView Variables
    private TextView monthText;
    private TextView yearText;
    private TextView shopNumberText;

    // Progress Dialog
    ProgressDialog progressDialog;
    /**
     * Built in onCreate, then rebuilt in onPreExecute; every result dialog uses the later builder.
     */
    AlertDialog.Builder alertBuilder;
    NumberFormat numberFormat;

    // TableLayout and TableRow
    TableLayout mainTable;
    TableRow tableRow;

    // ListView to display the MDM details
    ListView listView;

    // On Bacck Pressed Implementation
    @Override
    public void onBackPressed() {
        // Back goes to the shop code entry screen and clears the task instead of returning to the
        // previous screen.
        Intent intent = new Intent(getBaseContext(), FPS_Shop_Code_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Setting the set layout and initializing the variables
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alertBuilder = new AlertDialog.Builder(this);
        networkHelper = new AppUtils(MDMActivity.this);
        alertBuilder.setCancelable(false);

        // The dialog does not stop onCreate: the load still starts, and OK only closes this
        // screen.
        if (!networkHelper.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        }

        // Getting SharedPreference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Null if no shop was ever saved. MainActivity writes this key after a shop passes
        // validation.
        shopCode = prefs.getString("st_shop_code", null);

        // Status bar colouring needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        numberFormat = new DecimalFormat("#0.00");
        MdmLoadTask mdmLoadTask = new MdmLoadTask();
        // onPreExecute runs right away; doInBackground runs on a worker thread; onPostExecute is
        // posted to the main thread and runs only after onCreate returns, so the layout and
        // listView exist by then.
        mdmLoadTask.execute(new String[0]);
        setContentView(R.layout.list_mdm_fps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("FPS MDM Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Scroll Text Module
        ScrollTextView tv = (ScrollTextView) findViewById(R.id.scrolltext);
        tv.setText("This APP is Designed, Developed by Example Team,Example Org,Example City");
        tv.resetScroll();

        listView = (ListView) findViewById(R.id.list_mdm_fps);
        // Item clicks only show the 1-based row position as a toast.
        listView.setOnItemClickListener(itemClickListener);
        shopNumberText = (TextView) findViewById(R.id.text_shop_number);
        shopNumberText.setText(shopCode);
    }

    // Creating ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // ItemClick event
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 300 is a raw duration rather than a Toast LENGTH constant, which the WrongConstant
            // suppression allows.
            Toast.makeText(getApplicationContext(), "" + (position + 1), 300).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a still-visible progress dialog so it does not outlive its activity's window.
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // Adapter to handle ListView operations
    public class MdmListAdapter extends BaseAdapter {

        //The context
        private Context context;

        // layout inflater
        LayoutInflater inflater;

        public MdmListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // All five lists grow together, so any of them would give the same count.
            return itemCounts.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // ViewHolder class to handle ListView
        public class ViewHolder {
            TextView serialNoText;
            TextView commodityNameText;
            TextView enrollText;
            TextView allotQtyText;
            TextView receivedQtyText;
        }

        /**
         * Reuses recycled rows: the child views are looked up once, kept in a ViewHolder on the
         * view's tag, and each call only rewrites the texts for index i.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row layout's own layout parameters are not
                // applied.
                view = inflater.inflate(R.layout.mdm_fps, null);
                holder.serialNoText = (TextView) view.findViewById(R.id.text_sno);
                holder.commodityNameText = (TextView) view.findViewById(R.id.text_commname);
                holder.enrollText = (TextView) view.findViewById(R.id.text_enroll);
                holder.allotQtyText = (TextView) view.findViewById(R.id.text_allot_qty);
                holder.receivedQtyText = (TextView) view.findViewById(R.id.text_recei_qty);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.serialNoText.setText(serialNumbers.get(i));
            // The school id is shown in the view held as commodityNameText.
            holder.commodityNameText.setText(schoolIds.get(i));
            holder.enrollText.setText(itemCounts.get(i));
            holder.allotQtyText.setText(allotQtys.get(i));
            holder.receivedQtyText.setText(receivedQtyList.get(i));
            return view;
        }

        // Notifies the attached observers that the underlying data has been changed and any View reflecting the data set should refresh itself.
        @Override
        public void notifyDataSetChanged() {
            // Only delegates to BaseAdapter, which refreshes the attached ListView.
            super.notifyDataSetChanged();
        }
    }
}
