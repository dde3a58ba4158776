/*
 * Fetches and lists the rows for the MLS code saved in default shared preferences, with each row's
 * allotted, dispatched and RO quantities shown to two decimals. onCreate starts FetchNgoDataTask:
 * its onPreExecute shows a progress dialog and doInBackground calls RationCardService on a worker
 * thread. onPostExecute then refills five parallel string lists, one entry per row, and binds a
 * new NgoDataAdapter, which reads those lists by position. An empty, failed or non-success reply
 * shows a dialog whose OK returns to MLS_Point_Code_Entry, which back and navigate-up also open.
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

public class NGO_Data_MLS extends AppCompatActivity {

    private TextView monthView;
    private TextView yearView;
    private TextView districtView;
    private SoapObject response;
    private String mlsCode,distName, ngoName;

    protected ProgressDialog progressDialog;

    private TextView mlsPointNameView;

    private Double allottedQty;
    private Double dispQty;
    private Double roQty;
    NumberFormat numberFormat;

    TableRow tableRow;

    private android.support.v7.app.AlertDialog.Builder alertBuilder;


    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    NgoDataAdapter adapter;

    ArrayList<String> serialNos;
    ArrayList<String> ngoNames;
    ArrayList<String> allottedQtys;
    ArrayList<String> dispQtys;
    ArrayList<String> roQtys;

    ListView listView;
    String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August","September", "October", "November", "December"};
    private String mlsPointName;
    private AppUtils networkChecker;

    //shows the position of the clicked row
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

            Toast.makeText(getApplicationContext(),
                    String.valueOf(pos + 1),
                    300).show();
        }
    };


    /**
     * Holds no data of its own: every call reads the activity's five parallel lists at the same
     * index, so those lists must all have the same length, which onPostExecute keeps by adding one
     * entry to each list per row.
     */
    public class NgoDataAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;

        @Override
        public int getCount() {

            // ngoNames is assigned in onPostExecute before this adapter is created there, so the
            // count is taken from the list built in that run.
            return ngoNames.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than row data; callers that need values read the
            // lists directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Caches the five row TextViews in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {

            TextView serialNoView;
            TextView ngoNameView;
            TextView allottedQtyView;
            TextView dispQtyView;
            TextView roQtyView;
        }

        public NgoDataAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public View getView(int pos, View view, ViewGroup viewGroup) {

            NgoDataAdapter.ViewHolder holder = null;

            // A null view means the ListView has no row to recycle, so a new one is inflated and
            // its holder stored as the tag; otherwise the holder saved earlier is reused.
            if (view == null) {

                holder = new NgoDataAdapter.ViewHolder();
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                view = inflater.inflate(R.layout.ngo_data_mls, null);

                holder.serialNoView = (TextView) view.findViewById(R.id.text_sno);
                holder.ngoNameView = (TextView) view.findViewById(R.id.text_ngo_name);
                holder.allottedQtyView = (TextView) view.findViewById(R.id.text_allot_qty);
                holder.dispQtyView = (TextView) view.findViewById(R.id.text_disp_qty);
                holder.roQtyView = (TextView) view.findViewById(R.id.text_ro_qty);

                view.setTag(holder);

            } else {

                holder = (NgoDataAdapter.ViewHolder) view.getTag();
            }

            // Every field is set again on each call, because a recycled row still shows the values
            // of the row it was last bound to.
            holder.serialNoView.setText(serialNos.get(pos));
            holder.ngoNameView.setText(ngoNames.get(pos));
            holder.allottedQtyView.setText(allottedQtys.get(pos));
            holder.dispQtyView.setText(dispQtys.get(pos));
            holder.roQtyView.setText(roQtys.get(pos));
            return view;
        }

        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }
    }


    //navigating up behaves like the back button
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back always returns to the code entry screen. CLEAR_TASK takes effect only with NEW_TASK,
        // so the screens opened before it stay under it.
        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish removes this screen so back from the entry screen does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        networkChecker = new AppUtils(this);


        alertBuilder.setCancelable(false);
        // The dialog does not stop onCreate: the layout is still set up and the fetch still
        // starts, and since the dialog cannot be cancelled, only its OK button, which finishes the
        // activity, closes it.
        if (!networkChecker.isNetworkAvailable()) {


            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
                    .create()
                    .show();

        }

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(NGO_Data_MLS.this);
        prefsEditor = prefs.edit();
        // Both values may be null if they were never saved; mlsCode is passed to the service
        // unchanged.
        mlsCode = prefs.getString("new_mls_code", null);
        distName = prefs.getString("dist_name",null);

        // One decimal here, but onPostExecute replaces it with a two-decimal format before any row
        // is formatted.
        numberFormat = new DecimalFormat("#0.0");

        //Object to call AsyNctask
        new FetchNgoDataTask().execute();

        // The layout is set after execute(), which still works because onPostExecute runs on the
        // main thread only after onCreate has returned, so its findViewById calls find these
        // views.
        setContentView(R.layout.list_ngo_data_mls);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("NGO Data");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ScrollTextView scrollText = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollText.setText("This APP is Designed, Developed by Example Software Unit,Sampletown");
        scrollText.resetScroll();

        listView = (ListView) findViewById(R.id.list_ngo_data_mls);
        listView.setOnItemClickListener(itemClickListener);

        districtView = (TextView) findViewById(R.id.text_district);
        districtView.setText(distName);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //dismiss the progress dialog if it is still showing
    public void onDestroy() {
        // Dismissing here keeps a dialog from outliving its window when the screen closes before
        // the task finishes.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        switch (item.getItemId()) {


            // Opens MainTabActivity over this screen without finishing it.
            case R.id.action_home:

                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(intent, 0);
                return true;

            case R.id.action_quit:
                // No return here, so after showing the dialog the call falls through to the
                // superclass result.
                showQuitDialog();


        }
        return super.onOptionsItemSelected(item);
    }

    // method to exit from Application
    private void showQuitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Yes brings up the device home screen through ACTION_MAIN with
                                // CATEGORY_HOME; it does not finish this activity, which stays in
                                // the background.
                                Intent a = new Intent(Intent.ACTION_MAIN);
                                a.addCategory(Intent.CATEGORY_HOME);
                                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(a);
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // No only closes the dialog and leaves the screen as it was.
                        dialog.cancel();
                    }
                });

        AlertDialog quitDialog = builder.create();
        quitDialog.show();
    }


    /**
     * Runs the fetch in three phases: onPreExecute and onPostExecute on the main thread,
     * doInBackground on a worker thread. The String params are never read, and execute() is called
     * with none.
     */
    public class FetchNgoDataTask extends AsyncTask<String, Void, SoapObject> {
        @Override
        protected void onPreExecute() {

            //Create an object for alertbuilder
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(NGO_Data_MLS.this);

            progressDialog = new ProgressDialog(NGO_Data_MLS.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            // The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy
            // dismisses it.
            progressDialog.show();
        }


        @Override
        protected SoapObject doInBackground(String... params){

            // Runs off the main thread and also stores the reply in the activity field response.
            response = RationCardService.getMlspointNgoData(

                    mlsCode
            );

            System.out.println("Response_is=="+response);
            // A null reply is passed on as null, and onPostExecute treats it as a network error.
            return response != null ? response : null;

        }

        @Override
        protected void onPostExecute(SoapObject s) {

            super.onPostExecute(s);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();

            // New lists on every run, so a repeated fetch replaces the earlier rows instead of
            // appending to them.
            serialNos = new ArrayList<String>();
            ngoNames = new ArrayList<String>();
            allottedQtys = new ArrayList<String>();
            dispQtys = new ArrayList<String>();
            roQtys = new ArrayList<String>();

            try {

                if (s != null) {

                    SoapObject soapObject = null;

                    // the last property holds the response
                    for (int i = 0; i < s.getPropertyCount(); i++) {

                        SoapObject mlsObject = (SoapObject) s.getProperty(i);
                        soapObject = mlsObject;

                    }


                    String respMessage = "";

                    if (soapObject != null) {

                        Object respObject = soapObject.getProperty("respMessage");
                        respMessage = respObject.toString();

                    }

                    // The comparison ignores case, so "Success" or "SUCCESS" also count as
                    // success.
                    if (respMessage.equalsIgnoreCase("success")) {

                        // rows start at property index 3
                        for (int j = 3; j < soapObject.getPropertyCount(); j++){

                            // The point name is read from the reply object, not the row, so each
                            // pass sets the same header text again.
                            Object mlsPointNameObject = soapObject.getProperty("mlspointName");
                            mlsPointName = mlsPointNameObject.toString();
                            System.out.println("mls_point_name=="+mlsPointName);

                            mlsPointNameView = (TextView) findViewById(R.id.text_mls_point_name);
                            mlsPointNameView.setText(mlsPointName);


                            // Each row must itself be a SoapObject; anything else throws and ends
                            // in the catch.
                            SoapObject mlsObject = (SoapObject) soapObject.getProperty(j);

                            tableRow = new TableRow(NGO_Data_MLS.this);

                            // A field the row leaves out shows empty or 0, not the previous row's.
                            ngoName = "";
                            allottedQty = dispQty = roQty = 0.0;
                            // Optional fields: a row without ngo_name shows an empty name, and a
                            // row without a quantity shows 0.00.
                            if(mlsObject.hasProperty("ngo_name")) {

                                Object returnObject = mlsObject.getProperty("ngo_name");
                                ngoName = returnObject.toString();

                            }

                            if(mlsObject.hasProperty("alloted_qty")){

                                Object returnObject = mlsObject.getProperty("alloted_qty");
                                // Text that is not a number makes parseDouble throw, which ends in
                                // the catch; rows added before that one stay in the lists and are
                                // still shown.
                                allottedQty = Double.parseDouble(returnObject.toString());
                            }

                            if(mlsObject.hasProperty("dispqty")) {

                                Object returnObject = mlsObject.getProperty("dispqty");
                                dispQty = Double.parseDouble(returnObject.toString());
                            }

                            if(mlsObject.hasProperty("roqty")) {

                                Object returnObject = mlsObject.getProperty("roqty");
                                roQty = Double.parseDouble(returnObject.toString());
                            }


                            // Two decimals with at least one integer digit, for example 12.5
                            // becomes "12.50" and 3 becomes "3.00".
                            numberFormat = new DecimalFormat("#0.00");

                            //adding data to arralist
                            serialNos.add(String.valueOf(j - 2));
                            ngoNames.add(ngoName);
                            allottedQtys.add(numberFormat.format(allottedQty));
                            dispQtys.add(numberFormat.format(dispQty));
                            roQtys.add(numberFormat.format(roQty));


                            // Month and year come from the device clock, not from the reply, and
                            // are set again on every row.
                            Calendar calendar = Calendar.getInstance();
                            int month = calendar.get(Calendar.MONTH);

                            System.out.println("month==="+month);

                            int year = calendar.get(Calendar.YEAR);
                            System.out.println("year==="+year);

                            monthView = (TextView) findViewById(R.id.text_month);
                            yearView = (TextView) findViewById(R.id.text_year);

                             // Calendar.MONTH counts from 0, so +1 passes 1 to 12 to getMonthName;
                             // January gives 0 + 1 = 1.
                             String month_name = networkChecker.getMonthName(month+1);
                             monthView.setText(month_name);


                            yearView.setText(String.valueOf(year));
                        }

                    } else {

                        // The server's own message is shown; OK opens the entry screen, sets
                        // result code 1 and finishes this screen.
                        alertBuilder.setMessage(respMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                        // With SINGLE_TOP and CLEAR_TOP, an entry screen already
                                        // in the task is brought to the top and gets this intent,
                                        // and the activities above it are closed instead of
                                        // stacking a second copy.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }

                } else {

                    // A null reply from doInBackground ends here, with the same OK path back to
                    // the entry screen.
                    alertBuilder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    setResult(1);
                                    finish();
                                }
                            })
                            .create()
                            .show();

                }


            } catch (Exception e) {
                // Catches any failure while reading the reply, such as a failed cast or an
                // unparsable quantity, and reports each one as a timeout.
                e.printStackTrace();
                alertBuilder.setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                setResult(1);
                                finish();
                            }
                        })
                        .create()
                        .show();
            }

            // The adapter is built after every branch, including the failure ones; the lists were
            // created before the first try, so a failed or empty run binds an empty list, not a
            // null one.
            try {

                adapter = new NGO_Data_MLS.NgoDataAdapter(NGO_Data_MLS.this);
                listView.setAdapter(adapter);
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();

            } catch (NullPointerException npe) {

                Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
            }

        }
    }
}
