/*
 * Shows the stock receipts recorded for one godown, read from a SOAP service, as a numbered list
 * with received and dispatched quantities. onCreate reads the godown code and district from
 * default shared preferences and starts LoadReceiptsTask. The task fetches the reply off the main
 * thread and fills five parallel string lists, one entry per row. GodownReceiptAdapter then draws
 * those lists into the ListView. Every failure path ends in a dialog whose OK button returns to
 * Godown_Entry and finishes this screen.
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

public class Receipts_Godown extends AppCompatActivity {

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Five parallel lists, one entry each per receipt row, always filled together so the same
	 * index gives the same row. The adapter's count comes from commodityList alone.
	 */
	ArrayList<String> snoList, commodityList, unitTypeList, receivedQtyList, dispatchQtyList;
	private SoapObject response;
	/**
	 * Scratch values for the row being parsed, reset before each row and then copied into the
	 * lists.
	 */
	private String commodity;
	private Double receivedQty;
	private Double dispatchQty;
	private String unitType;
	ListView listView;
	private String godownName;
	protected ProgressDialog progressDialog;
	private String godownCode;
	String[] months = { "January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December" };
	private String district;
	private TextView monthView;
	private TextView yearView;
	private TextView godownNameView;
	private TextView districtView;
	private AppUtils utils;
	TableRow tableRow;
	NumberFormat numberFormat;
	Receipts_Godown.GodownReceiptAdapter adapter;
	/**
	 * Rebuilt in onPreExecute, so result dialogs use the task's builder rather than the one set up
	 * below.
	 */
	private android.support.v7.app.AlertDialog.Builder alertBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_offtake_godown);
		alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		utils = new AppUtils(this);
		alertBuilder.setCancelable(false);
		// Only a dialog is shown here; the load below still starts. The dialog's OK button
		// finishes the screen.
		if (!utils.isNetworkAvailable()) {
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection");
			alertBuilder
					.setMessage("Please Check Your Internet Connection")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create().show();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color
					.parseColor("#0f9efc"));
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// Null if the key was never stored. The value is handed unchanged to fetch in the
		// background task.
		godownCode = prefs.getString("new_god_code", null);
		district = prefs.getString("dist_name", null);
		districtView = (TextView) findViewById(R.id.text_district);
		districtView.setText(district);
		// Runs asynchronously: onPreExecute shows the progress dialog at once, and the list view
		// fetched below is set before showResult runs on the main thread.
		new Receipts_Godown.LoadReceiptsTask().execute();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Godown Receipts");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ScrollTextView scrollTextWithVector = (ScrollTextView) findViewById(R.id.scrolltext);
		scrollTextWithVector
				.setText("This APP is Designed, Developed by Example Team,Example Org,Example City");
		scrollTextWithVector.resetScroll();
		listView = (ListView) findViewById(R.id.list_sales_mls);
		listView.setOnItemClickListener(itemClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dismissing a progress dialog that is still showing avoids leaking its window when the
	 * activity goes away mid-load.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The rows this screen lists; Offtake_Godown asks for the godown's offtake instead. */
	protected SoapObject fetch(String godownCode) {
		return RationCardService.getGodownReceipts(godownCode);
	}

	/**
	 * Runs fetch on a worker thread, then showResult on the main thread. It writes the activity's
	 * response, list and view fields directly.
	 */
	public class LoadReceiptsTask extends
			AsyncTask<String, Void, SoapObject> {

		@Override
		protected SoapObject doInBackground(String... params) {

			return fetchResponse(params);
		}

		@Override
		protected void onPostExecute(SoapObject response) {

			showResult(response);
		}

		@Override
		protected void onPreExecute() {
			// This new builder lacks the icon, title and non-cancelable setting applied in
			// onCreate, so the result dialogs start without them.
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(Receipts_Godown.this);
			progressDialog = new ProgressDialog(Receipts_Godown.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		/**
		 * The result is also stored in the response field. A null reply returns null, which
		 * showResult turns into the network-error dialog.
		 */
		protected SoapObject fetchResponse(String... params) {

			response = fetch(godownCode);
			System.out.println("Response_is==" + String.valueOf(response));
			if (response != null) {
				return response;
			}
			return null;
		}

		protected void showResult(SoapObject response) {

			super.onPostExecute(response);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			// The lists are recreated empty before parsing, so a failed parse still leaves the
			// adapter valid lists with zero rows.
			progressDialog.dismiss();
			snoList = new ArrayList<String>();
			commodityList = new ArrayList<String>();
			unitTypeList = new ArrayList<String>();
			receivedQtyList = new ArrayList<String>();
			dispatchQtyList = new ArrayList<String>();

			try {
				String respMsg = "";
				if (response != null) {

					SoapObject soapObject = null;
					// Only the last child property of the reply is kept. It carries respMessage,
					// mlspointName and the receipt rows.
					for (int i = 0; i < response.getPropertyCount(); i++) {
						soapObject = (SoapObject) response.getProperty(i);
					}
					// With no child, respMsg stays empty, fails the success test and is shown as
					// the dialog message.
					if (soapObject != null) {

						respMsg = soapObject.getProperty("respMessage")
								.toString();
					}
					if (respMsg.equalsIgnoreCase("success")) {

						// Properties before index 3 hold header fields, so rows start at 3. With
						// four properties, index 3 becomes row 1, since sno is i - 2. With three
						// or fewer, nothing is listed and the name, month and year views stay
						// unset.
						for (int i = 3; i < soapObject.getPropertyCount(); i++) {

							// Set again on every row with the same value. Nothing sets it when
							// there are no rows.
							godownName = soapObject.getProperty("mlspointName")
									.toString();
							godownNameView = (TextView) findViewById(R.id.text_godown_name);
							godownNameView.setText(godownName);
							// A property that is not a SoapObject throws ClassCastException here,
							// which the catch below reports as a timeout.
							SoapObject object = (SoapObject) soapObject
									.getProperty(i);

							tableRow = new TableRow(
									Receipts_Godown.this);

							// A field the row leaves out shows empty or 0, not the previous row's.
							commodity = unitType = "";
							receivedQty = dispatchQty = 0.0;
							if (object.hasProperty("commodity")) {

								commodity = object.getProperty("commodity")
										.toString();
							}

							if (object.hasProperty("received_qty")) {

								// A non-numeric value throws NumberFormatException, ending the
								// parse and showing the timed-out dialog. Rows already added stay
								// in the lists.
								receivedQty = Double.parseDouble(object
										.getProperty("received_qty").toString());
							}

							if (object.hasProperty("dispqty")) {
								dispatchQty = Double.parseDouble(object
										.getProperty("dispqty").toString());
							}
							if (object.hasProperty("unit_type")) {

								unitType = object.getProperty("unit_type")
										.toString();
							}
							// Always two decimals with at least one integer digit: 12.5 becomes
							// "12.50" and a missing quantity, 0.0, becomes "0.00".
							numberFormat = new DecimalFormat("#0.00");
							snoList.add(String.valueOf(i - 2));
							commodityList.add(commodity);
							unitTypeList.add(unitType);
							receivedQtyList.add(numberFormat
									.format(receivedQty));
							dispatchQtyList
									.add(numberFormat.format(dispatchQty));

							Calendar currentTime = Calendar.getInstance();
							// Calendar.MONTH is zero-based, so March is 2 here and is passed as 3
							// to getMonthName. The device's current month and year are shown, not
							// a date taken from the reply.
							int month = currentTime.get(Calendar.MONTH);
							System.out.println("month===" + month);
							int year = currentTime.get(Calendar.YEAR);
							System.out.println("year===" + year);
							monthView = (TextView) findViewById(R.id.text_month);
							yearView = (TextView) findViewById(R.id.text_year);
							String getMonth = utils.getMonthName(month + 1);
							monthView.setText(getMonth);
							yearView.setText(String.valueOf(year));
						}
					} else {
						// Any message other than success, matched case-insensitively, is shown as
						// it stands. OK returns to Godown_Entry with result code 1.
						alertBuilder
								.setMessage(respMsg)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent intentMain = new Intent(
														getBaseContext(),
														Godown_Entry.class);
												intentMain
														.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(intentMain);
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
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intentMain = new Intent(
													getBaseContext(),
													Godown_Entry.class);
											intentMain
													.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intentMain);
											setResult(1);
											finish();
										}
									}).create().show();
				}

			} catch (Exception e) {
				// Any exception during parsing lands here, including cast and number errors, not
				// only timeouts.
				e.printStackTrace();
				alertBuilder
						.setMessage("Request timed out.Please try again.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intentMain = new Intent(
												getBaseContext(),
												Godown_Entry.class);
										intentMain
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intentMain);
										setResult(1);
										finish();
									}
								}).create().show();
			}

			// Runs on every path after the early return, so the list is attached even after an
			// error dialog, with whatever rows were parsed.
			try {
				adapter = new Receipts_Godown.GodownReceiptAdapter(
						Receipts_Godown.this);
				listView.setAdapter(adapter);
				AppUtils.setListViewHeight(listView);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Toast.makeText(Receipts_Godown.this.getApplicationContext(),
						"No records found...", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * An On-Click Listener for List-View Items
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Toast expects LENGTH_SHORT or LENGTH_LONG; 300 is passed as a raw duration, and the lint
		// check for it is suppressed. The toast shows the 1-based position.
		@SuppressLint("WrongConstant")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Toast.makeText(Receipts_Godown.this.getApplicationContext(),
					"" + (position + 1), 300).show();
		}
	};

	/**
	 * Reads the activity's parallel lists by position, so it must not be used before showResult
	 * has created them.
	 */
	public class GodownReceiptAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;

		public GodownReceiptAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return commodityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not row data. Callers needing values read the lists
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are inflated once and then recycled. The holder caches the five text views so
			// findViewById is not repeated on each redraw.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.offtake_godown, null);
				holder.snoView = (TextView) convertView
						.findViewById(R.id.text_sno);
				holder.commView = (TextView) convertView
						.findViewById(R.id.text_comm_name);
				holder.unitView = (TextView) convertView
						.findViewById(R.id.text_unit_type);
				holder.receivedView = (TextView) convertView
						.findViewById(R.id.text_rec_qty);
				holder.dispView = (TextView) convertView
						.findViewById(R.id.text_disp_qty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.snoView.setText(snoList.get(position));
			holder.commView.setText(commodityList.get(position));
			holder.unitView.setText(unitTypeList.get(position));
			holder.receivedView.setText(receivedQtyList.get(position));
			holder.dispView.setText(dispatchQtyList.get(position));
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public class ViewHolder {
			TextView snoView, commView, unitView, receivedView, dispView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// action_quit has no return, so after the quit dialog is shown it falls through to the
		// superclass handler.
		switch (item.getItemId()) {
		case R.id.action_home:
			Intent goMain = new Intent(getApplicationContext(),
					MainTabActivity.class);
			// Opens the main tab screen without finishing this one.
			startActivityForResult(goMain, 0);
			return true;

		case R.id.action_quit:
			showQuitDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        // Back does not pop to the previous activity; it starts Godown_Entry with clear-top and
        // clear-task flags and finishes this screen.
        Intent intent=new Intent(getBaseContext(), Godown_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return;
    }
	@Override
	public boolean onSupportNavigateUp() {

		// The toolbar's up arrow behaves exactly like Back.
		onBackPressed();
		return true;
	}

	private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		builder.setIcon(R.drawable.stop_sign);
		builder.setMessage("Are you sure to quit from this APP?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					// Yes shows the device home screen through ACTION_MAIN with CATEGORY_HOME.
					// This activity is not finished.
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
