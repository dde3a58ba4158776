/*
 * Shows the line items of one truck chit fetched from a SOAP service. onCreate reads the chit
 * number and RO type from default shared preferences and starts DataLoadTask. The task's
 * background step picks the PDS or the other-type service call by RO type. Its UI step parses the
 * reply into seven parallel string lists held as activity fields. TruckChitAdapter reads those
 * lists by position, so they are all filled to the same length before the adapter is built, and
 * failure replies end in a dialog whose OK returns to ROStatus and finishes this screen.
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

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class RO_Truck_Chit_Details extends AppCompatActivity
{
    /**
     * Holds the raw reply; loadDetails writes it on the background thread.
     */
    private SoapObject soapResult;
    private TextView truckNoView, dispDateView, schemeView;
    /**
     * Scratch values overwritten for each detail row in showResult; when a row lacks a key, the
     * value from the previous row (or null for the first row) is kept and copied into the lists.
     */
    private String truckNo, dispatchedDate, scheme, commodity, roQty, dispQty, balanceQty, receivedQty, unitType, weightStatus, truckChitNo, roType;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    protected ProgressDialog progressDialog;
    private AppUtils networkHelper;
    private android.support.v7.app.AlertDialog.Builder alertBuilder;

    TruckChitAdapter adapter;
    ListView listView;
    TableRow row;
    /**
     * Parallel lists in which index i across all seven is one displayed row; showResult recreates
     * them on every load, and getView reads them by the same position.
     */
    ArrayList<String> serialNos, commodities, units, dispQtys, balanceQtys, roQtys, schemes;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView parent, final View view, final int position, long id)
        {
            // Shows the tapped row's one-based position, so the first row shows "1".
            Toast.makeText(getApplicationContext(), "" + (position + 1), 300).show();
        }
    };

    /**
     * Yes starts the launcher home screen without finishing this activity, so it stays in its task
     * behind the home screen; No only cancels the dialog.
     */
    private void showQuitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(RO_Truck_Chit_Details.this);
        builder.setTitle("Confirmation");
        builder.setIcon(R.drawable.stop_sign);
        builder.setMessage("Are you sure to quit from this APP?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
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


    /**
     * Back always goes to ROStatus, never to whichever screen launched this one. CLEAR_TASK takes
     * effect only with NEW_TASK, so the screens opened before it stay under it.
     */
    @Override
    public void onBackPressed()
    {
        Intent backIntent = new Intent(getBaseContext(), ROStatus.class);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        alertBuilder = new android.support.v7.app.AlertDialog.Builder(RO_Truck_Chit_Details.this);
        networkHelper = new AppUtils(RO_Truck_Chit_Details.this);
        alertBuilder.setCancelable(false);

        // The dialog does not stop onCreate: setup continues and the load task still starts, and
        // only pressing OK finishes the activity.
        if (!networkHelper.isNetworkAvailable())
        {
            alertBuilder.setIcon(R.drawable.stop_sign);
            alertBuilder.setTitle("Internet Connection");
            alertBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    RO_Truck_Chit_Details.this.finish();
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
        editor = prefs.edit();
        // Both keys must be stored by an earlier screen, because loadDetails and getView call
        // roType.equals and truckChitNo is sent to the service as is.
        truckChitNo = prefs.getString("truck_chit_no", null);
        roType = prefs.getString("st_spin_ro_type", null);

        // execute runs onPreExecute at once on this thread, so the progress dialog shows before
        // the layout is set; onPostExecute arrives as a later main-thread message after onCreate
        // returns, so the findViewById calls in showResult find the inflated views.
        new RO_Truck_Chit_Details.DataLoadTask().execute(new String[0]);

        setContentView(R.layout.list_ro_truck_chit_det);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Truck Chit Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // To Scroll Text in Single Line
        ScrollTextView scroll = (ScrollTextView) findViewById(R.id.scrolltext);
        scroll.setText("This APP is Designed, Developed by Example Unit,Example Agency,Example City");
        scroll.resetScroll();

        listView = (ListView) findViewById(R.id.list_truck_chit_det);
        listView.setOnItemClickListener(itemClickListener);

        // This header label is shown or hidden per detail row in showResult.
        schemeView=(TextView)findViewById(R.id.text_scheme_tc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed here.
        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        boolean menuresult;

        switch (item.getItemId())
        {
            case R.id.action_home:
                // Home opens MainTabActivity on top of this screen instead of finishing it.
                Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
                startActivityForResult(i, 0);
                menuresult = true;
                break;
            case R.id.action_quit:
                showQuitDialog();
            default:
                menuresult = super.onOptionsItemSelected(item);
                break;
        }
        return menuresult;
    }

    /**
     * Raw AsyncTask: parameters, progress and result are untyped, so the overrides cast their
     * arguments and results themselves.
     */
    public class DataLoadTask extends AsyncTask
    {
        @Override
        protected SoapObject doInBackground(Object[] arg0)
        {
            // The cast succeeds because onCreate passes an empty String array as the varargs
            // array.
            return loadDetails((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the main thread once loadDetails returns, handing the reply to showResult.
            showResult((SoapObject) result);
        }

        @Override
        protected void onPreExecute()
        {
            // A fresh builder replaces the one from onCreate, so the icon and title set there for
            // the network alert do not appear on the dialogs of this load.
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(RO_Truck_Chit_Details.this);
            progressDialog = new ProgressDialog(RO_Truck_Chit_Details.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        protected SoapObject loadDetails(String... params)
        {
            // "PDS" uses the call that takes only the chit number; any other type also sends the
            // type itself.
            if (roType.equals("PDS"))
            {
                soapResult = RationCardService.getPdsTruckchitDetails(truckChitNo);
            }
            else
            {
                soapResult = RationCardService.getOtherTruckchitDetails(truckChitNo, roType);
            }

            if (soapResult != null)
            {
                return soapResult;
            }
            else
            {
                return null;
            }
        }

        protected void showResult(SoapObject result)
        {
            super.onPostExecute(result);
            // A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
            if (isDestroyed())
            {
                return;
            }
            // Dismissed before parsing, so the error dialogs below appear without the progress
            // dialog behind them.
            progressDialog.dismiss();

            // New empty lists on each call, so the adapter only ever sees this reply's rows, and
            // sees none after a failure.
            serialNos = new ArrayList<>();
            schemes = new ArrayList<>();
            commodities = new ArrayList<>();
            units = new ArrayList<>();
            roQtys = new ArrayList<>();
            dispQtys = new ArrayList<>();
            balanceQtys = new ArrayList<>();

            try
            {
                if (result != null)
                {
                    SoapObject soapChildObject = null;
                    // Only the last child is kept: for a reply with children A and B,
                    // soapChildObject ends as B. With no children it stays null, respMessage stays
                    // empty and the else branch shows an empty message.
                    for (int i = 0; i < result.getPropertyCount(); i++)
                    {
                        soapChildObject = (SoapObject) result.getProperty(i);
                    }

                    String respMessage = "";
                    if (soapChildObject != null)
                    {
                        respMessage = soapChildObject.getProperty("respMessage").toString();
                    }

                    if (respMessage.equalsIgnoreCase("success"))
                    {
                        // detail rows follow the first two properties
                        for (int i = 2; i < soapChildObject.getPropertyCount(); i++)
                        {
                            // A property that is not a SoapObject makes this cast throw, which the
                            // catch below turns into the timeout dialog.
                            SoapObject detailObject = (SoapObject) soapChildObject.getProperty(i);
                            row = new TableRow(RO_Truck_Chit_Details.this);

                            // Each key is optional; only keys present in this row update the
                            // scratch fields.
                            if (detailObject.hasProperty("balance_qty"))
                            {
                                balanceQty=detailObject.getProperty("balance_qty").toString();
                            }

                            if (detailObject.hasProperty("commodity"))
                            {
                                commodity =detailObject.getProperty("commodity").toString();
                            }

                            if (detailObject.hasProperty("dispatched_date"))
                            {
                                dispatchedDate =detailObject.getProperty("dispatched_date").toString();
                            }

                            if (detailObject.hasProperty("dispqty"))
                            {
                                dispQty =detailObject.getProperty("dispqty").toString();
                            }

                            if (detailObject.hasProperty("received_qty"))
                            {
                                receivedQty=detailObject.getProperty("received_qty").toString();
                            }

                            if (detailObject.hasProperty("roqty"))
                            {
                                roQty=detailObject.getProperty("roqty").toString();
                            }

                            // The header label follows the last row processed: if that row has no
                            // scheme the label is hidden even when earlier rows had one.
                            if (detailObject.hasProperty("scheme"))
                            {
                                scheme=detailObject.getProperty("scheme").toString();
                                schemeView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                               schemeView.setVisibility(View.GONE);
                            }

                            if (detailObject.hasProperty("truck_no"))
                            {
                                truckNo=detailObject.getProperty("truck_no").toString();
                            }

                            if (detailObject.hasProperty("unit_type"))
                            {
                                unitType=detailObject.getProperty("unit_type").toString();
                            }

                            if (detailObject.hasProperty("weight_status"))
                            {
                                weightStatus=detailObject.getProperty("weight_status").toString();
                            }

                            // Serial numbers start at 1 because detail rows start at property
                            // index 2: index 2 gives "1", index 3 gives "2".
                            serialNos.add(String.valueOf(i-1));
                            commodities.add(commodity);
                            units.add(unitType);
                            roQtys.add(roQty);
                            dispQtys.add(dispQty);
                            balanceQtys.add(balanceQty);
                            schemes.add(scheme);

                            // The header date and truck number are rewritten for each row, so
                            // after the loop they show the values held when the last row was
                            // handled.
                            String dispdate= AppUtils.convertDateFormat(dispatchedDate);

                            dispDateView=(TextView)findViewById(R.id.text_disp_date);
                            dispDateView.setText(dispdate);

                            truckNoView=(TextView)findViewById(R.id.text_truck_no);
                            truckNoView.setText(truckNo);

                        }
                    }

                    else
                    {
                        // Any respMessage other than "success" (ignoring case) is shown as is. OK
                        // opens ROStatus with SINGLE_TOP and CLEAR_TOP, so an ROStatus already in
                        // the task is reused and the screens above it are cleared, then this
                        // screen sets result 1 and finishes.
                        alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent backIntent = new Intent(getBaseContext(), ROStatus.class);
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(backIntent);
                                setResult(1);
                                RO_Truck_Chit_Details.this.finish();
                            }
                        }).create().show();
                    }
                }
                else
                {
                    // A null result means the service call returned nothing.
                    alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent backIntent = new Intent(getBaseContext(), ROStatus.class);
                            backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(backIntent);
                            setResult(1);
                            RO_Truck_Chit_Details.this.finish();
                        }
                    }).create().show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception while parsing, such as a failed cast, ends here with the same
                // navigation as the other error dialogs.
                alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent backintent = new Intent(getBaseContext(), ROStatus.class);
                        backintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(backintent);
                        setResult(1);
                        RO_Truck_Chit_Details.this.finish();
                    }
                }).create().show();
            }

            // Runs after every outcome; after a failure the lists are empty, so the list shows no
            // rows beneath the dialog.
            try
            {
                adapter =new TruckChitAdapter (RO_Truck_Chit_Details.this);
                listView.setAdapter(adapter);
                AppUtils.setListViewHeight(listView);
                // setAdapter already makes the list read the data, so this extra call only asks it
                // to redraw once more.
                adapter.notifyDataSetChanged();
            }
            catch (NullPointerException e)
            {
                Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the activity's parallel lists directly rather than holding its own copy, so it only
     * reflects the lists assigned by the latest showResult.
     */
    public class TruckChitAdapter  extends BaseAdapter
    {
        private Context context;
        LayoutInflater inflater;

        public TruckChitAdapter (Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // The row count comes from commodities alone; the other lists have the same length
            // because showResult adds to all seven together.
            return commodities.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the boxed position, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflation and view lookups happen only for new rows; a recycled view brings its
            // holder back through its tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ro_truckchit_details_fps, null);

                holder.serialNoView = (TextView) convertView.findViewById(R.id.text_sno_ro_tc);
                holder.schemeView = (TextView) convertView.findViewById(R.id.text_scheme_ro_tc);
                // The scheme column's visibility is set only when a row view is first inflated,
                // which is enough because roType does not change while this list is shown.
                if (roType.equals("PDS"))
                {
                    holder.schemeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.schemeView.setVisibility(View.GONE);
                }
                holder.commodityView = (TextView) convertView.findViewById(R.id.text_comm_ro_tc);
                holder.unitView = (TextView) convertView.findViewById(R.id.text_unit_ro_tc);
                holder.roQtyView = (TextView) convertView.findViewById(R.id.text_ro_qty_ro_tc);
                holder.dispQtyView = (TextView) convertView.findViewById(R.id.text_disp_qty_ro_tc);
                holder.balQtyView = (TextView) convertView.findViewById(R.id.text_bal_qty_ro_tc);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.serialNoView.setText(serialNos.get(position));
            holder.schemeView.setText(schemes.get(position));
            holder.commodityView.setText(commodities.get(position));
            holder.unitView.setText(units.get(position));
            holder.roQtyView.setText(roQtys.get(position));
            holder.dispQtyView.setText(dispQtys.get(position));
            holder.balQtyView.setText(balanceQtys.get(position));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder
        {
            TextView serialNoView, schemeView, commodityView, unitView, roQtyView, dispQtyView, balQtyView;
        }


    }
}
