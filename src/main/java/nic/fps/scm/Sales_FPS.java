/*
 * Shows the sales recorded for the fair price shop whose code is saved in default preferences
 * under "st_shop_code". onCreate reads that code and starts SalesFetchTask. The task fetches a
 * SOAP response off the main thread. Its populateResults method then fills six parallel string
 * lists, and SalesFpsAdapter renders them in the list view. Every failure branch shows a blocking
 * dialog whose OK button returns to MainTabActivity. The toolbar, back and up actions move to
 * other screens.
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

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class Sales_FPS extends AppCompatActivity {
	
	/**
	 * Shared by every outcome dialog. onPreExecute replaces it on each fetch, and each failure
	 * path sets its own message and OK button on it before creating the dialog.
	 */
	private android.support.v7.app.AlertDialog.Builder dialogBuilder;
	private String commodity, unitType, scheme, shopCode;
	/**
	 * Working values for one row only: populateResults resets both to 0.0 before reading each row.
	 */
	private Double amount, soldQty;
	private SoapObject soapResponse;
	private TextView shopNumberText, monthText, yearText;
	protected ProgressDialog progressDialog;
	/**
	 * onCreate sets a one-decimal pattern, but populateResults replaces it with the three-decimal
	 * pattern before formatting any value, so only the latter reaches the screen.
	 */
	NumberFormat decimalFormat;
	TableRow tableRow;
	SalesFpsAdapter adapter;
	/**
	 * Six parallel lists: the same index in each describes the same sales row. getView reads all
	 * six at one position, so they must grow together. getCount sizes the list by commodities
	 * alone.
	 */
	ArrayList<String> serialNumbers, commodities, amounts, soldQuantities, unitTypes, schemes;
	ListView salesList;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEditor;
	private AppUtils appUtils;
	String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", 
    "August", "September", "October", "November","December" };

	/**
	 * Yes sends a home-screen intent, which puts the app in the background. This activity is not
	 * finished here.
	 */
	private void showQuitConfirmation() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Confirmation");
		alertBuilder.setIcon(R.drawable.stop_sign);
		alertBuilder.setMessage("Are you sure to quit from this APP?").setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// go to the home screen
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Sales_FPS.this.startActivity(homeIntent);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Hide Dialog
				dialog.cancel();
			}
		});
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("WrongConstant")
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// position is 0-based, so the toast shows the same 1-based number as the row's
			// serial-number column. The lint suppression covers passing a raw duration instead of
			// a LENGTH_ constant.
			Toast.makeText(getApplicationContext(), "" + (position + 1), 300).show();
		}
	};

	
	/**
	 * Reads the outer activity's lists directly rather than holding copies. populateResults builds
	 * a new adapter after each fetch, so the adapter always sees the lists that fetch produced.
	 */
	public class SalesFpsAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private Context context;

		public SalesFpsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return commodities.size();
		}

		/**
		 * Returns the position itself, not the row's data. Callers needing the data must index the
		 * parallel lists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row view already carries its ViewHolder as a tag, so the findViewById
			// lookups run only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sales_fps, null);
				holder.serialNoText = (TextView) convertView.findViewById(R.id.text_sno);
				holder.commodityText = (TextView) convertView.findViewById(R.id.text_com);
				holder.amountText = (TextView) convertView.findViewById(R.id.text_amount);
				holder.soldQtyText = (TextView) convertView.findViewById(R.id.text_sold_qty);
				holder.unitText = (TextView) convertView.findViewById(R.id.text_units);
				holder.schemeText = (TextView) convertView.findViewById(R.id.text_scheme);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.serialNoText.setText(serialNumbers.get(position));
			holder.commodityText.setText(commodities.get(position));
			holder.unitText.setText(unitTypes.get(position));
			holder.schemeText.setText(schemes.get(position));
			holder.amountText.setText(amounts.get(position));
			holder.soldQtyText.setText(soldQuantities.get(position));
			return convertView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public class ViewHolder {
			TextView serialNoText, commodityText, unitText, schemeText,
			amountText, soldQtyText ;
		}

	}

	
	public class SalesFetchTask extends AsyncTask {
		/**
		 * Ignores params and queries by the shopCode field, which onCreate read from preferences.
		 * It also stores the response in soapResponse.
		 */
		protected SoapObject fetchSales(String... params) {
			soapResponse = RationCardService.getFpsales(shopCode);
			return soapResponse != null ? soapResponse : null;
		}

		/**
		 * Runs on the main thread with the fetch result and turns it into list rows. A null result
		 * gives a network-error dialog, a reply whose respMessage is not "success" gives that
		 * message in a dialog, and any exception gives a timed-out dialog.
		 */
		protected void populateResults(SoapObject soapResult) {
			super.onPostExecute(soapResult);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			progressDialog.dismiss();
			// Fresh lists on every call, so a repeated fetch replaces the earlier rows instead of
			// appending to them.
			serialNumbers = new ArrayList<String>();
			commodities = new ArrayList<String>();
			amounts = new ArrayList<String>();
			soldQuantities = new ArrayList<String>();
			unitTypes = new ArrayList<String>();
			schemes = new ArrayList<String>();
			try {
				if (soapResult!=null) { 
					SoapObject salesResult=null;
					// Each pass overwrites salesResult, so only the last property survives. For
					// example, with three properties, only index 2 is read. With none, salesResult
					// stays null.
					for ( int i=0 ;i< soapResult.getPropertyCount();i++) {
						salesResult = (SoapObject) soapResult.getProperty(i); }
					// With no result object, the string stays empty, fails the "success" check,
					// and produces a dialog with an empty message.
					String responseString = "";
					if(salesResult!=null)
						responseString = salesResult.getProperty("respMessage").toString();
					if (responseString.equalsIgnoreCase("success")) {
						// Rows are read from property index 2 onward. The serial number is i - 1,
						// so the row at index 2 is numbered 1, the next 2, and so on.
						for(int i=2;i<salesResult.getPropertyCount();i++){
							SoapObject salesFps=(SoapObject) salesResult.getProperty(i);
							tableRow = new TableRow(Sales_FPS.this);
							// A property the row leaves out shows empty or 0, not the previous row's.
							commodity = unitType = scheme = "";
							amount = soldQty = 0.0;
							if(salesFps.hasProperty("commodity"))
								commodity = salesFps.getProperty("commodity").toString();
							if(salesFps.hasProperty("unit_type"))
								unitType = salesFps.getProperty("unit_type").toString();
							if(salesFps.hasProperty("scheme"))
								scheme = salesFps.getProperty("scheme").toString();
							if(salesFps.hasProperty("amount"))
								amount =  Double.parseDouble(salesFps.getProperty("amount").toString());
							if(salesFps.hasProperty("sold_qty"))
								soldQty = Double.parseDouble(salesFps.getProperty("sold_qty").toString());
							// Always three decimals with at least one integer digit. For example,
							// 12.5 becomes "12.500" and 0.0 becomes "0.000". DecimalFormat rounds
							// half-even by default, so 1.0005 becomes "1.000".
							decimalFormat = new DecimalFormat("#0.000");
							serialNumbers.add(String.valueOf(i - 1));
							commodities.add(commodity);
							unitTypes.add(unitType);
							schemes.add(scheme);
							amounts.add(decimalFormat.format(amount));
							soldQuantities.add(decimalFormat.format(soldQty));
							// The header month and year come from the device clock, not the
							// response, and are set again for each row with the same values.
							Calendar calendar  = Calendar.getInstance();
							int month  = calendar.get(Calendar.MONTH);
							int year = calendar.get(Calendar.YEAR);
							monthText =(TextView) findViewById(R.id.text_month);
							yearText=(TextView) findViewById(R.id.text_year);
						   
							// Calendar.MONTH counts from 0, so January (0) is passed as 1.
							String monthName =appUtils.getMonthName(month+1);
							monthText.setText(monthName);
							yearText.setText(String.valueOf(year));
						}
					} else { 
						// Any reply other than "success" shows the server's own message. OK
						// returns to MainTabActivity, sets result code 1 and finishes this screen.
						dialogBuilder.setMessage(responseString).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(getBaseContext(), MainTabActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(i);
								setResult(1);
								finish();
							}
						}).create().show();
					}
				} else { 
					dialogBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(getBaseContext(), MainTabActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);
							setResult(1);
							finish();
						}
					}).create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dialogBuilder.setMessage("Request timed out.Please try again.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(getBaseContext(), MainTabActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
						setResult(1);
						finish();
					}
				}).create().show();
			}
	
			// Runs after every branch above, including the failure ones, so the list is attached
			// even when it has no rows.
			try {
				adapter = new SalesFpsAdapter(Sales_FPS.this);
				salesList.setAdapter(adapter);
				AppUtils.setListViewHeight(salesList);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Runs synchronously inside execute() on the main thread, so the progress dialog is
		 * showing before doInBackground starts. It is dismissed in populateResults.
		 */
		protected void onPreExecute() {
			dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Sales_FPS.this);
			progressDialog = new ProgressDialog(Sales_FPS.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.fetchSales((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.populateResults((SoapObject) result);
		}
	}

	
	/**
	 * The network check only shows a dialog. The fetch still starts whether or not a connection
	 * exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		appUtils = new AppUtils(this);
		dialogBuilder.setCancelable(false);
		if (!appUtils.isNetworkAvailable()) {
			dialogBuilder.setIcon(R.drawable.stop_sign);
			dialogBuilder.setTitle("Internet Connection");
			dialogBuilder.setMessage("Please Check Your Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Sales_FPS.this.finish();
				}
			}).create().show();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = prefs.edit();
		// Null when the preference was never stored. It is then sent to the service and shown in
		// the header as is.
		shopCode = prefs.getString("st_shop_code", null);
		decimalFormat = new DecimalFormat("#0.0");
		// The task starts before setContentView. onPreExecute runs here, but onPostExecute is
		// posted to the main thread and runs after onCreate returns, by which point salesList and
		// the header views exist.
		new SalesFetchTask().execute(new String[0]);
		setContentView(R.layout.list_sales_fps);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("FPS Sales");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ScrollTextView stext =  (ScrollTextView)findViewById(R.id.scrolltext);
       	stext.setText("This APP is Designed, Developed by Acme Division,Acme Labs,Springfield");
       	stext.resetScroll();
		salesList = (ListView) findViewById(R.id.list_sales_mls);
		salesList.setOnItemClickListener(itemClickListener);
		shopNumberText = (TextView) findViewById(R.id.text_shop_number);
		shopNumberText.setText(shopCode);
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		item.getItemId();
		// The quit case has no break, so after showing the dialog, control falls into default and
		// the superclass decides the return value.
		switch (item.getItemId()) {
		case R.id.action_home:
			startActivityForResult(new Intent(getApplicationContext(), MainTabActivity.class), 0);
			flag = true;
			break;
		case R.id.action_quit:
			showQuitConfirmation();
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	
	/**
	 * Back, and up through onSupportNavigateUp, both go to FPS_Shop_Code_Entry and clear the task,
	 * so this screen is not left on the back stack.
	 */
	public void onBackPressed() {
		Intent in = new Intent(getBaseContext(), FPS_Shop_Code_Entry.class);
		in.addCategory(Intent.CATEGORY_HOME);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
		finish();
	}

	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	
	public void onDestroy() {
		super.onDestroy();
		// A progress dialog still showing when the activity is destroyed would outlive its window.
		// The isDestroyed check in populateResults covers the task finishing afterwards.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
