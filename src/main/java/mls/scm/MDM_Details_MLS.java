/*
 * Shows one MLS point's MDM allotment, dispatch and RO quantities per shop, with the current month
 * and year and the column totals. onCreate reads the MLS code and commodity names saved by earlier
 * screens in default SharedPreferences, then starts LoadDetailsTask. The task fetches a SoapObject
 * through RationCardService on a worker thread and, back on the main thread, fills six parallel
 * lists that DetailsAdapter reads by position. If the fetch fails or the reply isn't a success, a
 * dialog sends the user back to MLS_Point_Code_MDM.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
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

public class MDM_Details_MLS extends AppCompatActivity

{

	private TextView commNameText, districtText, mlsPointText;
	private TextView finalAllotQtyText, finalRoQtyText, finalDispQtyText;
	private TextView monthText, yearText;
	protected ProgressDialog progressDialog;

	private SharedPreferences.Editor prefsEditor;
	/**
	 * Per-row values reused across loop passes; populateDetails resets them to 0.0 for each row
	 * before parsing.
	 */
	private Double allottedQty, dispatchQty, roQty;
	
	NumberFormat decimalFormat;
	String[] monthNames = { "January", "February", "March", "April", "May","June", "July", "August", "September", "October", "November", "December" };

	/**
	 * Holds the raw reply and is written from the background thread in fetchDetails.
	 */
	private SoapObject soapResult;
	TableRow tableRow;
	MDM_Details_MLS.DetailsAdapter adapter;
	/**
	 * Parallel lists: index i of each holds one row, so all six must grow together or getView
	 * would read mismatched or missing entries.
	 */
	ArrayList<String> serialNos, shopNoList, allotQtyList, dispQtyList,roQtyList, unitTypeList;

	ListView salesListView;
	private android.support.v7.app.AlertDialog.Builder alertBuilder;
	private SharedPreferences prefs;

	private String newMlsCode, unitType, shopNo, commName, stSpinCommName,mlsPointName, distName;
	private AppUtils networkUtil;

	/**
	 * Shows a non-cancelable confirmation dialog.
	 */
	private void showQuitDialog() { // Confirmation dialog on quit press
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Confirmation");
		dialog.setIcon(R.drawable.stop_sign);
		dialog.setMessage("Are you sure to quit from this APP?")
				.setCancelable(false).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// "Yes" brings up the home screen and does not call finish, so
								// this activity stays in its task.
								Intent homeIntent = new Intent(Intent.ACTION_MAIN);
								homeIntent.addCategory(Intent.CATEGORY_HOME);
								homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(homeIntent);
							}
						});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	// Toolbar up navigation behaves like the back button
	@Override
	public boolean onSupportNavigateUp() {
	    onBackPressed();
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back always returns to the MLS point code screen. CLEAR_TASK takes effect only with
		// NEW_TASK, so the screens opened before it stay under it.
		Intent i = new Intent(getBaseContext(), MLS_Point_Code_MDM.class);
		i.addCategory(Intent.CATEGORY_HOME );
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(i);
	    finish(); //call finish after starting transition
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		networkUtil = new AppUtils(this);
		alertBuilder.setCancelable(false);

		// Check for internet availability
		if (!networkUtil.isNetworkAvailable()) {
			// onCreate doesn't return after this dialog, so the load task below still starts; OK
			// closes the screen.
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection");
			alertBuilder.setMessage("Please Check Your Internet Connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}

		// change the status bar of the phone
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			// setStatusBarColor exists only from API 21, hence the version check.
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}

		// The keys read below are written by earlier screens; a missing key yields null, which is
		// passed to the service as is.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		// get the values, that are passed from previous activities,
		// using Shared Preferences
		newMlsCode = prefs.getString("new_mls_code", null);
		stSpinCommName = prefs.getString("st_spin_comm_name", null);
		commName = prefs.getString("comm_name", null);
		distName = prefs.getString("dist_name", null);

		// Replaced by a two-decimal format once rows are parsed.
		decimalFormat = new DecimalFormat("#0.0");

		// execute runs onPreExecute on this thread at once, so the progress dialog shows before
		// the layout is set. onPostExecute is posted to the main thread, so it runs only after
		// onCreate has finished and salesListView below has been assigned.
		new MDM_Details_MLS.LoadDetailsTask().execute(new String[0]);

		setContentView(R.layout.list_mdm_details_mls);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setTitle("MDM Details");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
		
		// Display Scrolling Text
		ScrollTextView scrolltext = (ScrollTextView) findViewById(R.id.scrolltext);
		scrolltext.setText("This APP is Designed, Developed by Sample Team, Sample City");
		scrolltext.resetScroll();

		// Must be set before the task's result is handled, since populateDetails attaches the
		// adapter to it.
		salesListView = (ListView) findViewById(R.id.list_sales_mls);
		salesListView.setOnItemClickListener(itemClickListener);

		districtText = (TextView) findViewById(R.id.text_district);
		districtText.setText(distName);
		commNameText = (TextView) findViewById(R.id.text_comm_name);
		commNameText.setText(commName);
	}

	// Create the actionbar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	// Actionbar Items handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_home opens MainTabActivity and consumes the event; action_quit shows the dialog
		// and then falls through to the superclass handler.
		switch (item.getItemId()) {

		case R.id.action_home:
			Intent intent = new Intent(getApplicationContext(),MainTabActivity.class);
			startActivityForResult(intent, 0);
			return true;

		case R.id.action_quit:
			showQuitDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	// Implementing OnItemClickListener
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SuppressWarnings("rawtypes")
        @SuppressLint("WrongConstant")
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Positions are 0-based, so the first row shows "1".
			int sNo = position + 1;
			Toast.makeText(getApplicationContext(), "" + sNo,300).show();
		}
	};

	/**
	 * Raw AsyncTask: doInBackground hands its params to fetchDetails off the main thread, and
	 * onPostExecute passes the result to populateDetails on the main thread.
	 */
	public class LoadDetailsTask extends AsyncTask

	{

		// Initialise the task
		@Override
		protected void onPreExecute() {
			// Progress Dialog
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(MDM_Details_MLS.this);
			// The dialog cannot be dismissed by the user; populateDetails or onDestroy dismisses
			// it. The builder made above replaces the one from onCreate, so the result dialogs
			// below use a fresh builder.
			progressDialog = new ProgressDialog(MDM_Details_MLS.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		// Fetch the details of allotment
		protected SoapObject fetchDetails(String... cmdName) {

			// A null return sends populateDetails into the "Network Error" branch.
			soapResult = RationCardService.getMlspointMDMData(newMlsCode, stSpinCommName);
			if (soapResult != null) {
				return soapResult;
			} else {
				return null;
			}
		}

		// Populate fetched details
		protected void populateDetails(SoapObject result) {
			// Parses the reply, fills the lists and labels, then always attaches the adapter, even
			// on failure, in which case the lists are empty.
			super.onPostExecute(result);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			progressDialog.dismiss();
			// New lists on each run, so rows never pile up from an earlier result.
			serialNos = new ArrayList<String>();
			shopNoList = new ArrayList<String>();
			allotQtyList = new ArrayList<String>();
			dispQtyList = new ArrayList<String>();
			roQtyList = new ArrayList<String>();
			unitTypeList = new ArrayList<String>();
			SoapObject soapObject;
			SoapObject rootSoapObject;
			String respMessage = "";

			try {
				if (result != null) {

					rootSoapObject = null;
					// Only the last property survives as the root. With no properties it stays
					// null, respMessage stays "", and the non-success branch runs with an empty
					// message.
					for (int i = 0; i < result.getPropertyCount(); i++) {

						rootSoapObject = (SoapObject) result.getProperty(i);
					}

					if (rootSoapObject != null) {
						respMessage = rootSoapObject.getProperty("respMessage").toString();
					}
					// Any respMessage other than "success" (case ignored) is shown to the user as
					// the error text.
					if (respMessage.equalsIgnoreCase("success")) 

					{
						// Properties 0 to 2 of the root are skipped; rows start at index 3. The
						// header labels and totals are rewritten on every pass, so the final
						// values come from the last pass, which covers all rows.
						for (int j = 3; j < rootSoapObject.getPropertyCount(); j++) 
						{
							mlsPointName = rootSoapObject.getProperty("mlspointName").toString();
							mlsPointText = (TextView) findViewById(R.id.text_mls_point_name);
							mlsPointText.setText(mlsPointName);
							soapObject = (SoapObject) rootSoapObject.getProperty(j);
							tableRow = new TableRow(MDM_Details_MLS.this);
							// A field the row leaves out shows empty or 0, not the previous row's.
							shopNo = unitType = "";
							allottedQty = dispatchQty = roQty = 0.0;
							if(soapObject.hasProperty("shopNo")) {
								shopNo = soapObject.getProperty("shopNo").toString();
							}
							if(soapObject.hasProperty("unit_type")) {
								unitType = soapObject.getProperty("unit_type").toString();
							}
							if(soapObject.hasProperty("alloted_qty")) {
								allottedQty = Double.parseDouble(soapObject.getProperty("alloted_qty").toString());
							}
							if(soapObject.hasProperty("dispqty")) {
								dispatchQty = Double.parseDouble(soapObject.getProperty("dispqty").toString());
							}
							if(soapObject.hasProperty("roqty")) {
								roQty = Double.parseDouble(soapObject.getProperty("roqty").toString());
							}

							// Two decimals, so a row with alloted_qty 10.5 is listed as "10.50".
							decimalFormat = new DecimalFormat("#0.00");
							// j starts at 3, so the first row gets serial "1".
							serialNos.add(String.valueOf((j - 2)));
							shopNoList.add(shopNo);
							allotQtyList.add(decimalFormat.format(allottedQty));
							dispQtyList.add(decimalFormat.format(dispatchQty));
							roQtyList.add(decimalFormat.format(roQty));
							unitTypeList.add(unitType);

							// get the present month and year according to the system

							Calendar now = Calendar.getInstance();
							// print current month
							int monthNo = now.get(Calendar.MONTH);
							System.out.println("month==="+monthNo);
							// print current year
							int yearNo = now.get(Calendar.YEAR);
							System.out.println("year==="+yearNo);
							
							monthText = (TextView) MDM_Details_MLS.this.findViewById(R.id.text_month);
							yearText = (TextView) MDM_Details_MLS.this.findViewById(R.id.text_year);

							// Calendar.MONTH is 0-based, so March gives 2 and 3 is passed on.
							String monthName = networkUtil.getMonthName((monthNo+1));

							monthText.setText(monthName);
							yearText.setText(String.valueOf(yearNo));

							// To calculate the Allotment amount total
							Double allotmentCost = 0.0;
							// The totals are summed by re-parsing the two-decimal strings, so they
							// add the shown values. For example, "10.50" plus "2.25" gives 12.75,
							// which setScale(2) prints as "12.75".
							for(int index = 0; index < allotQtyList.size(); index++) {
								allotmentCost = allotmentCost +  decimalFormat.parse(allotQtyList.get(index)).doubleValue();
							}
							// setScale(2, HALF_UP) trims floating-point noise left by the double
							// sum before display.
							BigDecimal finalAllotQty = BigDecimal.valueOf(allotmentCost).setScale(2, RoundingMode.HALF_UP);

							finalAllotQtyText = (TextView) MDM_Details_MLS.this.findViewById(R.id.text_final_allot_qty);
							finalAllotQtyText.setText(String.valueOf(finalAllotQty));

							// To calculate the RO amount total
							Double roCost = 0.0;
							for(int index = 0; index < roQtyList.size(); index++) 
							{
								roCost = roCost +  decimalFormat.parse(roQtyList.get(index)).doubleValue();
							}
							BigDecimal finalRoQty = BigDecimal.valueOf(roCost).setScale(2, RoundingMode.HALF_UP);

							finalRoQtyText = (TextView) findViewById(R.id.text_final_ro_qty);
							finalRoQtyText.setText(String.valueOf(finalRoQty));
							
							// To calculate the Dispatch amount total
							Double dispatchCost = 0.0;
							for(int index = 0; index < dispQtyList.size(); index++) {
								dispatchCost = dispatchCost +  decimalFormat.parse(dispQtyList.get(index)).doubleValue();
							}
							BigDecimal finalDispQty = BigDecimal.valueOf(dispatchCost).setScale(2, RoundingMode.HALF_UP);

							finalDispQtyText = (TextView) findViewById(R.id.text_final_disp_qty);
							finalDispQtyText.setText(String.valueOf(finalDispQty));
							
						}
					} 

					else 

					{
						// OK goes back to MLS_Point_Code_MDM, reusing an existing instance in the
						// back stack if there is one, sets result code 1 and closes this screen.
						alertBuilder.setMessage(respMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent mainIntent = new Intent(getBaseContext(),MLS_Point_Code_MDM.class);
								mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(mainIntent);
								setResult(1);
								finish();
							}
						}).create().show();
					}
				} 

				else 

				{
					// A null result comes from fetchDetails when the service returned nothing.
					alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent mainIntent = new Intent(getBaseContext(),MLS_Point_Code_MDM.class);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mainIntent);
							setResult(1);
							finish();
						}
					}).create().show();
				}

			}

			catch (Exception e)
			{

				// Reached on any parse or cast failure, such as a non-numeric quantity, a
				// non-SoapObject row, or a missing respMessage or mlspointName. Rows added before
				// the failure still reach the adapter below.
				e.printStackTrace();
				alertBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent mainIntent = new Intent(getBaseContext(),MLS_Point_Code_MDM.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(mainIntent);
						setResult(1);
						finish();
					}
				}).create().show();
			}

			// Display the data in the 'salesListView'
			try 

			{
				// Runs on every path, so the list shows whatever rows were collected, possibly
				// none.
				adapter = new MDM_Details_MLS.DetailsAdapter(MDM_Details_MLS.this);
				salesListView.setAdapter(adapter);
				AppUtils.setListViewHeight(salesListView);
				adapter.notifyDataSetChanged();
			}

			catch (NullPointerException e) 
			{
				// Catches only a NullPointerException raised while attaching or sizing the list.
				Toast.makeText(getApplicationContext(), "No records found...",Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected Object doInBackground(Object[] params) 
		{
			// execute was given new String[0], which arrives here as the params array itself, so
			// the cast to String[] holds.
			return fetchDetails((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			// The cast succeeds for null as well, which populateDetails treats as a network error.
			populateDetails((SoapObject) result);
		}

	}

	// Adapter
	public class DetailsAdapter extends BaseAdapter
	{
		private Context context;
		LayoutInflater inflater;

		public DetailsAdapter(Context context) 
		{
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() 
		{
			// The row count comes from shopNoList; the other five lists are assumed to be the same
			// length.
			return shopNoList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not row data; the click listener uses only the position.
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
			ViewHolder viewHolder;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// view is first inflated.
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();

				// Inflated with a null parent, so layout params of the row's root element aren't
				// applied from the list.
				convertView = inflater.inflate(R.layout.mdm_details_mls, null);
				viewHolder.serialNoText = (TextView) convertView.findViewById(R.id.text_sno);
				viewHolder.shopNoText = (TextView) convertView.findViewById(R.id.text_shopno);
				viewHolder.allotQtyText = (TextView) convertView.findViewById(R.id.text_allot_qty);
				viewHolder.dispQtyText = (TextView) convertView.findViewById(R.id.text_disp_qty);
				viewHolder.roQtyText = (TextView) convertView.findViewById(R.id.text_ro_qty);
				viewHolder.unitTypeText = (TextView) convertView.findViewById(R.id.text_unit_type);
				
				convertView.setTag(viewHolder);

			}

			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every field is reset on each call, so a recycled view shows none of its previous
			// row's text.
			viewHolder.serialNoText.setText(serialNos.get(position));
			viewHolder.shopNoText.setText(shopNoList.get(position));
			viewHolder.allotQtyText.setText(allotQtyList.get(position));
			viewHolder.dispQtyText.setText(dispQtyList.get(position));
			viewHolder.roQtyText.setText(roQtyList.get(position));
			viewHolder.unitTypeText.setText(unitTypeList.get(position));
		
			return convertView;
		}

		/**
		 * Caches the six TextViews of one row layout.
		 */
		public class ViewHolder 
		{
			TextView serialNoText;
			TextView shopNoText;
			TextView allotQtyText;
			TextView dispQtyText;
			TextView roQtyText;
			TextView unitTypeText;
		}

		@Override
		public void notifyDataSetChanged() 
		{
			// Only delegates to BaseAdapter, which tells the ListView to re-read the lists.
			super.notifyDataSetChanged();
		}

	}
}
