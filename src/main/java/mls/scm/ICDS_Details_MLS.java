/*
 * Loads and shows per-shop quantity rows for the MLS point code saved in preferences, with
 * allotted, dispatched and RO quantities and their totals. onCreate reads the code and commodity
 * name from the default shared preferences, then starts DetailsLoadTask. The task's background
 * step calls RationCardService, and its main-thread step parses the SOAP reply into six parallel
 * lists. ResultAdapter draws those lists into the ListView, one row per index. A null reply, a
 * non-success message or an exception while parsing shows a dialog whose OK returns to
 * MLS_Point_Code_ICDS, and Back and Up lead to the same screen.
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
import android.view.MenuInflater;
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

/**
 * The screen holds all loaded data in its own fields, which both the adapter and the task read and
 * write directly, so the task must finish before the adapter can count rows.
 */
public class ICDS_Details_MLS extends AppCompatActivity
{

    /**
     * Written on the background thread in fetchData and handed to showResult as the task result.
     */
    private SoapObject soapResponse;
    private SharedPreferences.Editor prefsEditor;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    /**
     * Read from the new_mls_code preference in onCreate before the task starts; if that key was
     * never saved it is null and is sent to the service as null.
     */
    private String mlsCode;
    private TextView mlsPointNameView;
    /**
     * Scratch values for the row being parsed in showResult, reset for every row.
     */
    private String mlsPointName, shopNo;
    String monthNames[] = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November",
            "December"};
    private TextView monthView, yearView;
    private TextView commNameView, districtView;
    private String commName;
    private String districtName;
    /**
     * Read from st_spin_comm_name and sent to the service with the code, while commName is only
     * displayed.
     */
    private String stCommName;
    /**
     * Set to one decimal in onCreate, but showResult replaces it with a two-decimal format before
     * any quantity is formatted, so every shown value and total has two decimals.
     */
    NumberFormat nf;
    private TextView finalAllotQtyView;
    private TextView finalRoQtyView;
    private TextView finalDispQtyView;
    TableRow row;
    ResultAdapter adapter;
    ListView listView;
    /**
     * Parallel lists rebuilt by showResult: index k of each holds one field of the k-th row.
     * ResultAdapter sizes the list by shopNoList and reads the others at the same index, so all
     * six must grow together.
     */
    ArrayList<String> snoList, shopNoList, allotQtyList, dispQtyList, roQtyList, unitTypeList;
    private Double allotQty, dispQty, roQty;
    private String unitType;
    /**
     * Created and shown in onPreExecute, and dismissed either by showResult or by onDestroy if the
     * screen goes first.
     */
    protected ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private AppUtils appUtils;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> parent, View view,
                                int pos, long id)
        {
            // Shows the tapped row's 1-based position, so tapping the first row (pos 0) shows "1".
            Toast.makeText(getApplicationContext(), "" + (pos + 1), 300)
                    .show();
        }
    };

    // Quit Dialog
    private void showQuitDialog()
    {
        // The dialog cannot be closed with Back. Yes sends the HOME intent below, and No only
        // closes the dialog and leaves this screen as it was.
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("Confirmation");
        builder2.setIcon(R.drawable.stop_sign);
        builder2.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int id)
                            {
                                Intent intent = new Intent(
                                        "android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.HOME");
                                // With the HOME category, it sends the user to the launcher without
                                // finishing this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder2.create();
        alert.show();
    }

    // go to parent prev activity
    public boolean onSupportNavigateUp()
    {
        // Up behaves exactly like Back, so both leave through onBackPressed. Returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    public void onBackPressed()
    {
        // super is not called, so the default back handling is replaced by an explicit jump to
        // MLS_Point_Code_ICDS.
        Intent back = new Intent(getBaseContext(),
                MLS_Point_Code_ICDS.class);
        back.addCategory("android.intent.category.HOME");
        // CLEAR_TASK takes effect only with NEW_TASK, so the screens opened before the code-entry
        // screen stay under it. finish then also removes this screen.
        back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        finish();
    }

    // Called when the activity is first created.
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(ICDS_Details_MLS.this);
        appUtils = new AppUtils(ICDS_Details_MLS.this);

        // alert dialog
        dialogBuilder.setCancelable(false);
        // check internet connection
        boolean isInternetPresent = appUtils.isNetworkAvailable();

        // Without a network, OK finishes this screen, but the load task below is still started
        // either way.
        if (!isInternetPresent)
        {
            // Internet Connection is not present
            dialogBuilder.setIcon(
                            R.drawable.stop_sign)
                    .setTitle("Internet Connection")
                    .setMessage(
                            "Please Check Your Internet Connection")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which)
                                {
                                    finish();
                                }
                            }).create().show();
        }

        // Current Android Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor exists only from Lollipop on, which is why the version check
            // guards it.
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
        // The preferences must be read before the task is started, because the background thread
        // reads mlsCode and stCommName as soon as it runs.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // read saved preferences
        mlsCode = prefs.getString("new_mls_code", null);

        stCommName = prefs.getString("st_spin_comm_name", null);
        commName = prefs.getString("comm_name", null);
        districtName = prefs.getString("dist_name", null);
        System.out.println("mls_code===" + mlsCode);

        // set number format
        nf = new DecimalFormat("#0.0");
        // call request method
        new DetailsLoadTask().execute(new String[0]);
        // The task is started before the layout is set. onPreExecute runs at once and shows the
        // progress dialog. onPostExecute is posted to the main thread, so it runs only after
        // onCreate returns, by which time listView and the other views below exist.
        setContentView(R.layout.list_mdm_details_mls);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("ICDS Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The scrolling text
        ScrollTextView scrolltext = (ScrollTextView) findViewById(R.id.scrolltext);
        scrolltext
                .setText("This APP is Designed, Developed by Sample Apps Team");
        scrolltext.resetScroll();
        // list view
        listView = ((ListView) findViewById(R.id.list_sales_mls));
        listView.setOnItemClickListener(itemClickListener);

        districtView = ((TextView) findViewById(R.id.text_district));
        districtView.setText(districtName);
        commNameView = ((TextView) findViewById(R.id.text_comm_name));
        commNameView.setText(commName);
    }


    // Overflow Menu (3 Dots) Starts
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater mi = getMenuInflater();
        // Supplies the action_home and action_quit items handled in onOptionsItemSelected.
        mi.inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Gets triggered every time when activity is about to be destroyed
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from staying attached to a destroyed window
        // when the screen closes mid-load.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Home opens MainTabActivity with request code 0 and leaves this screen in the stack. Quit
        // only opens the confirmation and then falls through to super, whose return value is
        // passed back.
        if (itemId == R.id.action_home)
        {
            Intent home = new Intent(getApplicationContext(),
                    MainTabActivity.class);
            startActivityForResult(home, 0);
            return true;
        } else if (itemId == R.id.action_quit)
        {
            showQuitDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    // Overflow Menu Ends

    public class ResultAdapter extends BaseAdapter
    {

        private Context context;
        LayoutInflater inflater;

        public ResultAdapter(Context context)
        {
            this.context = context;
            // Inflater for the row layout, built once here and reused by every getView call.
            inflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            // shopNoList is only assigned in showResult, and the adapter is only created after
            // that, so the count is the number of parsed rows.
            return shopNoList.size();
        }

        public Object getItem(int position)
        {
            // Returns the position itself rather than row data, so callers receive an Integer.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            RowHolder holder;
            // A recycled row already carries its RowHolder in its tag, so the six findViewById
            // lookups run only when a new row is inflated.
            if (convertView == null)
            {
                holder = new RowHolder();
                convertView = inflater.inflate(R.layout.mdm_details_mls, null);
                holder.snoView = (TextView) convertView.findViewById(R.id.text_sno);
                holder.shopNoView = (TextView) convertView.findViewById(R.id.text_shopno);
                holder.allotQtyView = (TextView) convertView.findViewById(R.id.text_allot_qty);
                holder.dispQtyView = (TextView) convertView.findViewById(R.id.text_disp_qty);
                holder.roQtyView = (TextView) convertView.findViewById(R.id.text_ro_qty);
                holder.unitTypeView = (TextView) convertView.findViewById(R.id.text_unit_type);

                convertView.setTag(holder);
            } else
            {
                holder = (RowHolder) convertView.getTag();
            }

            // Every list must have an entry at this position. Position runs from 0 to
            // shopNoList.size() - 1.
            holder.snoView.setText(snoList.get(position));
            holder.shopNoView.setText(shopNoList.get(position));
            holder.allotQtyView.setText(allotQtyList.get(position));
            holder.dispQtyView.setText(dispQtyList.get(position));
            holder.roQtyView.setText(roQtyList.get(position));
            holder.unitTypeView.setText(unitTypeList.get(position));
            return convertView;
        }

        /**
         * Only delegates to BaseAdapter, so the list view redraws from the current lists.
         */
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        /**
         * Caches the six text views of one row layout so a recycled row can be refilled without
         * searching its views again.
         */
        public class RowHolder
        {
            TextView snoView;
            TextView shopNoView;
            TextView allotQtyView;
            TextView dispQtyView;
            TextView roQtyView;
            TextView unitTypeView;
        }
    }

    /**
     * Uses the raw AsyncTask type, so parameters and result are plain Objects. onPreExecute shows
     * progress, doInBackground calls fetchData, and onPostExecute passes the reply to showResult
     * on the main thread.
     */
    public class DetailsLoadTask extends AsyncTask
    {
        protected SoapObject fetchData(String... urls)
        {
            // A blocking SOAP call on the background thread, using the code and commodity name
            // read in onCreate.
            soapResponse = RationCardService.getMlspointIcdsData(mlsCode, stCommName);
            System.out.println("Response_is==" + soapResponse);
            // Returns soapResponse in both branches, so a null reply reaches showResult as null.
            return soapResponse != null ? (soapResponse) : null;
        }

        protected void showResult(SoapObject result)
        {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed())
            {
                return;
            }
            // Dismissed before parsing, so the progress dialog closes on every outcome, including
            // the exception path.
            progressDialog.dismiss();
            // Fresh lists on each run, so the rows of an earlier load are never mixed in.
            snoList = new ArrayList<>();
            shopNoList = new ArrayList<>();
            allotQtyList = new ArrayList<>();
            dispQtyList = new ArrayList<>();
            roQtyList = new ArrayList<>();
            unitTypeList = new ArrayList<>();

            try
            {
                if (result != null)
                {
                    SoapObject resultObject = null;
                    // get resulting response
                    for (int k = 0; k < result.getPropertyCount(); k++)
                    {
                        // Only the last property of the reply is kept. With zero properties
                        // resultObject stays null, respMessage stays empty and the error branch
                        // runs with an empty message. A property that is not a SoapObject throws
                        // ClassCastException, which leads to the timeout dialog.
                        resultObject = (SoapObject) result.getProperty(k);
                    }
                    String respMessage = "";
                    if (resultObject != null)
                    {
                        respMessage = resultObject.getProperty("respMessage")
                                .toString();
                    }
                    // The comparison ignores case, so "SUCCESS" also counts as success.
                    if (respMessage.equalsIgnoreCase("success"))
                    {
                        // Properties 0 to 2 are skipped and each later one is a row. With 5
                        // properties, i runs over 3 and 4, giving serial numbers 1 and 2. With 3
                        // or fewer the body never runs, so the point name, month, year and totals
                        // are not set and the list stays empty.
                        for (int i = 3; i < resultObject.getPropertyCount(); i++)
                        {
                            // The same name is read and shown again on every pass.
                            mlsPointName = resultObject.getProperty("mlspointName")
                                    .toString();
                            mlsPointNameView = (TextView) findViewById(R.id.text_mls_point_name);
                            mlsPointNameView.setText(mlsPointName);

                            // Each row property must itself be a SoapObject, or the cast throws
                            // and the catch below takes over.
                            SoapObject objResult = (SoapObject) resultObject
                                    .getProperty(i);

                            row = new TableRow(ICDS_Details_MLS.this);
                            // A field the row leaves out shows empty or 0, not the previous row's.
                            shopNo = unitType = "";
                            allotQty = dispQty = roQty = 0.0;
                            if (objResult.hasProperty("shopNo"))
                            {
                                shopNo = objResult.getProperty("shopNo")
                                        .toString();
                            }
                            if (objResult.hasProperty("unit_type"))
                            {
                                unitType = objResult.getProperty("unit_type")
                                        .toString();
                            }
                            // A non-numeric quantity throws NumberFormatException, which the catch
                            // turns into the timeout dialog. Rows added before it stay in the
                            // lists and are still shown by the adapter below.
                            if (objResult.hasProperty("alloted_qty"))
                            {
                                allotQty = Double
                                        .parseDouble(objResult.getProperty(
                                                "alloted_qty").toString());
                            }
                            if (objResult.hasProperty("dispqty"))
                            {
                                dispQty = Double
                                        .parseDouble(objResult.getProperty(
                                                "dispqty").toString());
                            }
                            if (objResult.hasProperty("roqty"))
                            {
                                roQty = Double
                                        .parseDouble(objResult.getProperty(
                                                "roqty").toString());
                            }
                            // Two decimals for values and totals; for example 10.456 shows as
                            // "10.46".
                            nf = new DecimalFormat("#0.00");

                            // The serial number counts from 1: i = 3 gives "1".
                            snoList.add(String.valueOf(i - 2));
                            shopNoList.add(shopNo);
                            allotQtyList.add(nf.format(allotQty));
                            dispQtyList.add(nf.format(dispQty));
                            roQtyList.add(nf.format(roQty));
                            unitTypeList.add(unitType);

                            // Month and Year From System
                            Calendar cal = Calendar.getInstance();
                            int month = cal.get(Calendar.MONTH);
                            System.out.println("month===" + month);
                            int year = cal.get(Calendar.YEAR);
                            System.out.println("year===" + year);
                            monthView = (TextView) findViewById(R.id.text_month);
                            yearView = (TextView) findViewById(R.id.text_year);

                            // Calendar.MONTH is zero-based, so March gives 2 and 3 is passed on.
                            String monthNameStr = appUtils.getMonthName(month + 1);
                            monthView.setText(monthNameStr);
                            yearView.setText(String.valueOf(year));

                            // finalAllotQty
                            Double finalAllotQty = 0.0;
                            // Every pass recomputes the totals from all rows so far, so after the
                            // last row they cover every row. The sum adds the already rounded
                            // strings parsed back, so allotments 10.456 and 2 add as 10.46 + 2.00
                            // and show 12.46.
                            for (int k = 0; k < allotQtyList.size(); k++)
                            {
                                finalAllotQty = finalAllotQty  + nf.parse(allotQtyList.get(k)).doubleValue();
                            }
                            finalAllotQtyView = (TextView) findViewById(R.id.text_final_allot_qty);
                            finalAllotQtyView.setText(nf.format(finalAllotQty));
                            // finalRoQty
                            Double finalRoQty = 0.0;
                            // Same rounded-sum method as the allotted total, applied to the RO
                            // quantities.
                            for (int r = 0; r < roQtyList.size(); r++)
                            {
                                finalRoQty = finalRoQty  + nf.parse(roQtyList.get(r)).doubleValue();
                            }
                            finalRoQtyView = (TextView) findViewById(R.id.text_final_ro_qty);
                            finalRoQtyView.setText(nf.format(finalRoQty));
                            // finalDispQty
                            Double finalDispQty = 0.0;
                            // Same rounded-sum method, applied to the dispatched quantities.
                            for (int d = 0; d < dispQtyList.size(); d++)
                            {
                                finalDispQty = finalDispQty  + nf.parse(dispQtyList.get(d)).doubleValue();
                            }
                            finalDispQtyView = (TextView) findViewById(R.id.text_final_disp_qty);
                            finalDispQtyView.setText(nf.format(finalDispQty));
                        }

                    } else
                    {
                        // show error
                        dialogBuilder
                                .setMessage(respMessage)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which)
                                            {
                                                // OK returns to the code-entry screen. With
                                                // CLEAR_TOP and SINGLE_TOP, an instance already in
                                                // the task has the screens above it removed and
                                                // receives this intent instead of being recreated.
                                                // setResult(1) then hands code 1 to any caller that
                                                // started this screen for a result, before finish.
                                                Intent intent = new Intent(
                                                        getBaseContext(),
                                                        MLS_Point_Code_ICDS.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                                setResult(1);
                                                finish();
                                            }
                                        }).create().show();
                    }
                } else
                {
                    // show error
                    dialogBuilder
                            .setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            // The same return path as the non-success case, taken
                                            // when the service gave back null.
                                            Intent intent = new Intent(
                                                    getBaseContext(),
                                                    MLS_Point_Code_ICDS.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                            setResult(1);
                                            finish();
                                        }
                                    }).create().show();

                }
            } catch (Exception e)
            {
                // Any exception while parsing ends here, such as a failed cast or a failed number
                // parse. The lists keep whatever rows were added before it.
                e.printStackTrace();
                // show error
                dialogBuilder
                        .setMessage("Request timed out.Please try again.")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which)
                                    {
                                        Intent intent = new Intent(
                                                getBaseContext(),
                                                MLS_Point_Code_ICDS.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        setResult(1);
                                        finish();
                                    }
                                }).create().show();
            }

            // populate list view
            try
            {
                // Runs after every outcome, error dialogs included, so the list shows the rows
                // that were parsed, or none.
                adapter = new ResultAdapter(
                        ICDS_Details_MLS.this);
                listView.setAdapter(adapter);
                AppUtils.setListViewHeight(listView);
                adapter.notifyDataSetChanged();

            } catch (NullPointerException ne)
            {
                // Reached only if a NullPointerException comes out of building or measuring the
                // list.
                Toast.makeText(getApplicationContext(),
                        "No records found...", Toast.LENGTH_LONG).show();
            }
        }

        protected Object doInBackground(Object[] params)
        {
            // The cast holds because execute is given a String[] directly. Passing loose arguments
            // through the raw execute would build an Object[] and fail this cast.
            return fetchData((String[]) params);
        }

        protected void onPostExecute(Object result)
        {
            // A null result passes the cast and is handled as the network-error case in
            // showResult.
            showResult((SoapObject) result);
        }


        protected void onPreExecute()
        {
            // progress dialog
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                    ICDS_Details_MLS.this);
            progressDialog = new ProgressDialog(ICDS_Details_MLS.this);
            progressDialog.setMessage("Processing Data...");
            // The progress dialog cannot be cancelled by the user. It stays until the answer comes
            // or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            // Runs on the main thread inside execute, so the dialog is up before the background
            // call begins.
            progressDialog.show();
        }

    }
}
