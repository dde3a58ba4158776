/*
 * Shows one ration card's monthly entitlement. onCreate reads the card number passed under
 * "RCnumber", styles the bar and title, and starts DetailsTask. The task shows a blocking progress
 * dialog and asks the ration card web service for the card off the main thread. Back on the main
 * thread, it either fills the header labels and adds one table row per commodity, or shows an
 * alert whose OK returns to RCEntry. The reply, service, dialog and per-row parse fields live on
 * the activity and are shared with the task; back also leads to RCEntry after saving a preference
 * flag.
 */
package nic.fps.scm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import service.ShopService;
import util.AppUtils;
import webservice.RationCardService;

public class RCDetails extends AppCompatActivity implements Serializable {
    /**
     * Parsed numbers for the row being built; each row overwrites them, so after the table is
     * filled they hold only the last commodity's values.
     */
    double availedValue, balanceValue, priceValue, totalValue;
    /**
     * Raw text of the current commodity row and of the card header, set in showDetails and read
     * back when the cells and header labels are filled.
     */
    private String totalQty,
           commodityCode,
           closingBalance,
           cardType,
           lpgStatus,
           commodityName,
           priceText,
           measureUnit,
           balanceQty,
           availedQty,
           cardHolderName;
    TableLayout detailsTable;
    AppUtils connectionHelper;
    /**
     * Chosen per row in showDetails before that row's quantity cells are formatted: whole units
     * for litres, three decimals for kilograms.
     */
    NumberFormat quantityFormat;
    AlertDialog.Builder alertBuilder;
    /**
     * Stays null unless fetchDetails accepts the card number; showDetails reads it to tell a
     * rejected number from a failed call.
     */
    ShopService service;
    /**
     * Written on the background thread by fetchDetails; showDetails works from the value handed to
     * onPostExecute.
     */
    SoapObject response = null;
    /**
     * Created in onPreExecute; dismissed by showDetails or, if the screen goes first, by
     * onDestroy.
     */
    ProgressDialog progressDialog = null;
    Bundle extras;
    /**
     * Trimmed card number from the intent; fetchDetails checks it before any call is made.
     */
    private String rcNumber = "";
    private  SharedPreferences prefs;
    /**
     * Header labels, looked up after the layout is set and filled only on a "success" reply.
     */
    private TextView titleView, nameView, cardTypeView, lpgStatusView;
    /**
     * Obtained in onCreate; only onBackPressed writes through it.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Rebuilt for every commodity in showDetails; the field keeps only the most recent row.
     */
    TableRow detailRow;
    ActionBar actionBar;

    @Override
    public void onBackPressed() {
        // Back leads to the card entry screen rather than to whatever was behind this one. The
        // value "card_details" is first stored under "checkstring", and commit writes it
        // synchronously, so it is saved before the next screen starts.
        Intent intent = new Intent(getBaseContext(), RCEntry.class);
        prefsEditor.putString("checkstring", "card_details").commit();

        intent.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces any flags set earlier, so clear-top and clear-task are the only flags
        // on this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Closes this screen so it is not left under the entry screen.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       prefs = PreferenceManager.getDefaultSharedPreferences(this);
        connectionHelper = new AppUtils(this);
        alertBuilder = new AlertDialog.Builder(this);

        // Only warns: onCreate carries on and the fetch still starts; the OK button is what closes
        // the screen.
        if (!connectionHelper.isNetworkAvailable())
            alertBuilder.setMessage("Please check your Internet Connection").setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RCDetails.this.finish();
                        }
                    }).create().show();
        actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));
            actionBar.setTitle("FPS Status");
            actionBar.setSubtitle("Government of Andhra Pradesh");
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.mipmap.scmlogo);
            actionBar.setLogo(R.mipmap.scmlogo);
        }
        // Coloured status bars exist from Lollipop on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#03A9F4"));
        }
        extras = getIntent().getExtras();
        detailsTable = (TableLayout) findViewById(R.id.maintab);
        // Full month name in the device locale, joined with the four-digit year in the title.
        String month = (String) android.text.format.DateFormat.format("MMMM", new Date());
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // getExtras returns null when the intent carries none, so this screen must be started with
        // an "RCnumber" extra, as RCEntry does. Trimming here means surrounding spaces never reach
        // the length check in fetchDetails.
        rcNumber = extras.getString("RCnumber").trim();
        prefsEditor = prefs.edit();
        // execute runs onPreExecute at once on this thread, so the progress dialog shows now.
        // onPostExecute is posted to the main thread and so cannot run until onCreate has returned
        // and the views below have been found.
        new DetailsTask().execute(new String[0]);
        setContentView(R.layout.rc_details);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Entitlement for Card No: "+rcNumber+" for "+month+"-"+year);
        // Selecting the title lets it scroll if the layout gives it marquee ellipsizing.
        titleView.setSelected(true);
        nameView = (TextView)findViewById(R.id.name);
        cardTypeView=(TextView)findViewById(R.id.cardtype);
        lpgStatusView=(TextView)findViewById(R.id.lpgstatus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its window, which
        // Android reports as a leaked window.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
    }

    /**
     * Raw AsyncTask: parameters and result are plain Objects, cast back in doInBackground and
     * onPostExecute.
     */
    public class DetailsTask extends AsyncTask {

        /**
         * Runs on the background thread and ignores its arguments, reading the number from the
         * activity. It returns the service reply for a number of exactly 15 letters or digits and
         * null otherwise. Any exception from the service is caught and also gives null.
         */
        protected SoapObject fetchDetails(String... arrayOfString) {
            try {
                // For example, "AP1234567890123" passes, while 14 characters, or 15 that include a
                // hyphen, return null with no call made, leaving service null.
                if ((RCDetails.this.rcNumber != null) && (RCDetails.this.rcNumber.length() == 15) && RCDetails.this.rcNumber.matches("^[a-zA-Z0-9]*$")) {
                    // Set before the call, so a call that throws still leaves service non-null and
                    // showDetails reports a network error rather than an invalid card.
                    RCDetails.this.service = new RationCardService();
                    RCDetails.this.response = RCDetails.this.service.getRationCardDetails(RCDetails.this.rcNumber);
                    return RCDetails.this.response;
                }
                RCDetails.this.response = null;
            }
            catch (Exception localException) {
                RCDetails.this.response = null;
            }
            return RCDetails.this.response;
        }


        /**
         * Unwraps the reply as last child, then its "rationCardDetails", whose "carddetails" feeds
         * the header and whose properties from index 1 become rows. A "success" respMessage fills
         * the table. Any other message, an empty child, a null reply or any exception shows an
         * alert whose OK returns to RCEntry with result code 1.
         */
        protected void showDetails(SoapObject cardResponse) {
            super.onPostExecute(cardResponse);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // Dismissed before any alert is built, so the two dialogs never stack.
            RCDetails.this.progressDialog.dismiss();
            SoapObject child = null, cardDetails = null, newcard1=null, newcard2 = null;
            // A fresh builder, so the message and button from the onCreate connection alert are
            // not carried over.
            RCDetails.this.alertBuilder = new AlertDialog.Builder(RCDetails.this);
            try {
                if (cardResponse != null) {
                    // the last property of the response is used
                    for (int i = 0; i < cardResponse.getPropertyCount(); i++) {
                        child = (SoapObject) cardResponse.getProperty(i);

                    }
                    // A reply with no properties leaves child null, so this throws and the catch
                    // shows "No Allocation found".
                    if (child.getPropertyCount() != 0) {
                        // Looked up again here, after onCreate has set the layout.
                        detailsTable = (TableLayout) RCDetails.this.findViewById(R.id.maintab);
                        for (int i = 0; i < cardResponse.getPropertyCount(); i++) {
                             // Each pass reads the same named property, so newcard2 ends as
                             // child's "rationCardDetails" whatever the count.
                             newcard2 = (SoapObject) child.getProperty("rationCardDetails");

                        }
                        // Only "success", in any letter case, fills the table; any other text from
                        // the server becomes the alert message.
                        String respMessage = child.getProperty("respMessage").toString();
                        if (respMessage.equalsIgnoreCase("success")) {

                            for (int i = 0; i < newcard2.getPropertyCount(); i++) {
                                 newcard1 = (SoapObject) newcard2.getProperty(i);
                                 // The header block is taken by name as "carddetails", so each
                                 // pass gives the same object.
                                 cardDetails = (SoapObject) newcard2.getProperty("carddetails");

                            }
                            System.out.println("--   carddetails.getPropertyCount()-----" + cardDetails.getPropertyCount());

                            // Header values are read by name and are the same on every pass; a
                            // block with no properties leaves the three fields as they were.
                            for (int i = 0; i < cardDetails.getPropertyCount(); i++) {
                                cardHolderName = cardDetails.getProperty("cardHolderName").toString();
                                cardType = cardDetails.getProperty("cardType").toString();
                                lpgStatus = cardDetails.getProperty("lpgStatus").toString();
                            }
                            System.out.println("--   details.getPropertyCount-----" + newcard2.getPropertyCount());
                            // property 0 holds the card details, commodity rows start at 1
                            for (int i = 1; i < newcard2.getPropertyCount(); i++) {
                                // Any exception while reading or parsing a row jumps to the catch,
                                // and rows already added stay on screen.
                                newcard1 = (SoapObject) newcard2.getProperty(i);


                                detailRow = new TableRow(RCDetails.this);
                                commodityName = newcard1.getProperty("commName").toString();
                                measureUnit = newcard1.getProperty("measureUnit").toString();
                                availedQty = newcard1.getProperty("availedQty").toString();
                                balanceQty = newcard1.getProperty("balQty").toString();
                                closingBalance = newcard1.getProperty("closingBal").toString();
                                priceText = newcard1.getProperty("price").toString();
                                commodityCode = newcard1.getProperty("commcode").toString();
                                // Quantities and price arrive as text and are parsed as doubles
                                // below; text that is not a number makes parseDouble throw, which
                                // ends in the "No Allocation found" alert.
                                totalQty = newcard1.getProperty("totQty").toString();

                                TextView commNameTextView = new TextView(RCDetails.this);
                                if (commodityName != null) {
                                    commNameTextView.setText(commodityName);
                                } else {
                                    commNameTextView.setText("NA");
                                }
                                commNameTextView.setTextColor(Color.parseColor("#000000"));
                                commNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                commNameTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                commNameTextView.setBackgroundResource(R.drawable.cell_shape);
                                commNameTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(commNameTextView);

                                TextView measureTextView = new TextView(RCDetails.this);
                                // Codes "4" and "6" show litres as whole numbers, and every other
                                // code shows kilograms to three decimals; the server's measureUnit
                                // is replaced. A totQty of "35" shows "35.000" for code "1" and
                                // "35" for code "6". "#0" rounds half-even, so "2.5" shows "2".
                                if (commodityCode.equals("4") || commodityCode.equals("6")) {
                                    measureUnit = "Ltr";
                                    quantityFormat = new DecimalFormat("#0");
                                } else {
                                    measureUnit = "Kgs";
                                    quantityFormat = new DecimalFormat("#0.000");
                                }
                                if (measureUnit != null) {
                                    measureTextView.setText(measureUnit);
                                } else {
                                    measureTextView.setText("NA");
                                }
                                measureTextView.setTextColor(Color.parseColor("#000000"));
                                measureTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                measureTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                measureTextView.setBackgroundResource(R.drawable.cell_shape);
                                measureTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(measureTextView);

                                TextView priceTextView = new TextView(RCDetails.this);
                                if (priceTextView != null) {
                                    // Price uses Double's own text form, not quantityFormat, so
                                    // "3" shows as "3.0".
                                    priceValue = Double.parseDouble(priceText);
                                    priceTextView.setText(String.valueOf(priceValue));
                                } else {
                                    priceTextView.setText("NA");
                                }
                                priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                priceTextView.setTextColor(Color.parseColor("#000000"));
                                priceTextView.setGravity(Gravity.END);
                                priceTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                priceTextView.setBackgroundResource(R.drawable.cell_shape);
                                priceTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(priceTextView);

                                TextView totalQtyTextView = new TextView(RCDetails.this);
                                if (totalQtyTextView != null) {
                                    totalValue = Double.parseDouble(totalQty);
                                    // Negative totals show as zero, e.g. "-1.5" for a kilogram
                                    // item shows "0.000".
                                    if(totalValue < 0)
                                        totalValue = 0;
                                    totalQtyTextView.setText(String.valueOf(quantityFormat.format(totalValue)));
                                } else {
                                    totalQtyTextView.setText("NA");
                                }
                                totalQtyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                totalQtyTextView.setTextColor(Color.parseColor("#000000"));
                                totalQtyTextView.setGravity(Gravity.END);
                                totalQtyTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                totalQtyTextView.setBackgroundResource(R.drawable.cell_shape);
                                totalQtyTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(totalQtyTextView);

                                TextView availQtyTextView = new TextView(RCDetails.this);
                                if (availedQty != null) {
                                    // Same clamp to zero and same per-row format as the total.
                                    availedValue = Double.parseDouble(availedQty);
                                    if(availedValue < 0)
                                        availedValue = 0;
                                    availQtyTextView.setText(String.valueOf(quantityFormat.format(availedValue)));
                                } else {
                                    availQtyTextView.setText("NA");
                                }
                                availQtyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                availQtyTextView.setTextColor(Color.parseColor("#000000"));
                                availQtyTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                availQtyTextView.setBackgroundResource(R.drawable.cell_shape);
                                availQtyTextView.setGravity(Gravity.END);
                                availQtyTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(availQtyTextView);

                                TextView balanceQtyTextView = new TextView(RCDetails.this);
                                if (balanceQty != null) {
                                    // Same clamp to zero and same per-row format as the total.
                                    balanceValue = Double.parseDouble(balanceQty);
                                    if(balanceValue < 0)
                                        balanceValue = 0;
                                    balanceQtyTextView.setText(String.valueOf(quantityFormat.format(balanceValue)));
                                } else {
                                    balanceQtyTextView.setText("NA");
                                }
                                balanceQtyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                                balanceQtyTextView.setTextColor(Color.parseColor("#000000"));
                                balanceQtyTextView.setGravity(Gravity.END);
                                balanceQtyTextView.setBackgroundColor(Color.parseColor("#fffff0"));
                                balanceQtyTextView.setBackgroundResource(R.drawable.cell_shape);
                                balanceQtyTextView.setPadding(18, 18, 18, 18);
                                detailRow.addView(balanceQtyTextView);

                                if (detailRow.getParent() != null) {
                                    ((ViewGroup) detailRow.getParent()).removeView(detailRow);
                                }
                                // Rows are appended after whatever the layout already puts in the
                                // table, in the order the server lists commodities.
                                detailsTable.addView(detailRow);
                            }
                            // Uses the last values read from "carddetails"; the padding spaces
                            // line the colons up across the three labels.
                            nameView.setText("  Name            :       "+cardHolderName);
                            nameView.setGravity(Gravity.FILL_HORIZONTAL);
                            // Non-breaking spaces keep the gap after the colon from being split
                            // across lines.
                            cardTypeView.setText("  Card Type    :\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+cardType);
                            cardTypeView.setGravity(Gravity.FILL_HORIZONTAL);
                            lpgStatusView.setText("  LPG Status  :\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+lpgStatus);
                            lpgStatusView.setGravity(Gravity.FILL_HORIZONTAL);
                        } else {
                            // The server's own respMessage is shown as it came.
                            RCDetails.this.alertBuilder.setMessage(respMessage).setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(RCDetails.this.getBaseContext(), RCEntry.class);
                                            // Clear-top with single-top reuses an entry screen
                                            // already in the task instead of stacking a new one;
                                            // this screen then closes with result code 1.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            RCDetails.this.startActivity(intent);
                                            RCDetails.this.setResult(1);
                                            RCDetails.this.finish();
                                        }
                                    }).create().show();
                        }
                    } else {
                        // Reached when the last child of the reply has no properties.
                        RCDetails.this.alertBuilder.setMessage("Invalid Ration Card").setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(RCDetails.this.getBaseContext(), RCEntry.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        RCDetails.this.startActivity(intent);
                                        RCDetails.this.setResult(1);
                                        RCDetails.this.finish();
                                    }
                                }).create().show();
                    }
                } else {
                    // The service is set up only for a well-formed number: a null reply after that is a failed call.
                    RCDetails.this.alertBuilder.setMessage(RCDetails.this.service == null ? "Invalid Ration Card" : "Network Error. Please try later.").setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(RCDetails.this.getBaseContext(), RCEntry.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    RCDetails.this.startActivity(intent);
                                    RCDetails.this.setResult(1);
                                    RCDetails.this.finish();
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                // Any exception in the try ends here, whether from a bad cast, a missing element
                // or an unparsable number.
                e.printStackTrace();
                RCDetails.this.alertBuilder.setMessage("No Allocation found").setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(RCDetails.this.getBaseContext(), RCEntry.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                RCDetails.this.startActivity(intent);
                                RCDetails.this.setResult(1);
                                RCDetails.this.finish();
                            }
                        }).create().show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // onCreate calls execute with a String[], so the varargs array here really is a
            // String[] and the cast holds.
            return fetchDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result stays null through the cast and takes the network or invalid-card
            // branch of showDetails.
            showDetails((SoapObject) result);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it while the call runs; showDetails or
            // onDestroy closes it.
            RCDetails.this.progressDialog = new ProgressDialog(RCDetails.this);
            RCDetails.this.progressDialog.setMessage("Processing Data...");
            RCDetails.this.progressDialog.setCancelable(false);
            RCDetails.this.progressDialog.setTitle("Please Wait");
            RCDetails.this.progressDialog.show();
        }
    }
}
