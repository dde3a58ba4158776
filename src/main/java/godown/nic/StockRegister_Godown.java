/*
 * An activity that fetches one godown's stock register from a SOAP service and shows it as a list
 * of commodity rows. onCreate reads the godown code, stock type and district from default shared
 * preferences, then starts StockLoadTask. That task shows a progress dialog, calls
 * RationCardService.getGodownStockRegister off the UI thread, and on the UI thread parses the
 * reply into eight parallel string lists. StockAdapter then binds those lists row by row. Failed
 * or unsuccessful replies show an alert whose OK button returns to Godown_Entry_Stock, which is
 * also where the back and up actions lead.
 */
package godown.nic;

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

public class StockRegister_Godown extends AppCompatActivity {
    String[] monthNames = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December" };
    /**
     * Default shared preferences; onCreate reads the godown code, stock type and district from
     * them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AppUtils netUtil;
    private android.support.v7.app.AlertDialog.Builder alertBuilder;
    private SoapObject soapResult;
    /**
     * Set to two decimals in onCreate but replaced with a three-decimal pattern for every parsed
     * row, so the list always shows three decimals.
     */
    NumberFormat numberFormat;
    private String commodity;
    private String unitType;
    /**
     * The per-row scratch values are reset and refilled for each reply row, then formatted into
     * the parallel lists below.
     */
    private Double issuedQty;
    private Double moveInQty;
    private Double openingBalance;
    private Double receivedQty;
    private Double closingBalance;
    private TextView districtView;
    private TextView monthView;
    private TextView yearView;
    private TextView titleView;
    private TextView godownNameView;
    private String stockType;
    private String godownName;
    TableRow tableRow;
    StockRegister_Godown.StockAdapter adapter;
    /**
     * Parallel lists, one entry per reply row at the same index; StockAdapter reads them directly,
     * so they must stay equal in length.
     */
    ArrayList<String> serialNos;
    ArrayList<String> commodities;
    ArrayList<String> unitTypes;
    ArrayList<String> openingBalances;
    ArrayList<String> receivedQtys;
    ArrayList<String> movedQtys;
    ArrayList<String> issuedQtys;
    ArrayList<String> closingBalances;
    ArrayList<String> pendingItems;
    private String godownCode;
    private String district;
    protected ProgressDialog progressDialog;
    ListView listView;
    /**
     * Tapping a row only shows its one-based position as a toast, so the first row shows "1".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Toast.makeText(StockRegister_Godown.this.getApplicationContext(), "" + (position + 1), 300).show();

        }
    };

    /**
     * Asks for confirmation, then opens the device home screen via ACTION_MAIN with CATEGORY_HOME;
     * this activity is not finished, only moved behind the launcher.
     */
    private void showQuitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setIcon(R.drawable.stop_sign);
        alertDialogBuilder.setMessage("Are you sure to quit from this APP?").setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent startMain = new Intent(
                                Intent.ACTION_MAIN);

                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Sends the toolbar up arrow through the same path as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always leads to Godown_Entry_Stock, not to whatever screen is below in the stack;
        // finish() then removes this screen.
        Intent i = new Intent(getBaseContext(), Godown_Entry_Stock.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        netUtil = new AppUtils(this);
        alertBuilder.setCancelable(false);
        // The offline alert does not stop onCreate: the load still starts below, and the OK button
        // closes the screen.
        if (!netUtil.isNetworkAvailable()) {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    })
                    .create()
                    .show();
        }
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Each key defaults to null when missing; godownCode and stockType go unchanged to the
        // service call.
        godownCode = prefs.getString("new_god_code", null);
        stockType = prefs.getString("st_spin_stock_type", null);
        district = prefs.getString("dist_name", null);
        numberFormat = new DecimalFormat("#0.00");
        // execute runs onPreExecute right away, so the progress dialog appears before the layout
        // is set. The result handler is posted to the main thread, so it cannot run until onCreate
        // returns and listView exists. The empty array carries no arguments because the request
        // uses the stockType and godownCode fields.
        new StockRegister_Godown.StockLoadTask().execute(new String[0]);
        setContentView(R.layout.list_stock_godown);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Godown Stock Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Only PDS, FEST and FB change the heading; any other stock type keeps the layout's
        // default title.
        if ("PDS".equals(stockType)) {
            titleView = (TextView) findViewById(R.id.text_title);
            titleView.setText("Stock Details");
        } else if ("FEST".equals(stockType)) {
            titleView = (TextView) findViewById(R.id.text_title);
            titleView.setText("Festival Stock");
        } else if ("FB".equals(stockType)) {
            titleView = (TextView) findViewById(R.id.text_title);
            titleView.setText("Food Basket Stock");
        }
        ScrollTextView orbitTextView = (ScrollTextView) findViewById(R.id.scrolltext);
        orbitTextView.setText("This APP is Designed, Developed by Example Dev Team,Example Org,Sample Town");
        orbitTextView.resetScroll();
        // Row taps go to itemClickListener, which only reports the tapped position.
        listView = (ListView) findViewById(R.id.list_stock_details);
        listView.setOnItemClickListener(itemClickListener);
        districtView = (TextView) findViewById(R.id.text_district);
        districtView.setText(district);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (item.getItemId()) {
            // Home opens MainTabActivity for a result with request code 0 and consumes the event.
            case R.id.action_home:
                Intent home = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(home, 0);
                return true;
            // Quit shows the confirmation dialog, then still passes the item on to the superclass.
            case R.id.action_quit:

                showQuitDialog();
                break;

            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A raw AsyncTask: doInBackground runs the SOAP call on a worker thread, and onPostExecute
     * hands the reply to displayStockData on the UI thread.
     */
    public class StockLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            SoapObject result = fetchStockData((String[]) params);

            return result;
        }

        protected void onPreExecute() {

            // The builder is recreated against this activity so the error alerts in
            // displayStockData start from fresh settings.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(StockRegister_Godown.this);
            progressDialog = new ProgressDialog(StockRegister_Godown.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        protected SoapObject fetchStockData(String... params) {
            SoapObject result = null;
            // The reply is also kept in soapResult; a null reply gives a null result, which
            // displayStockData reports as a network error.
            soapResult = RationCardService.getGodownStockRegister(stockType, godownCode);
            if (soapResult != null) {
                result = soapResult;
            }
            return result;
        }

        protected void onPostExecute(Object obj) {
            displayStockData((SoapObject) obj);
        }

        protected void displayStockData(SoapObject result) {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // The progress dialog is dismissed before any parsing, so it is gone whichever branch
            // follows.
            progressDialog.dismiss();
            // Fresh lists on every result mean the adapter never shows rows from an earlier load.
            // When the reply is not a success, the lists stay empty and the list shows no rows
            // behind the alert.
            serialNos = new ArrayList<String>();
            commodities = new ArrayList<String>();
            unitTypes = new ArrayList<String>();
            openingBalances = new ArrayList<String>();
            receivedQtys = new ArrayList<String>();
            movedQtys = new ArrayList<String>();
            issuedQtys = new ArrayList<String>();
            closingBalances = new ArrayList<String>();
            pendingItems = new ArrayList<String>();
            SoapObject resultStruct = null;
            String response = "";
            try {
                if (result != null) {
                    // the last property of the result is used as the response structure
                    for (int xx = 0; xx < result.getPropertyCount(); xx++) {
                        // With zero properties, resultStruct stays null, response stays empty, and
                        // the else branch shows an alert with an empty message.
                        resultStruct = (SoapObject) result.getProperty(xx);
                    }
                    if (resultStruct != null) {
                        response = resultStruct.getProperty("respMessage").toString();
                    }
                    // The comparison ignores case, so "SUCCESS" and "Success" both count as
                    // success; any other text is shown to the user as the alert message.
                    if(response.equalsIgnoreCase("success")) {
                            // stock rows start at property index 3
                            for (int yy = 3; yy < resultStruct.getPropertyCount(); yy++) {
                                // The godown name is written on every row pass with the same
                                // value, so the header is filled only when at least one stock row
                                // exists.
                                godownName = resultStruct.getProperty("godownName").toString();
                                godownNameView = (TextView) findViewById(R.id.text_godown_name);
                                godownNameView.setText(godownName);
                                // Each stock row must itself be a SoapObject; otherwise the cast
                                // throws and the catch block below shows the timeout alert.
                                SoapObject structTemp = (SoapObject) resultStruct.getProperty(yy);
                                tableRow = new TableRow(StockRegister_Godown.this);
                                // A property the row leaves out shows empty or 0, not the row
                                // before's value.
                                commodity = unitType = "";
                                issuedQty = moveInQty = openingBalance = receivedQty = closingBalance = 0.0;
                                if (structTemp.hasProperty("commodity")) {
                                    commodity = structTemp.getProperty("commodity").toString();
                                }
                                if (structTemp.hasProperty("unit_type")) {
                                    unitType = structTemp.getProperty("unit_type").toString();
                                }
                                if (structTemp.hasProperty("issued_qty")) {
                                    // A quantity that is not a number makes parseDouble throw,
                                    // which abandons the remaining rows and shows the timeout
                                    // alert.
                                    issuedQty = Double.parseDouble(structTemp.getProperty("issued_qty").toString());
                                }
                                if (structTemp.hasProperty("move_in_qty")) {
                                    moveInQty = Double.parseDouble(structTemp.getProperty("move_in_qty").toString());
                                }
                                if (structTemp.hasProperty("ob")) {
                                    openingBalance = Double.parseDouble(structTemp.getProperty("ob").toString());
                                }
                                if (structTemp.hasProperty("received_qty")) {
                                    receivedQty = Double.parseDouble(structTemp.getProperty("received_qty").toString());
                                }
                                if (structTemp.hasProperty("cb")) {
                                    closingBalance = Double.parseDouble(structTemp.getProperty("cb").toString());
                                }
                                // When a row carries both cb and cb_qty, cb_qty wins because it is
                                // read second.
                                if (structTemp.hasProperty("cb_qty")) {
                                    closingBalance = Double.parseDouble(structTemp.getProperty("cb_qty").toString());
                                }
                                // Three decimals with at least one integer digit: 7 becomes
                                // "7.000" and a missing quantity, left at 0.0, becomes "0.000".
                                numberFormat = new DecimalFormat("#0.000");
                                // Serial numbers count from 1 even though rows start at index 3:
                                // index 3 gives "1" and index 4 gives "2".
                                serialNos.add(String.valueOf(yy - 2));
                                commodities.add(commodity);
                                unitTypes.add(unitType);
                                openingBalances.add(numberFormat.format(openingBalance));
                                receivedQtys.add(numberFormat.format(receivedQty));
                                movedQtys.add(numberFormat.format(moveInQty));
                                issuedQtys.add(numberFormat.format(issuedQty));
                                closingBalances.add(numberFormat.format(closingBalance));
                                // Month and year come from the device clock, not from the reply,
                                // and are filled only when at least one row exists.
                                Calendar now = Calendar.getInstance();
                                int monthNo = now.get(Calendar.MONTH);
                                int yearNo = now.get(Calendar.YEAR);
                                monthView = (TextView) findViewById(R.id.text_month);
                                yearView = (TextView) findViewById(R.id.text_year);
                                // Calendar.MONTH is zero-based, so March gives 2 and getMonthName
                                // receives 3.
                                String monthName = netUtil.getMonthName(monthNo + 1);
                                monthView.setText(monthName);
                                yearView.setText(String.valueOf(yearNo));
                            }
                    }else {
                        // The OK button reopens Godown_Entry_Stock, reusing an existing instance
                        // through CLEAR_TOP and SINGLE_TOP. It sets result code 1 and closes this
                        // screen.
                        alertBuilder.setMessage(response)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getBaseContext(),
                                                Godown_Entry_Stock.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                            }).create()
                                .show();
                    }
                } else {
                    // A null reply from the service lands here.
                    alertBuilder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getBaseContext(),
                                            Godown_Entry_Stock.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    setResult(1);
                                    finish();

                                }
                            })
                            .create()
                            .show();
                }
            } catch (Exception ex) {
                // Any exception during parsing ends here with the same timeout message, whatever
                // the real cause; rows added before the failure stay in the lists.
                ex.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getBaseContext(),
                                        Godown_Entry_Stock.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                setResult(1);
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
            // Runs after every branch, including the error paths, so the list is always bound to
            // whatever the lists hold at this point. A NullPointerException from this setup is
            // reported as "No records found".
            try {
                adapter = new StockRegister_Godown.StockAdapter(StockRegister_Godown.this);
                listView.setAdapter(adapter);
                // The list height is recalculated after the adapter is set, since it depends on
                // the number of rows.
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();
            } catch (NullPointerException nx) {
                Toast.makeText(getApplicationContext(), "No records found...",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds the outer activity's parallel lists to rows of the stock_godown layout, with one row
     * per list index.
     */
    public class StockAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private Context context;

        public StockAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // The row count comes from commodities alone; getView indexes all eight lists at the
            // same position, so each parse pass adds exactly one entry to each list.
            return commodities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not row data; callers needing values must read the
            // outer lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class StockViewHolder {
            TextView serialNoView;
            TextView commodityView;
            TextView unitsView;
            TextView openingView;
            TextView receivedView;
            TextView movedView;
            TextView issuedView;
            TextView closingView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StockRegister_Godown.StockAdapter.StockViewHolder holder;

            // A new row view is inflated and its eight TextViews looked up once; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new StockRegister_Godown.StockAdapter.StockViewHolder();

                // Inflating with a null parent means the row's layout parameters from the XML root
                // are not applied against the list.
                convertView = inflater.inflate(R.layout.stock_godown, null);

                holder.serialNoView = (TextView) convertView
                        .findViewById(R.id.text_sno_sk);
                holder.commodityView = (TextView) convertView
                        .findViewById(R.id.text_com_sk);
                holder.unitsView = (TextView) convertView
                        .findViewById(R.id.text_units_sk);
                holder.openingView = (TextView) convertView
                        .findViewById(R.id.text_ob_sk);
                holder.receivedView = (TextView) convertView
                        .findViewById(R.id.text_rec_sk);
                holder.movedView = (TextView) convertView
                        .findViewById(R.id.text_moved_sk);
                holder.issuedView = (TextView) convertView
                        .findViewById(R.id.text_issued_sk);
                holder.closingView = (TextView) convertView
                        .findViewById(R.id.text_cb_sk);
                convertView.setTag(holder);
            } else {
                holder = (StockRegister_Godown.StockAdapter.StockViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each bind, so a recycled view never keeps text from the
            // row it showed before.
            holder.serialNoView.setText(serialNos.get(position));
            holder.commodityView.setText(commodities.get(position));
            holder.unitsView.setText(unitTypes.get(position));
            holder.openingView.setText(openingBalances.get(position));
            holder.receivedView.setText(receivedQtys.get(position));
            holder.movedView.setText(movedQtys.get(position));
            holder.issuedView.setText(issuedQtys.get(position));
            holder.closingView.setText(closingBalances.get(position));

            return convertView;
        }

        /**
         * Only delegates to BaseAdapter, which tells the ListView to redraw from the current list
         * contents.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
