/*
 * Lets the user pick a district and then a depot from lists fetched over SOAP, saves the chosen
 * depot's code and names to the default shared preferences, and opens the screen named by the
 * stored "checkstring" preference. onCreate starts DistrictLoadTask, and its result fills the
 * district spinner. Picking a district sets distCode and starts MlsLoadTask, which fills the depot
 * spinner for that code. Each name list holds "-Select-" at index 0 ahead of the server values, so
 * a name at position p has its code at p - 1 in the matching code list. The two tasks share the
 * soapResponse, progressDialog and alertBuilder fields. A failed load shows an alert that returns
 * to MainTabActivity.
 */
package mls.scm;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.io.Serializable;
import java.util.ArrayList;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

/**
 * Listens to both spinners; onItemSelected tells them apart by comparing the parent view with each
 * spinner field.
 */
public class MLS_Point_Code_Entry extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
		Serializable {
	/**
	 * Holds the last raw response from either load task; each run overwrites it, and a thrown
	 * exception sets it to null.
	 */
	private SoapObject soapResponse;
	private Spinner distSpinner, mlsSpinner;
	Button submitButton;
	/**
	 * Each task's onPreExecute replaces this with a new dialog, so only the latest task's dialog
	 * can be reached through it.
	 */
	private ProgressDialog progressDialog;

	private String keyTemp;
	private String valueTemp;
	private String mlsKeyTemp;
	private String mlsValueTemp;
	/**
	 * The name lists feed the spinners and start with "-Select-"; the code lists hold only server
	 * keys, so they are one entry shorter and offset by one.
	 */
	ArrayList<String> districtNames, mlsNames;
	ArrayList<String> districtCodes, mlsCodes;

	/**
	 * distCode is set by a district pick and read by MlsLoadTask; mlsCode is set on submit and
	 * keeps its earlier value if the depot name is not found.
	 */
	private String mlsCode, distCode;

	private String mlsName, distName;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AppUtils networkChecker;
	/**
	 * Each task's onPreExecute makes a fresh builder, so the message and button from an earlier
	 * load do not carry over; showAlert shows whichever builder is current.
	 */
	AlertDialog.Builder alertBuilder;
	/**
	 * Shows the alert that a load task set up: a dialog is made on the main thread only, and not
	 * on a screen destroyed meanwhile (rotated or closed), which has no window for it.
	 */
	private final Runnable showAlert = new Runnable() {
		public void run() {
			if (!isDestroyed()) {
				alertBuilder.create().show();
			}
		}
	};
	/**
	 * Read from the "checkstring" preference in onCreate; it selects the screen the submit button
	 * opens.
	 */
	String checkString = "";

	Intent nextIntent;
	Bundle extras = new Bundle();
	/**
	 * Position 0 is the "-Select-" entry, and a pick there triggers nothing.
	 */
	int distPosition = 0;
	int mlsPosition = 0;

	String selectedDistName = "";
	String selectedDistLabel = "";

	String selectedMlsName = "";
	String selectedMlsLabel = "";
	String extraText = "";

	/**
	 * A district other than the placeholder is looked up again by name, and its code is taken one
	 * slot earlier. For example, names ["-Select-", "A", "B"] with codes ["10", "20"] map "B" at
	 * position 2 to "20". Each such pick starts a new MlsLoadTask, which replaces the depot list.
	 * A depot pick only records the name; its code is resolved on submit.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == distSpinner) {
			distPosition = position;
			if (distPosition > 0) {
				selectedDistLabel = districtNames.get(distPosition).toString()
						.trim();
				selectedDistName = districtNames.get(distPosition).toString()
						.trim();

				// indexOf returns the first match, so if two districts share a name, the first
				// one's code is used.
				if (districtNames.contains(selectedDistName)) {
					int spinnerPosition = districtNames
							.indexOf(selectedDistName);
					distCode = districtCodes.get(spinnerPosition - 1);
				}

				new MlsLoadTask().execute();
			}
		}
		if (parent == mlsSpinner) {
			mlsPosition = position;
			if (mlsPosition > 0) {
				selectedMlsName = mlsNames.get(mlsPosition).toString().trim();
				selectedMlsLabel = mlsNames.get(mlsPosition).toString().trim();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}


	/**
	 * Yes starts the launcher's home screen, which moves this app to the background; this activity
	 * is not finished here.
	 */
	private void showQuitDialog(){
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(MLS_Point_Code_Entry.this);
		quitDialog.setTitle("Confirmation");
		quitDialog.setIcon(R.drawable.stop_sign);
		quitDialog.setMessage("Are you sure to quit from this APP?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = quitDialog.create();
		alert.show();
	}

	/**
	 * Sends the toolbar's up arrow down the same path as the back key.
	 */
	@Override
	public boolean onSupportNavigateUp() {

			onBackPressed();

		return true;
	}

	/**
	 * Starts MainTabActivity as the root of a cleared task, then finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getBaseContext(),MainTabActivity.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	/**
	 * DistrictLoadTask starts before the spinners are looked up. This works because its
	 * onPostExecute runs on the main thread after onCreate returns, by which point distSpinner is
	 * set.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		// Installs a main-thread policy that permits every operation, so disk or network work on
		// this thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mls_point_code_entry);

		Toolbar tb = (Toolbar)findViewById(R.id.toolbar);

		setSupportActionBar(tb);
		getSupportActionBar().setTitle("MLS Point");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		ScrollTextView scrollTextView = (ScrollTextView)findViewById(R.id.scrolltext);
		scrollTextView.setText("This APP is Designed, Developed by Example Team,Example Labs,Springfield");
		scrollTextView.resetScroll();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when the preference has never been written.
		checkString = prefs.getString("checkstring", null);
		prefsEditor = prefs.edit();

		alertBuilder = new AlertDialog.Builder(MLS_Point_Code_Entry.this);
		alertBuilder.setCancelable(false);

		networkChecker = new AppUtils(MLS_Point_Code_Entry.this);

		new DistrictLoadTask().execute();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}

		networkChecker = new AppUtils(MLS_Point_Code_Entry.this);
		// Its own builder: the load tasks started above set up their alerts on the field's.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// The district load has already started by this point; pressing OK on this alert finishes
		// the screen.
		if (!networkChecker.isNetworkAvailable()) {
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection")
					.setMessage("Please Check Your Internet Connection")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
		}

		distSpinner = (Spinner) findViewById(R.id.spin_dist_name);
		distSpinner.setOnItemSelectedListener(this);

		mlsSpinner = (Spinner) findViewById(R.id.spin_mls_name);
		mlsSpinner.setOnItemSelectedListener(this);

		submitButton = (Button) findViewById(R.id.btn_submit);

		// Checks the district spinner first, then the depot spinner, and shows a not-selected
		// dialog for the first one still on "-Select-". Otherwise it resolves the depot code with
		// the same one-slot offset as districts, stores the code and names, and opens the screen
		// for checkString.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				distName = distSpinner.getSelectedItem().toString().trim();
				// Compares the selected item with the placeholder text; the adapters hold plain
				// strings, so equals matches "-Select-".
				if (distSpinner.getSelectedItem().equals("-Select-")) {
					DialogUtils.showNotSelectedDialog(
							MLS_Point_Code_Entry.this,
							"District Name");

				} else {

					mlsName = mlsSpinner.getSelectedItem().toString().trim();
					if (mlsSpinner.getSelectedItem().equals("-Select-")) {
						DialogUtils.showNotSelectedDialog(
								MLS_Point_Code_Entry.this,
								"MLS Name");

					} else {

						if (mlsNames.contains(mlsName)) {
							int spinnerPosition = mlsNames.indexOf(mlsName);
							mlsCode = mlsCodes.get(spinnerPosition - 1);
						}

						prefsEditor.putString("new_mls_code", mlsCode);
						prefsEditor.putString("mls_name", mlsName);
						prefsEditor.putString("dist_name", distName);

						// Each checkString value maps to one screen, and the comparison ignores
						// case.
						if (checkString.equalsIgnoreCase("salesmls")) {

							nextIntent = new Intent(getBaseContext(),
									Sales_MLS.class);

						} else if (checkString.equalsIgnoreCase("profilemls")) {
							nextIntent = new Intent(getBaseContext(),
									Profile_MLS.class);
						} else if (checkString.equalsIgnoreCase("offtake")) {
							nextIntent = new Intent(getBaseContext(),
									Offtake_MLS.class);
						} else if (checkString
								.equalsIgnoreCase("supplierreceipts")) {
							nextIntent = new Intent(getBaseContext(),
									SupplierReceipts_MLS.class);
						} else if (checkString
								.equalsIgnoreCase("internalreceipts")) {
							nextIntent = new Intent(getBaseContext(),
									InternalReceipts_MLS.class);
						} else if (checkString
								.equalsIgnoreCase("ngodistribution")) {
							nextIntent = new Intent(getBaseContext(),
									NGO_Data_MLS.class);
						} else if (checkString
								.equalsIgnoreCase("inchargeshops")) {
							nextIntent = new Intent(getBaseContext(),
									Incharge_Shops_MLS.class);
						} else if (checkString
								.equalsIgnoreCase("pendingtruckchits")) {
							nextIntent = new Intent(getBaseContext(),
									PendingTruckChits_MLS.class);
						}
						// The next screen becomes the root of a cleared task, and this one
						// finishes right after starting it.
						nextIntent.addCategory(Intent.CATEGORY_HOME);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);

						// apply updates the in-memory preferences at once, so the next screen
						// reads these values even before the disk write completes.
						prefsEditor.apply();

						startActivity(nextIntent);
						finish();

					}
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home starts MainTabActivity with request code 0 without finishing this screen; quit shows
	 * the confirmation and then falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_home:
			startActivityForResult(new Intent(getApplicationContext(),
					MainTabActivity.class), 0);
			return true;
		case R.id.action_quit:
			showQuitDialog();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches districts on a background thread into districtCodes and districtNames, then binds
	 * the names to distSpinner in onPostExecute. doInBackground returns null, so results travel
	 * only through the fields.
	 */
	public class DistrictLoadTask extends AsyncTask<String, String, SoapObject> {

		protected void onPreExecute() {
			alertBuilder = new AlertDialog.Builder(MLS_Point_Code_Entry.this);
			progressDialog = new ProgressDialog(MLS_Point_Code_Entry.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		protected SoapObject doInBackground(String... arg0) {

			try {
				soapResponse = RationCardService.getDistricts();
				// The lists are rebuilt right after the call returns, so on a failed or
				// non-success parse the adapter still gets the lone "-Select-" entry.
				districtCodes = new ArrayList<String>();
				districtNames = new ArrayList<String>();
				districtNames.add("-Select-");
				try {
					if (soapResponse != null) {
						String str = "";
						SoapObject soapObject = null, soapObject2;
						// Each pass overwrites soapObject, so only the last top-level property is
						// kept.
						for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
							soapObject = (SoapObject) soapResponse
									.getProperty(i);
						}
						if (soapObject != null) {
							str = soapObject.getProperty("respMessage")
									.toString();
						}
						// The payload is read only when respMessage says success, ignoring case;
						// any other text becomes the alert message.
						if (str.equalsIgnoreCase("success")) {
							soapObject2 = null;
							// The loop stops two short of the property count and keeps the last
							// entry visited. With 5 properties, j runs from 0 to 2 and soapObject2
							// is property 2, so the final two properties are never used as the
							// list.
							for (int j = 0; j < ((soapObject.getPropertyCount() - 2)); j++) {
								soapObject2 = (SoapObject) soapObject
										.getProperty(j);
							}
							// Each child is a key/value pair; the key goes to the codes and the
							// value to the names, in the same order, which keeps the one-slot
							// offset exact.
							for (int i = 0; i < soapObject2.getPropertyCount(); i++) {
								SoapObject item = (SoapObject) soapObject2
										.getProperty(i);

								keyTemp = item.getProperty("key").toString();
								valueTemp = item.getProperty("value")
										.toString();

								districtCodes.add(keyTemp);
								districtNames.add(valueTemp);
							}
						} else {
							// On OK, the alert returns to an existing MainTabActivity, sets result
							// 1 and finishes this screen.
							alertBuilder
									.setMessage(str)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent i = new Intent(
															getBaseContext(),
															MainTabActivity.class);
													i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(i);
													setResult(1);
													finish();
												}
											});
							// doInBackground runs off the main thread, so the dialog is posted to
							// the UI thread through showAlert.
							runOnUiThread(showAlert);
						}
					} else {
						alertBuilder
								.setMessage("Network Error. Please try later.")
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(
														getBaseContext(),
														MainTabActivity.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(i);
												setResult(1);
												finish();
											}
										});
						runOnUiThread(showAlert);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				soapResponse = null;
			}
			progressDialog.dismiss();
			return null;
		}

		protected void onPostExecute(SoapObject salesbillDetails) {
			super.onPostExecute(salesbillDetails);

			// Checks isShowing because doInBackground has already called dismiss.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The adapter wraps districtNames itself, so the spinner positions line up with that
			// list's indices.
			ArrayAdapter adapter = new ArrayAdapter(
					MLS_Point_Code_Entry.this,
					R.layout.support_simple_spinner_dropdown_item,
					districtNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			distSpinner.setAdapter(adapter);
		}
	}

	/**
	 * Parses the same response shape as DistrictLoadTask, but for the depots of distCode, filling
	 * mlsCodes, mlsNames and mlsSpinner. It reads distCode when it runs, so it must start after
	 * onItemSelected has set it.
	 */
	public class MlsLoadTask extends AsyncTask<String, String, SoapObject> {

		protected SoapObject doInBackground(String... arg0) {

			try {
				// Uses the district code chosen most recently; a new district pick starts another
				// task that replaces these lists.
				soapResponse = RationCardService.getMlsDepots(distCode);
				mlsCodes = new ArrayList<String>();
				mlsNames = new ArrayList<String>();
				mlsNames.add("-Select-");
				try {
					if (soapResponse != null) {
						String str = "";
						SoapObject soapObject = null, soapObject2;
						for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
							soapObject = (SoapObject) soapResponse
									.getProperty(i);
						}
						if (soapObject != null) {
							str = soapObject.getProperty("respMessage")
									.toString();
						}
						// The same status check as for districts: only "success", ignoring case,
						// leads to reading the depot entries.
						if (str.equalsIgnoreCase("success")) {
							soapObject2 = null;
							// Takes the entry two short of the property count, exactly as in the
							// district parse.
							for (int j = 0; j < ((soapObject.getPropertyCount() - 2)); j++) {
								soapObject2 = (SoapObject) soapObject
										.getProperty(j);
							}
							for (int i = 0; i < soapObject2.getPropertyCount(); i++) {
								SoapObject item = (SoapObject) soapObject2
										.getProperty(i);

								mlsKeyTemp = item.getProperty("key")
										.toString();
								mlsValueTemp = item.getProperty("value")
										.toString();

								mlsCodes.add(mlsKeyTemp);
								mlsNames.add(mlsValueTemp);
							}
						} else {
							// On OK, this alert also sends the user back to MainTabActivity with
							// result 1 and finishes this screen.
							alertBuilder
									.setMessage(str)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent i = new Intent(
															getBaseContext(),
															MainTabActivity.class);
													i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(i);
													setResult(1);
													finish();
												}
											});
							runOnUiThread(showAlert);
						}
					} else {
						alertBuilder
								.setMessage("Network Error. Please try later.")
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(
														getBaseContext(),
														MainTabActivity.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(i);
												setResult(1);
												finish();
											}
										});
						runOnUiThread(showAlert);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				soapResponse = null;
			}
			progressDialog.dismiss();
			return null;
		}

		protected void onPreExecute() {
			alertBuilder = new AlertDialog.Builder(MLS_Point_Code_Entry.this);
			progressDialog = new ProgressDialog(MLS_Point_Code_Entry.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		protected void onPostExecute(SoapObject salesbillDetails) {
			super.onPostExecute(salesbillDetails);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ArrayAdapter adapter = new ArrayAdapter(
					MLS_Point_Code_Entry.this,
					R.layout.support_simple_spinner_dropdown_item, mlsNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// A new adapter replaces the depot list, so the spinner shows the new entries starting
			// from the "-Select-" placeholder.
			mlsSpinner.setAdapter(adapter);
		}
	}
}
