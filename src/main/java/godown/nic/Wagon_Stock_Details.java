/*
 * Collects a wagon stock movement (RR number, truck number, bag count, gross and net weight) for
 * the godown kept in preferences and posts it through RationCardService.setWagonStockMovement.
 * onCreate reads the godown code, name and password from default shared preferences and wires the
 * form. The submit button checks each field in order and stops at the first empty one. Only when
 * all five are filled does it run SubmitTask. Its onPreExecute shows a blocking progress dialog,
 * doInBackground makes the service call off the UI thread, and onPostExecute dismisses the dialog
 * and shows either a toast or a success dialog.
 */
package godown.nic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import nic.fps.scm.MainTabActivity;
import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import util.DialogUtils;
import util.ScrollTextView;
import webservice.RationCardService;

public class Wagon_Stock_Details extends AppCompatActivity {
	/**
	 * Created in SubmitTask.onPreExecute, so it stays null until the first submit; this is why
	 * onDestroy checks it for null.
	 */
	protected ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEditor;
	private String godCode,godName,password;
	NumberFormat numberFormat ;
	private android.support.v7.app.AlertDialog.Builder alertBuilder;
	private AppUtils networkChecker;
	private SoapObject soapResponse;
	private int submitStatus = 0;
	private EditText rrNo_EditText,truckNo_EditText,bags_EditText,grossWeight_EditText,netWeight_EditText;
	private Button submit_Button;
	/**
	 * Trimmed form values captured by the submit click and read by SubmitTask on its background
	 * thread; they are set before execute() is called.
	 */
	private String rrNo,truckNo,bags,grossWeight,netWeight;
	

	/**
	 * OK starts a new instance of this activity and finishes the current one, so the next entry
	 * begins on a fresh screen. The dialog is not cancelable, so OK is the only way out.
	 */
	private void showSuccessDialog() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this);

		dialogBuilder.setTitle("Wagon Stock Details");
		dialogBuilder.setIcon(R.drawable.success);
		dialogBuilder
		.setMessage("Posted Successfully")
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(getApplicationContext(), Wagon_Stock_Details.class);
				startActivity(i);
				finish();
			}
		});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Yes sends the user to the home screen through a HOME category intent; it does not call
	 * finish(), so this activity stays in its task.
	 */
	private void showQuitDialog() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this);

		dialogBuilder.setTitle("Confirmation");
		dialogBuilder.setIcon(R.drawable.stop_sign);
		dialogBuilder
				.setMessage("Are you sure to quit from this APP?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								Intent i = new Intent(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_HOME);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Sends the toolbar up arrow through onBackPressed, so both paths behave the same way.
	 */
	@Override
	public boolean onSupportNavigateUp() {

		onBackPressed();

		return true;

	}

	/**
	 * Back does not return to the previous screen: it opens LoginActivity and then finishes this
	 * one.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent(getBaseContext(), LoginActivity.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wagon_stock_details);  

		alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		networkChecker = new AppUtils(this);
		alertBuilder.setCancelable(false);
		// Without a connection, a non-cancelable dialog appears whose OK closes the activity. The
		// setup below still runs meanwhile, so the form is built behind the dialog.
		if (!networkChecker.isNetworkAvailable()) {

			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder
					.setTitle("Internet Connection");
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
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();

			// let the window draw the status bar background:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = prefs.edit();
		// A missing key yields null. Nothing here checks these values, so a null reaches the
		// service call unchanged.
		godCode = prefs.getString("new_god_code", null);
		godName = prefs.getString("new_god_name", null);
		password = prefs.getString("st_password", null);
		System.out.println("god_code==="+godCode);
		System.out.println("god_name==="+godName);
		
		numberFormat = new DecimalFormat("#0.0");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Wagon Stock Details");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);


		ScrollTextView scroller = (ScrollTextView) findViewById(R.id.scrolltext);
		scroller.setText("This APP is Designed, Developed by Example Division,Example Org,Example City");
		scroller.resetScroll();

		rrNo_EditText = (EditText)findViewById(R.id.ed_rr_no);
		truckNo_EditText = (EditText)findViewById(R.id.ed_tr_no);
		bags_EditText = (EditText)findViewById(R.id.ed_no_of_bags);
		grossWeight_EditText = (EditText)findViewById(R.id.ed_gross_weight);
		netWeight_EditText = (EditText)findViewById(R.id.ed_net_weight);
		submit_Button = (Button)findViewById(R.id.btn_submit);
		submit_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Fields are checked in form order, and only the first empty one is reported; a
				// value of only spaces counts as empty because of trim(). Example: RR No filled
				// and Truck No blank shows the Truck No dialog, and bags and weights are not read.
				rrNo = rrNo_EditText.getText().toString().trim();
				if (rrNo.length() == 0) {
					DialogUtils.showEmptyDialog(Wagon_Stock_Details.this,
							"RR No");
				} else {
					truckNo = truckNo_EditText.getText().toString().trim();
					if (truckNo.length() == 0) {
						DialogUtils.showEmptyDialog(Wagon_Stock_Details.this,
								"Truck No");
					
					} else {
						bags = bags_EditText.getText().toString().trim();
						if (bags.length() == 0) {
							DialogUtils.showEmptyDialog(Wagon_Stock_Details.this,
									"No. Of Bags");
						} else {
							grossWeight = grossWeight_EditText.getText().toString().trim();
							if (grossWeight.length() == 0) {
								DialogUtils.showEmptyDialog(Wagon_Stock_Details.this,
										"Gross Weight");
							} else {
								netWeight = netWeight_EditText.getText().toString().trim();
								if (netWeight.length() == 0) {
									DialogUtils.showEmptyDialog(Wagon_Stock_Details.this,
											"Net Weight");
								}else{
									// The empty String array makes the runtime type of
									// doInBackground's parameter String[], so its cast succeeds.
									// The service call reads the activity fields, not these
									// arguments.
									new SubmitTask().execute(new String[0]);
									}
								}
							}
						}
					}
				

			}
		});

	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses a progress dialog still on screen, so it is not left attached to a destroyed
		// window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch (item.getItemId())
		{
		// Starts MainTabActivity on top without finishing this screen.
		case R.id.action_home:

			Intent main = new Intent(getApplicationContext(),
					MainTabActivity.class);
			startActivityForResult(main, 0);
			return true;
		case R.id.action_quit:
			showQuitDialog();
			// falls through to the default handling

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	public class SubmitTask extends AsyncTask {

		/**
		 * Runs on the background thread. Any exception from the service becomes a null result,
		 * which handleResult reports as "Not Submitted". The result is also kept in the activity
		 * field soapResponse.
		 */
		protected SoapObject sendSubmission(String... arg0) {

			try {
				soapResponse = RationCardService.setWagonStockMovement(
						godCode,rrNo, truckNo, bags, grossWeight, netWeight, password);
			} catch (Exception e) {
				e.printStackTrace();
				soapResponse = null;
			}
			return soapResponse;
		}

		protected void handleResult(SoapObject result) {

			super.onPostExecute(result);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// a null result means the service call failed
			if (submitStatus == 1 || result == null) {
				Toast.makeText(getApplicationContext(), "Not Submitted",
						Toast.LENGTH_SHORT).show();
			}else
			{
				showSuccessDialog();
			}
		}

		@Override
		protected Object doInBackground(Object[] parms) {

			// The cast relies on execute having been given a String[]; see the submit click
			// handler.
			return sendSubmission((String[]) parms);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((SoapObject) result);
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background call. The progress dialog is not
			// cancelable, so the form cannot be resubmitted until handleResult dismisses it.
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(Wagon_Stock_Details.this);
			progressDialog = new ProgressDialog(Wagon_Stock_Details.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}
	}

}
