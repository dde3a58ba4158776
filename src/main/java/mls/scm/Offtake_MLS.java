/*
 * Shows the current month's offtake quantities for one MLS point as a list, one row per commodity.
 * onCreate reads the saved point code and district from default shared preferences and starts
 * LoadTask. LoadTask calls RationCardService.getMlsOfftake off the UI thread, then on the UI
 * thread fills seven parallel string lists that OfftakeAdapter binds by position. A missing reply,
 * a non-success message or a parsing exception opens a dialog whose OK returns to
 * MLS_Point_Code_Entry. Back and up navigation also go to that entry screen.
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

public class Offtake_MLS extends AppCompatActivity {
    private AppUtils netHelper;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private SharedPreferences.Editor prefsEditor;
    private SoapObject response;
    private String mlsCode, commodity, unitType, distName, mlsPointName;
    /**
     * Quantities of the row being parsed; showResult resets them to 0.0 before each row so absent
     * fields print as 0.00.
     */
    private Double hostelQty, icdsQty, mdmQty, pdsQty;
    private TextView textMlsPointName, textMonth, textYear, textDistrict;
    protected ProgressDialog progressDialog;
    NumberFormat decimalFormat;
    TableRow tableRow;
    OfftakeAdapter adapter;
    /**
     * Parallel lists filled by showResult and read by OfftakeAdapter: index i of every list
     * belongs to the same row, so all seven must stay the same length.
     */
    ArrayList<String> snoList, commodityList, unitTypeList, hostelQtyList, icdsQtyList, mdmQtyList, pdsQtyList;
    ListView listView;
    private SharedPreferences prefs;

    String months[] = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};


    /**
     * Yes sends the user to the launcher's home screen; this activity is not finished and stays in
     * its task.
     */
    private void showQuitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Replaces the default back step: it opens the code entry screen and finishes this one, so
     * returning never lands back on this list.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        netHelper = new AppUtils(this);
        dialogBuilder.setCancelable(false);
        // Only opens the dialog; onCreate carries on and still starts LoadTask, and the dialog's
        // OK finishes the screen.
        if (!netHelper.isNetworkAvailable())
        {
            dialogBuilder.setIcon(R.drawable.stop_sign);
            dialogBuilder.setTitle("Internet Connection");
            dialogBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton
                    ("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Offtake_MLS.this.finish();
                }
            }).create().show();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Both keys may be absent, giving null; a null code is passed to the service as is.
        mlsCode = prefs.getString("new_mls_code", null);
        distName = prefs.getString("dist_name", null);
        // Replaced by a two-decimal pattern in showResult before any row is formatted, so the
        // one-decimal pattern never reaches the list.
        decimalFormat = new DecimalFormat("#0.0");
        // onPreExecute runs right here on the UI thread, so the progress dialog opens before the
        // layout is set; onPostExecute is posted to the main thread and runs after onCreate
        // returns, when listView already exists.
        new Offtake_MLS.LoadTask().execute(new String[0]);
        setContentView(R.layout.list_offtake_mls);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("MLS Offtake");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView textView = (ScrollTextView) findViewById(R.id.scrolltext);
        textView.setText("This APP is Designed, Developed by Sample Team");
        textView.resetScroll();
        listView = (ListView) findViewById(R.id.list_sales_mls);
        listView.setOnItemClickListener(onItemClickListener);
        textDistrict = (TextView) findViewById(R.id.text_district);
        textDistrict.setText(distName);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        // Shows the tapped row's 1-based number, e.g. position 0 shows "1"; the annotation
        // silences lint for the raw duration value.
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            Toast.makeText(getApplicationContext(), String.valueOf(position + 1), 300).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (item.getItemId())
        {
            case R.id.action_home:
                startActivityForResult(new Intent(getApplicationContext(), MainTabActivity.class),
                        0);
                return true;
            // No return here, so after opening the quit dialog the case falls through to default
            // and the superclass result is returned.
            case R.id.action_quit:
                showQuitDialog();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the activity's parallel lists directly instead of holding its own data, so it shows
     * whatever those fields reference when the list redraws.
     */
    public class OfftakeAdapter extends BaseAdapter
    {

        private Context context;
        LayoutInflater inflater;

        public OfftakeAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            // The row count comes from commodityList alone; the other lists must hold at least as
            // many entries or getView throws IndexOutOfBoundsException.
            return commodityList.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself, not row data; callers that need values must index the
            // lists.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup)
        {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // for newly inflated rows.
            if (view == null)
            {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.offtake_mls, null);
                holder.snoView = (TextView) view.findViewById(R.id.text_sno);
                holder.commodityView = (TextView) view.findViewById(R.id.text_comm_name);
                holder.unitTypeView = (TextView) view.findViewById(R.id.text_unit_type);
                holder.hostelQtyView = (TextView) view.findViewById(R.id.text_hostel_qty);
                holder.icdsQtyView = (TextView) view.findViewById(R.id.text_icds_qty);
                holder.mdmQtyView = (TextView) view.findViewById(R.id.text_mdm_qty);
                holder.pdsQtyView = (TextView) view.findViewById(R.id.text_pds_qty);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            holder.snoView.setText(snoList.get(i));
            holder.commodityView.setText(commodityList.get(i));
            holder.unitTypeView.setText(unitTypeList.get(i));
            holder.hostelQtyView.setText(hostelQtyList.get(i));
            holder.icdsQtyView.setText(icdsQtyList.get(i));
            holder.mdmQtyView.setText(mdmQtyList.get(i));
            holder.pdsQtyView.setText(pdsQtyList.get(i));

            return view;
        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        public class ViewHolder
        {
            TextView snoView;
            TextView commodityView;
            TextView unitTypeView;
            TextView hostelQtyView;
            TextView icdsQtyView;
            TextView mdmQtyView;
            TextView pdsQtyView;
        }
    }

    /**
     * Raw AsyncTask: parameters and result are Object, and the result is cast back to SoapObject
     * in onPostExecute.
     */
    public class LoadTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {
            // A fresh builder replaces the one from onCreate without setCancelable(false), so the
            // error dialogs below can be dismissed by back, which skips their OK navigation.
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Offtake_MLS.this);
            progressDialog = new ProgressDialog(Offtake_MLS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {

            // Runs on the worker thread; the execute call passes an empty String array and
            // fetchData ignores it.
            return fetchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {

            showResult((SoapObject) result);
        }

        protected SoapObject fetchData(String... strings)
        {
            // Blocking service call; the reply is also kept in the response field, and null means
            // no reply was produced.
            response = RationCardService.getMlsOfftake(mlsCode);
            System.out.println("Response_is==" + String.valueOf(response));
            if (response != null)
            {
                return response;
            }
            else
            {
                return null;
            }
        }

        protected void showResult(SoapObject response)
        {
            // Called from onPostExecute, so it runs on the UI thread.
            super.onPostExecute(response);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed())
            {
                return;
            }
            // Dismissed only after the destroyed check; a destroyed screen's dialog is dismissed
            // by onDestroy instead.
            progressDialog.dismiss();
            // Fresh lists on each load, so rows never accumulate across loads.
            snoList = new ArrayList<>();
            commodityList = new ArrayList<>();
            unitTypeList = new ArrayList<>();
            hostelQtyList = new ArrayList<>();
            icdsQtyList = new ArrayList<>();
            mdmQtyList = new ArrayList<>();
            pdsQtyList = new ArrayList<>();
            try
            {
                if (response != null)
                {
                    // the last property of the response holds the record
                    SoapObject distRecord = null;
                    // Keeps only the last child: a reply with three children uses index 2. With no
                    // children distRecord stays null, the message stays empty and the failure
                    // dialog opens with an empty text.
                    for (int j = 0; j < response.getPropertyCount(); j++)
                    {
                        distRecord = (SoapObject) response.getProperty(j);
                    }
                    String responseMessage = "";
                    if (distRecord != null)
                    {
                        // A child that is not a SoapObject throws ClassCastException in the loop
                        // above, which lands in the catch below like any other parsing exception.
                        responseMessage = distRecord.getProperty("respMessage").toString();

                    }
                    else
                    {
                        responseMessage = "";
                    }
                    // Matches "success" in any letter case; any other text, including empty, is
                    // shown as the dialog message.
                    if (responseMessage.equalsIgnoreCase("success"))
                    {
                        // commodity rows start at property index 3
                        for (int i = 3; i < distRecord.getPropertyCount(); i++)
                        {
                            // Header fields are set again on every row; if the record has three or
                            // fewer properties the loop never runs, so the header, month and year
                            // stay blank and the list is empty.
                            mlsPointName = distRecord.getProperty("mlspointName").toString();
                            textMlsPointName = (TextView) findViewById(R.id
                                    .text_mls_point_name);
                            textMlsPointName.setText(mlsPointName);

                            // Each child from index 3 on must be a nested SoapObject with its own
                            // named fields.
                            SoapObject rationCard = (SoapObject) distRecord.getProperty(i);
                            tableRow = new TableRow(Offtake_MLS.this);

                            // A field the row leaves out shows empty or 0, not the previous row's.
                            commodity = unitType = "";
                            hostelQty = icdsQty = mdmQty = pdsQty = 0.0;
                            if (rationCard.hasProperty("commodity"))
                                commodity = rationCard.getProperty("commodity").toString();
                            // A non-numeric quantity makes Double.parseDouble throw
                            // NumberFormatException, which ends parsing and opens the timed-out
                            // dialog, keeping the rows already added.
                            if (rationCard.hasProperty("hostelqty"))
                                hostelQty = Double.parseDouble(rationCard.getProperty
                                        ("hostelqty").toString());
                            if (rationCard.hasProperty("icdsqty"))
                                icdsQty = Double.parseDouble(rationCard.getProperty
                                        ("icdsqty").toString());
                            if (rationCard.hasProperty("mdmqty"))
                                mdmQty = Double.parseDouble(rationCard.getProperty("mdmqty")
                                        .toString());
                            if (rationCard.hasProperty("pdsqty"))
                                pdsQty = Double.parseDouble(rationCard.getProperty("pdsqty")
                                        .toString());
                            if (rationCard.hasProperty("unit_type"))
                                unitType = rationCard.getProperty("unit_type").toString();
                            // Two decimals with at least one integer digit: 12.5 becomes "12.50"
                            // and 0.0 becomes "0.00".
                            decimalFormat = new DecimalFormat("#0.00");
                            // Serial number is the property index minus two, so index 3 shows "1"
                            // and index 4 shows "2".
                            snoList.add(String.valueOf((i - 2)));
                            commodityList.add(commodity);
                            unitTypeList.add(unitType);
                            hostelQtyList.add(decimalFormat.format(hostelQty));
                            icdsQtyList.add(decimalFormat.format(icdsQty));
                            mdmQtyList.add(decimalFormat.format(mdmQty));
                            pdsQtyList.add(decimalFormat.format(pdsQty));
                            // Month and year come from the device clock, not from the reply.
                            Calendar cal = Calendar.getInstance();
                            int month = cal.get(Calendar.MONTH);
                            System.out.println("month===" + month);
                            int year = cal.get(Calendar.YEAR);
                            System.out.println("year===" + year);
                            textMonth = (TextView) findViewById(R.id.text_month);
                            textYear = (TextView) findViewById(R.id.text_year);
                            // Calendar.MONTH is zero-based, so it is shifted by one before lookup:
                            // March gives 2, and 3 is passed.
                            String monthName = netHelper.getMonthName(month + 1);
                            textMonth.setText(monthName);
                            textYear.setText(String.valueOf(year));
                        }
                    }
                    else
                    {
                        // The service's own message is shown; OK reopens the entry screen, reusing
                        // it if present, and finishes this one.
                        dialogBuilder.setMessage(responseMessage).setPositiveButton("OK", new DialogInterface
                                .OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(getBaseContext(),
                                        MLS_Point_Code_Entry.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                // Result code 1 reaches a caller that started this screen with
                                // startActivityForResult.
                                setResult(1);
                                finish();
                            }
                        }).create().show();
                    }
                }
                else
                {
                    // Reached when fetchData returned null.
                    dialogBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface
                            .OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                    .FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
                }

            }
            catch (Exception e)
            {
                // Catches any parsing exception, including NumberFormatException,
                // ClassCastException and a null mlsPointName, and offers a retry path through the
                // entry screen.
                e.printStackTrace();
                dialogBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                .FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        setResult(1);
                        finish();
                    }
                }).create().show();
            }
            // Runs after every outcome, so on failure an empty list is bound behind the dialog.
            try
            {

                adapter = new OfftakeAdapter(Offtake_MLS.this);
                listView.setAdapter(adapter);
                // Called after setAdapter so it works on the rows of the new adapter.
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();
            }
            catch (NullPointerException e)
            {
                // A NullPointerException while binding or sizing the list is reported as no
                // records instead of crashing the screen.
                Toast.makeText(getApplicationContext(), "No records found...", Toast
                        .LENGTH_LONG).show();
            }

        }
    }

}
