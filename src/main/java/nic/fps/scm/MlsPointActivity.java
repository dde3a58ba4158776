/*
 * Shows a table of stock balances for one shop, fetched from a SOAP web service in the background.
 * onCreate reads the shop code from the launching intent and derives a district code from its
 * first two characters. It then places the header row in the table and starts StockTask. The
 * task's background step fills the shared responses field. Its result step turns every element
 * except the last into a two-cell row, and reads the status message and point label from that last
 * element. Success fills the heading text; a failure message, a null result or an exception shows
 * a dialog whose OK button returns to DashboardActivity and finishes this screen.
 */
package nic.fps.scm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

import service.ShopService;
import util.AppUtils;
import webservice.RationCardService;

public class MlsPointActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    AlertDialog.Builder alertBuilder;
    TextView headerView;
    private TextView quantityView;
    ActionBar actionBar;
    private String shopCode, districtCode;
    Bundle extras;
    /**
     * Set by StockTask's background step and also returned as its result; it stays null until the
     * call completes, or if the service returned nothing.
     */
    Vector<SoapObject> responses = null;
    ShopService service = new RationCardService();
    TableLayout table;
    AppUtils network = new AppUtils(this);
    TableRow row;
    TableRow headerRow;
    private String commodity, closingBalance, commodityCode;
    /**
     * Captured once in onCreate from the device clock and used only in the heading, so the heading
     * shows the month and year at which the screen was opened.
     */
    String monthName = "";
    int year = 0;
    /**
     * Reassigned for every row: the format depends on that row's commodity code, and quant holds
     * the scaled and clamped value being shown.
     */
    NumberFormat format;
    double quant;

    @Override
    public void onBackPressed() {
        // Adds a marker to the same extras this screen was launched with, so MainActivity receives
        // the original values plus "checkstring". The flags clear the task so this screen is not
        // left behind it.
        extras.putString("checkstring", "mlsdetails");
        final Intent in = new Intent(getBaseContext(), MainActivity.class);
        in.addCategory(Intent.CATEGORY_HOME);
        in.putExtras(extras);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));
            actionBar.setTitle("FPS Status");
            actionBar.setSubtitle("Government of Example State");
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.mipmap.scmlogo);
            actionBar.setLogo(R.mipmap.scmlogo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#03A9F4"));
        }
        extras = new Bundle();
        extras = getIntent().getExtras();
        shopCode = extras.getString("shop");
        // shopCode must have at least two characters, otherwise substring throws
        // StringIndexOutOfBoundsException before any view is set up.
        districtCode = network.getDistrictCode(shopCode.substring(0, 2));
        table = (TableLayout) findViewById(R.id.maintab);
        // "MMMM" yields the full month name in the device's default locale.
        monthName = (String) android.text.format.DateFormat
                .format("MMMM", new Date());
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        // network conn detection
        if (!network.isNetworkAvailable()) {
            // OK closes only this screen; the fetch below is still started whether or not the
            // dialog is showing.
            alertBuilder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MlsPointActivity.this.finish();
                }
            }).create().show();
        }
        // onPreExecute runs here on the main thread, so the progress dialog shows before the
        // layout is set. onPostExecute is posted to the main thread, so it runs only after
        // onCreate returns, which puts every data row after the header row added below.
        new StockTask().execute(new String[0]);
        setContentView(R.layout.mls_details);
        table = (TableLayout) findViewById(R.id.maintab);
        quantityView = (TextView) findViewById(R.id.Quantity);

        headerRow = (TableRow) findViewById(R.id.maintabrow);
        quantityView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A view that already has a parent cannot be added to another ViewGroup, because addView
        // throws IllegalStateException. It is therefore detached first, and the quantity header
        // ends up as the last cell of headerRow.
        if (quantityView.getParent() != null)
            ((ViewGroup) quantityView.getParent()).removeView(quantityView);
        headerRow.addView(quantityView);

        // Detaching and re-adding headerRow places it at the end of the table's current children,
        // ahead of every data row appended later by the task.
        if (headerRow.getParent() != null)
            ((ViewGroup) headerRow.getParent()).removeView(headerRow);
        table.addView(headerRow);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing when the activity is destroyed, so its
        // window does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute take Object and forward to the typed helpers
     * with casts. The background result must therefore be a Vector<SoapObject> or null.
     */
    public class StockTask extends AsyncTask {

        protected Vector<SoapObject> fetchStockData(String... strings) {
            // Runs off the main thread and writes the outer responses field as well as returning
            // it; the strings argument is not read.
            responses = service.getMlspointCB(districtCode, shopCode);
            return responses != null ? responses : null;
        }

        protected void showResult(Vector<SoapObject> result) {

            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            try {
                if (result != null) {
                    table = (TableLayout) findViewById(R.id.maintab);
                    SoapObject data = null;
                    // Leaves data pointing at the last element, which carries "message" and
                    // "mlspoint". For an empty vector data stays null, so neither the table nor a
                    // dialog changes, and the progress dialog is already gone.
                    for (int ss = 0; ss < result.size(); ss++) {
                        data = result.get(ss);
                    }
                    String message = "";
                    String mlspoint = "";
                    if (data != null) {
                        // If either property is missing the lookup fails, and control goes to the
                        // catch block with its network-error dialog.
                        message = data.getProperty("message").toString();
                        mlspoint = data.getProperty("mlspoint").toString();

                        if (message.equalsIgnoreCase("success")) {

                            // Stops one short of the end because the last element is the status
                            // element read above. Example: 4 elements give rows for indices 0, 1
                            // and 2; a single element gives no rows.
                            for (int i = 0; i < result.size() - 1; i++) {
                                row = new TableRow(MlsPointActivity.this);

                                commodity = result.get(i).getProperty("commodity").toString();
                                closingBalance = result.get(i).getProperty("closing_bal_quantity").toString();
                                commodityCode = result.get(i).getProperty("commoditycode").toString();
                                // Codes "4" and "6" are shown as whole numbers; every other code
                                // is shown with three decimals.
                                if (commodityCode.equals("4") || commodityCode.equals("6")) {
                                    format = new DecimalFormat("#0");
                                } else {
                                    format = new DecimalFormat("#0.000");
                                }
                                String color;
                                // Even indices get the yellow background and odd ones white, which
                                // stripes the rows.
                                if (i % 2 == 0) {
                                    color = "#FFF59D";
                                } else {
                                    color = "#FFFFFF";
                                }

                                TextView commodityCell = new TextView(MlsPointActivity.this);
                                if (commodity != null) {
                                    commodityCell.setText(commodity);
                                } else {
                                    commodityCell.setText("NA");
                                }

                                commodityCell.setTextColor(Color.parseColor("#ff373fff"));
                                commodityCell.setBackgroundColor(Color.parseColor(color));
                                commodityCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                                row.addView(commodityCell);
                                TextView quantityCell = new TextView(MlsPointActivity.this);
                                if (closingBalance != null) {
                                    // Only code "2" is multiplied by 100 before formatting.
                                    // Example: balance "1.25" with code "2" gives 125.0, shown as
                                    // "125.000"; balance "-3.5" with code "1" is clamped to 0
                                    // below and shown as "0.000".
                                    if (commodityCode.equals("2")) {
                                        quant = Double.parseDouble(closingBalance) * 100;
                                    } else {
                                        quant = Double.parseDouble(closingBalance);

                                    }
                                    if (quant < 0) {
                                        quant = 0;
                                    }

                                    // A non-numeric balance has already thrown
                                    // NumberFormatException in parseDouble, which the catch below
                                    // handles; rows added before it stay in the table.
                                    quantityCell.setText(String.valueOf(format.format(quant)));
                                } else {
                                    quantityCell.setText("NA");
                                }

                                quantityCell.setTextColor(Color.parseColor("#ff373fff"));
                                quantityCell.setGravity(Gravity.LEFT);
                                quantityCell.setBackgroundColor(Color.parseColor(color));
                                quantityCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                row.addView(quantityCell);

                                if (row.getParent() != null)
                                    ((ViewGroup) row.getParent()).removeView(row);
                                table.addView(row);
                            }
                            // The heading is filled only after all rows are added and uses the
                            // monthName and year captured in onCreate. Selecting the view is what
                            // lets a marquee-ellipsized TextView start scrolling.
                            headerView = (TextView) findViewById(R.id.shopNoandName);
                            headerView.setText("Stock Report of MlsPoint " + mlspoint + " of " + shopCode + " for " + monthName + "-" + year);
                            headerView.setSelected(true);
                        } else {
                            // A non-success status shows the server's message text as is. OK
                            // returns to DashboardActivity, sets result code 1 and finishes this
                            // screen.
                            alertBuilder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getBaseContext(), DashboardActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    MlsPointActivity.this.startActivity(i);
                                    MlsPointActivity.this.setResult(1);
                                    MlsPointActivity.this.finish();

                                }
                            }).create().show();

                        }
                    }

                } else {

                    // Reached when the service call returned null.
                    alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getBaseContext(), DashboardActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            MlsPointActivity.this.startActivity(i);
                            MlsPointActivity.this.setResult(1);
                            MlsPointActivity.this.finish();

                        }
                    }).create().show();
                }
            } catch (Exception e) {
                // Any exception while reading properties or building rows lands here, after some
                // rows may already have been added to the table.
                e.printStackTrace();
                alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getBaseContext(), DashboardActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MlsPointActivity.this.startActivity(i);
                        MlsPointActivity.this.setResult(1);
                        MlsPointActivity.this.finish();

                    }
                }).create().show();
            }


        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was called with new String[0].
            return fetchStockData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Vector<SoapObject>) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the builder made in onCreate, so the result dialogs are built from a fresh
            // builder for this run.
            alertBuilder = new AlertDialog.Builder(MlsPointActivity.this);
            progressDialog = new ProgressDialog(MlsPointActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();

        }
    }

}
