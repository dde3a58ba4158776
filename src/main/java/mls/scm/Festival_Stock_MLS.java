/*
 * Shows the festival stock register for one MLS point. onCreate reads the saved MLS code from
 * default shared preferences, sets up the toolbar and list, and starts FetchStockTask. The task
 * fetches the register through RationCardService off the main thread. Back on the main thread it
 * unpacks each stock row into nine parallel string lists, which StockAdapter renders into the list
 * view. A failed, empty or non-success reply shows a dialog whose OK returns to MainTabActivity,
 * while back and toolbar-up lead to MLS_Code_Entry_Stock_Reg.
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

public class Festival_Stock_MLS extends AppCompatActivity {

	private SharedPreferences prefs;
	private AppUtils connectivity;
	private android.support.v7.app.AlertDialog.Builder alertBuilder;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Written on the task's worker thread with the raw service reply, or null when the call
	 * returned nothing.
	 */
	private SoapObject stockResponse; 
 
	/**
	 * mlsCode comes from the "new_mls_code" preference and may be null if that key was never
	 * saved; it is passed unchanged to the service.
	 */
	private String commodity, unitType, mlsPointName, mlsCode;
	private TextView mlsPointNameView, monthView, yearView;
	/**
	 * Per-row scratch values, reset to 0.0 before each row is read, so a row lacking a quantity
	 * shows 0.000.
	 */
	private Double issuedQty,moveInQty,openingBalance,receivedQty,variationQty,closingBalance;
	protected ProgressDialog progressDialog;
	
	String[] monthNames = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };
	
	
	/**
	 * Set to two decimals in onCreate, but the row loop replaces it with a three-decimal pattern,
	 * so the list always shows three places.
	 */
	NumberFormat decimalFormat;
	TableRow tableRow;
	StockAdapter adapter;
	ArrayList<String> serialNos;
	/**
	 * Parallel lists: index i of every list describes the same stock row, and each is appended
	 * exactly once per row, so all share one size, which getCount reads from commodities.
	 */
	ArrayList<String> commodities,unitTypes,openingBalances,receivedQtys,moveInQtys,issuedQtys,closingBalances,variationCbs;
	ListView stockListView;
	
	
	/** The register this screen shows; StockRegister shows PDS the same way. */
	protected String stockType() {
		return "FEST";
	}

	/**
	 * Raw AsyncTask: onPreExecute shows the progress dialog, doInBackground calls loadStock on a
	 * worker thread, and onPostExecute hands the reply to showStockList on the main thread.
	 */
	public class FetchStockTask extends AsyncTask {

		/**
		 * Blocks on the SOAP call, so it must only run from doInBackground; it yields the reply or
		 * null.
		 */
		protected SoapObject loadStock(String... strings) {

			// Ration Card Service Call through Soap
			stockResponse = RationCardService.getMlsStockRegister(stockType(),mlsCode);

			if (stockResponse != null) {
				return stockResponse;
			} else {
				return null;
			}

		}

		/**
		 * Rebuilds all nine lists from scratch on each run, then attaches a new adapter even after
		 * an error, so rows parsed before a failure still appear.
		 */
		protected void showStockList(SoapObject result) {

			super.onPostExecute(result);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			// Dismissed only after the destroyed check, because onDestroy already dismisses a
			// showing dialog.
			progressDialog.dismiss();
			serialNos=new ArrayList<String>();
			commodities = new ArrayList<String>();
			unitTypes = new ArrayList<String>();
			openingBalances = new ArrayList<String>();
			receivedQtys = new ArrayList<String>();
			moveInQtys = new ArrayList<String>();
			issuedQtys = new ArrayList<String>();
			closingBalances = new ArrayList<String>();
			variationCbs = new ArrayList<String>();
			SoapObject stock_root_cat;
			String responseMessage="";
			
			// Any exception while unpacking lands in the catch below and shows the timeout dialog.
			// That includes a non-SoapObject property, a missing property or an unparsable number.
			try {
				if (result != null) {
					stock_root_cat = null;
					// the last top-level property carries the response
					for (int i = 0; i < result.getPropertyCount(); i++) {

						stock_root_cat = (SoapObject) result.getProperty(i);
					}
					// With zero top-level properties stock_root_cat stays null, responseMessage
					// stays "", and the else branch shows a dialog with an empty message.
					if (stock_root_cat != null) {
						responseMessage = stock_root_cat.getProperty(
								"respMessage").toString();
					}

					if (responseMessage
							.equalsIgnoreCase("success")) {
						// Row data starts at property index 3 of the response object; earlier
						// properties hold header fields such as respMessage. Serial numbers are
						// j-2, so property 3 becomes row 1 and property 7 becomes row 5.
						for (int j = 3; j < stock_root_cat
								.getPropertyCount(); j++) {
							// The point name is a header field on the response object, so it is
							// read again on each row with the same result; with no rows the label
							// is never set.
							mlsPointName = stock_root_cat.getProperty("mlspointName").toString();
							 mlsPointNameView = (TextView) findViewById(R.id.text_mls_point_name);
							 mlsPointNameView.setText(mlsPointName);
							
							SoapObject stockRow = (SoapObject) stock_root_cat
									.getProperty(j);
							tableRow=new TableRow(Festival_Stock_MLS.this);
							
							// A field the row leaves out shows empty or 0, not the previous row's.
							commodity = unitType = "";
							issuedQty = moveInQty = openingBalance = receivedQty = variationQty = closingBalance = 0.0;
							if (stockRow.hasProperty("commodity")) {
								commodity = stockRow.getProperty("commodity").toString();
							}
							if (stockRow.hasProperty("unit_type")) {
								unitType = stockRow.getProperty("unit_type").toString();
							}
							
							if (stockRow.hasProperty("issued_qty")) {
								issuedQty = Double.parseDouble(stockRow.getProperty("issued_qty").toString());
							}
							if (stockRow.hasProperty("move_in_qty")) {
								moveInQty = Double.parseDouble(stockRow.getProperty("move_in_qty").toString());
							}
							if (stockRow.hasProperty("ob")) {
								openingBalance = Double.parseDouble(stockRow.getProperty("ob").toString());
							}
							if (stockRow.hasProperty("received_qty")) {

								receivedQty = Double.parseDouble(stockRow.getProperty("received_qty").toString());
							}
							if (stockRow.hasProperty("variation_cb")) {
								
								variationQty = Double.parseDouble(stockRow.getProperty("variation_cb").toString());
								
							}
							// When a row carries both cb and cb_qty, cb_qty is read second and
							// wins.
							if (stockRow.hasProperty("cb")) {
								closingBalance = Double.parseDouble(stockRow.getProperty("cb").toString());
							}
							if (stockRow.hasProperty("cb_qty")) {
								closingBalance = Double.parseDouble(stockRow.getProperty("cb_qty").toString());
							}
							
							// Example: 12.5 formats as "12.500", 0.0 as "0.000".
							decimalFormat = new DecimalFormat("#0.000");
							
							serialNos.add(String.valueOf(j-2));
							commodities.add(commodity);
							unitTypes.add(unitType);
							
							openingBalances.add(decimalFormat.format(openingBalance));
							receivedQtys.add(decimalFormat.format(receivedQty));
							moveInQtys.add(decimalFormat.format(moveInQty));
							issuedQtys.add(decimalFormat.format(issuedQty));
							closingBalances.add(decimalFormat.format(closingBalance));
							variationCbs.add(decimalFormat.format(variationQty));
							
							// The month and year labels come from the device clock, not from the
							// reply, and are only filled when at least one row exists.
							Calendar now = Calendar.getInstance();
							int currentMonth = now.get(Calendar.MONTH);
							int currentYear = now.get(Calendar.YEAR);
							monthView = (TextView) findViewById(R.id.text_month);
							yearView = (TextView) findViewById(R.id.text_year);
							
							// Calendar.MONTH is zero-based, so January (0) is passed as 1.
							String month = connectivity.getMonthName(currentMonth + 1);
							monthView.setText(month);
							yearView.setText(String.valueOf(currentYear));
							

						}

					} else {
						
						alertBuilder.setMessage(responseMessage)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// OK on any error dialog clears back to an existing
												// MainTabActivity, reports result code 1 and closes
												// this screen.
												Intent called=new Intent(getBaseContext(), MainTabActivity.class);
												called.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(called);
												setResult(1);
												finish();

											}
										}).create().show();
					}

				} else {
					
					alertBuilder
							.setMessage("Network Error. Please try later.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent called=new Intent(getBaseContext(), MainTabActivity.class);
											called.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(called);
											setResult(1);
											finish();

										}
									}).create().show();
					
				}

			} catch (Exception e) {
				e.printStackTrace();
				
				alertBuilder
						.setMessage("Request timed out.Please try again.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										Intent called=new Intent(getBaseContext(), MainTabActivity.class);
										called.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(called);
										setResult(1);
										finish();

									}
								}).create().show();
				
			}

			// A NullPointerException while attaching the adapter is reported as a "No records
			// found" toast instead of crashing the screen.
			try{
			adapter = new StockAdapter(Festival_Stock_MLS.this);
			stockListView.setAdapter(adapter);
			AppUtils.setListViewHeight(stockListView);
			adapter.notifyDataSetChanged();
			
			}catch(NullPointerException e){
				Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
			}
	 	
		}

		protected void onPreExecute() {

			// A fresh builder means the result dialogs do not inherit the icon, title or
			// non-cancelable setting applied in onCreate.
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(
					Festival_Stock_MLS.this);
			progressDialog = new ProgressDialog(Festival_Stock_MLS.this);
			progressDialog.setMessage("Processing Data...");
			// Non-cancelable, so the user cannot dismiss it while the call is in flight;
			// showStockList or onDestroy closes it.
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute passes a String[] as the varargs array itself, so this cast succeeds.
			return loadStock((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showStockList((SoapObject)result);
		}
		
	}

	
	/**
	 * Renders one list row per stock entry straight from the activity's parallel lists, so it must
	 * be created only after showStockList has filled them.
	 */
	public class StockAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		

		public StockAdapter(Context context) {

			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return commodities.size();
		}

		@Override
		public Object getItem(int position) {

			// Items are identified only by position; the row data is read from the lists in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A recycled row view already holds its ViewHolder in its tag, so the nine
			// findViewById lookups run once per inflated view.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.stock_reg_rep, null);
				
				holder.serialNoView = (TextView) convertView.findViewById(R.id.text_sno_sk);
				holder.commodityView = (TextView) convertView.findViewById(R.id.text_com_sk);
				holder.unitsView = (TextView) convertView.findViewById(R.id.text_units_sk);
				holder.openingBalanceView = (TextView) convertView.findViewById(R.id.text_ob_sk);
				holder.receivedView = (TextView) convertView.findViewById(R.id.text_rec_sk);
				holder.movedView = (TextView) convertView.findViewById(R.id.text_moved_sk);
				holder.issuedView = (TextView) convertView.findViewById(R.id.text_issued_sk);
				holder.closingBalanceView = (TextView) convertView.findViewById(R.id.text_cb_sk);
				holder.varyCbView = (TextView) convertView.findViewById(R.id.text_vary_cb_sk);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			holder.serialNoView.setText(serialNos.get(position));
			holder.commodityView.setText(commodities.get(position));
			holder.unitsView.setText(unitTypes.get(position));
			holder.openingBalanceView.setText(openingBalances.get(position));
			holder.receivedView.setText(receivedQtys.get(position));
			holder.movedView.setText(moveInQtys.get(position));
			holder.issuedView.setText(issuedQtys.get(position));
			holder.closingBalanceView.setText(closingBalances.get(position));
			holder.varyCbView.setText(variationCbs.get(position));
			
			return convertView;
		}
		
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		public class ViewHolder{
			TextView serialNoView, commodityView,unitsView,openingBalanceView,receivedView,movedView,issuedView,closingBalanceView,varyCbView;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SuppressLint("WrongConstant")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		// Shows the 1-based row number, e.g. tapping the first row shows "1". The raw 300 duration
		// is not one of Toast's LENGTH constants, which is why the lint check is suppressed.
		Toast.makeText(getApplicationContext(), "" + (position + 1),300).show();
		
		}


	};
	
	
	/**
	 * Yes sends the user to the launcher's home screen without finishing this activity; No just
	 * closes the dialog.
	 */
	private void showQuitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		builder.setIcon(R.drawable.stop_sign);
		builder.setMessage("Are you sure to quit from this APP?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void 
			onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		
		// Routes toolbar-up through onBackPressed so both lead to the same screen.
		onBackPressed();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		
		// Brings an existing code-entry screen forward, or clears above it, and then closes this
		// one.
		Intent intent = new Intent(getBaseContext(), MLS_Code_Entry_Stock_Reg.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertBuilder = new android.support.v7.app.AlertDialog.Builder(
				this);
		connectivity = new AppUtils(this);

		alertBuilder.setCancelable(false);
		// Without a network the dialog's OK finishes the screen, but onCreate still carries on and
		// starts the fetch, which then ends in the network or timeout dialog.
		if (!connectivity.isNetworkAvailable()) {
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection");
			alertBuilder
					.setMessage("Please Check Your Internet Connection")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									finish();
									
								}
							}).create().show();

		}
		
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		mlsCode=prefs.getString("new_mls_code", null);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}

		decimalFormat = new DecimalFormat("#0.00");
		
		// The task starts before setContentView; the views it uses are looked up only in
		// showStockList, which runs after onCreate returns on the main thread.
		new FetchStockTask().execute(new String[0]);
		
		setContentView(R.layout.list_stock_reg_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("MLS Festival Stock");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ScrollTextView marqueeTextView = (ScrollTextView) this
				.findViewById(R.id.scrolltext);

		marqueeTextView.setText("This APP is Designed, Developed by Sample Team,Example Org, Example City");
		marqueeTextView.resetScroll();

		stockListView = (ListView) findViewById(R.id.list_stock_details);
		stockListView.setOnItemClickListener(itemClickListener);
		
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case R.id.action_home:

			Intent resolve = new Intent(getApplicationContext(),
					MainTabActivity.class);
			// Starts MainTabActivity as a new request with code 0 and reports the item as handled.
			startActivityForResult(resolve, 0);
			return true;
		case R.id.action_quit:
			showQuitDialog();
			// Quit shows the confirmation and then falls through to the superclass result.
			break;

		}

		return super.onOptionsItemSelected(item);
	}
	
}
