/*
 * Shows the welfare hostel allotment report for one MLS point and commodity. onCreate reads
 * "new_mls_code" and "st_spin_comm_name" from default preferences and starts LoadHostelsTask,
 * whose doInBackground calls RationCardService.getWelfareHostelReport off the main thread. The
 * task's onPostExecute parses the SOAP reply into six parallel lists and fills the header with
 * point name, current month, year and total allotted quantity. It then binds HostelAdapter to the
 * list. An empty, failed or unparseable reply instead shows an alert whose OK returns to
 * MLS_Point_Code_Hostels with result 1, and back and up navigation go to that same screen.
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

public class Welfare_Hostels_MLS extends AppCompatActivity
{
	// Attributes
	private android.support.v7.app.AlertDialog.Builder alertBuilder;
	/**
	 * LoadHostelsTask shows this before the fetch, and it is dismissed in populateList or in
	 * onDestroy.
	 */
	protected ProgressDialog progressDialog;
	private SoapObject response;
	// Class Variables
	private String mlsCode, commName, hostelCode, hostelName, scheme, status;
	/**
	 * Reset to 0.0 for every hostel entry, then overwritten if the entry has "alloted_qty".
	 */
	private Double allottedQty;
	// View Variables
	private TextView mlsPointNameView, monthView, yearView, allottedQtyView;
	private String mlsPointName;
	// Array Lists
	ArrayList<String> serialNos, hostelCodes, allottedQtys, hostelNames, schemes, statuses;
	// Objects & Adapters
	HostelAdapter adapter;
	/**
	 * Set to one decimal place in onCreate, but populateList replaces it with "#0.00" before it
	 * formats or parses anything.
	 */
	NumberFormat formatter;
	// Layout Elements
	TableRow row;
	ListView listView;
	// Preferences
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private AppUtils networkChecker;

	String[] monthNames = {"January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December"};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		// The toast duration is the literal 300 rather than LENGTH_SHORT or LENGTH_LONG, which is
		// why the WrongConstant lint check is suppressed here.
		@Override
		@SuppressLint("WrongConstant")
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// Shows the 1-based position of the tapped row
			Toast.makeText(getApplicationContext(), ""+(position+1),300).show();
		}
	};

	/**
	 * Yes opens the home screen without finishing this activity, so it stays in its task; No just
	 * closes the dialog.
	 */
	private void showQuitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		builder.setIcon(R.drawable.stop_sign);
		builder.setMessage("Are you sure to quit from this APP?") . setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends the user to the home screen
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}) .setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Routes the toolbar's up arrow through onBackPressed, so both lead to
		// MLS_Point_Code_Hostels.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		Intent in = new Intent(getBaseContext(), MLS_Point_Code_Hostels.class);
		in.addCategory(Intent.CATEGORY_HOME);
		// Back always lands on the point-code screen. CLEAR_TASK takes effect only with NEW_TASK,
		// so the screens opened before it stay under it.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
		// Finishing removes this report from the stack, so returning to the point-code screen
		// leaves nothing of it behind.
		finish();
	}

	// Main Methods
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Initializing
		alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		networkChecker = new AppUtils(this);
		alertBuilder.setCancelable(false);
		// Checking Network
		if(!networkChecker.isNetworkAvailable())
		{
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection");
			alertBuilder.setMessage("Please Check Your Internet Connection") . setPositiveButton ("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			}).create().show();
		}
		// Chaging Status Bar
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// setStatusBarColor exists from API 21, hence the version check, and the
			// system-bar-backgrounds flag must be set for the color to show.
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}
		// Reading values from preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		// Both values default to null when absent and are passed to the service as they are.
		mlsCode = prefs.getString("new_mls_code", null);
		commName = prefs.getString("st_spin_comm_name", null);
		System.out.println("mls_code==="+mlsCode);
		System.out.println("key==="+commName);
		formatter = new DecimalFormat("#0.0");
		// The task's onPostExecute is delivered on the main thread, which is still running this
		// onCreate. So setContentView and the listView lookup below finish before populateList
		// touches any view.
		new LoadHostelsTask().execute(new String[0]);
		// Setting Layout XML
		setContentView(R.layout.list_welfare_hostels_mls);
		// Finding Views
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Welfare Hostel Details");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ScrollTextView scrolltext = (ScrollTextView) findViewById(R.id.scrolltext);
		scrolltext.setText("This APP is Designed, Developed by Mobile Apps Team,Sample Agency, Sampletown");
		scrolltext.resetScroll();
		listView = (ListView) findViewById(R.id.list_hostels_mls);
		listView.setOnItemClickListener(itemClickListener);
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
		// Dismissing here keeps the progress dialog from outliving its window when the screen is
		// destroyed during a fetch.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (item.getItemId())
		{
			case R.id.action_home:
				// Opens MainTabActivity with request code 0 and leaves this screen in the stack.
				startActivityForResult(new Intent(getApplicationContext(), MainTabActivity.class), 0);
				return true;
			case R.id.action_quit:
				showQuitDialog();
				// Quit breaks out instead of returning, so the result is whatever the superclass
				// returns.
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Hostel Adapter
	public class HostelAdapter extends BaseAdapter
	{
		/**
		 * Reads the activity's six lists directly rather than holding copies, so it always
		 * reflects the lists assigned at the time it draws.
		 */
		private Context context;
		LayoutInflater inflater;

		public HostelAdapter(Context context) 
		{
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			// Row count comes from hostelCodes alone, and getView indexes the other five lists by
			// the same position, so they must be at least as long.
			return hostelCodes.size();
		}

		@Override
		public Object getItem(int position)
		{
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
			// Populate the UI with the data Values
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.welfare_hostels_mls, null);
				holder.serialNoView = (TextView) convertView.findViewById(R.id.text_sno);
				holder.hostelCodeView = (TextView) convertView.findViewById(R.id.text_hostel_code);
				holder.hostelNameView = (TextView) convertView.findViewById(R.id.text_hostel_name);
				holder.schemeView = (TextView) convertView.findViewById(R.id.text_scheme);
				holder.statusView = (TextView) convertView.findViewById(R.id.text_status);
				holder.allottedQtyView = (TextView) convertView.findViewById(R.id.text_alloted_qty);
				convertView.setTag(holder);
			}
			else
			{
				holder =(ViewHolder) convertView.getTag();
			}
			holder.serialNoView.setText(serialNos.get(position));
			holder.hostelCodeView.setText(hostelCodes.get(position));
			holder.hostelNameView.setText(hostelNames.get(position));
			holder.schemeView.setText(schemes.get(position));
			holder.statusView.setText(statuses.get(position));
			holder.allottedQtyView.setText(allottedQtys.get(position));
			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
	
		public class ViewHolder
		{
			TextView serialNoView;
			TextView hostelCodeView;
			TextView hostelNameView;
			TextView schemeView;
			TextView statusView;
			TextView allottedQtyView;
		}
	}

	// Load Hostels Task
	public class LoadHostelsTask extends AsyncTask
	{
		// Main Methods
		@Override
		protected void onPreExecute()
		{
			// A fresh builder per run, so a message or button set on an earlier alert does not
			// carry over.
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(Welfare_Hostels_MLS.this);
			progressDialog = new ProgressDialog(Welfare_Hostels_MLS.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}
		
		/**
		 * Runs on the background thread and ignores its arguments. It stores the reply in the
		 * activity's response field and returns it, or null when the service returns null.
		 */
		protected SoapObject fetchHostels(String... args)
		{
			response = RationCardService.getWelfareHostelReport(mlsCode, commName);
			System.out.println("Response_is=="+response);
			if(response != null) return response;
			else return null;
		}
	
		protected void populateList(SoapObject response)
		{
			super.onPostExecute(response);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed())
			{
				return;
			}
			// Dismissed before parsing, so every outcome below, list or alert, appears without the
			// progress dialog.
			progressDialog.dismiss();
			// Initializing
			serialNos = new ArrayList<String>();
			hostelCodes =  new ArrayList<String>();
			hostelNames =  new ArrayList<String>();
			schemes =  new ArrayList<String>();
			statuses =  new ArrayList<String>();
			allottedQtys = new ArrayList<String>();
			// Parsing Response
			try
			{
				if(response!=null)
				{
					String responseStatus;
					SoapObject responseObject = null, detailObject;
					// Keeps the last property of the response
					for (int i=0; i<response.getPropertyCount(); i++)
					{
						responseObject = (SoapObject) response.getProperty(i);
					}
					// An empty reply leaves responseObject null, which gives an empty status and
					// so the "No Data Found" alert.
					if(responseObject!=null) responseStatus = responseObject.getProperty("respMessage").toString();
					else responseStatus = "";
	                // Any status other than "success", compared without regard to letter case,
	                // counts as no data.
	                if(responseStatus.equalsIgnoreCase("success"))
	                {
	                	// Hostel entries start at property index 3
	                	for (int i=3; i<responseObject.getPropertyCount(); i++)
						{
	                		mlsPointName = responseObject.getProperty("mlspointName").toString();
							mlsPointNameView = (TextView) findViewById(R.id.text_mls_point_name);
							mlsPointNameView.setText(mlsPointName);
							// An entry that is not a SoapObject throws ClassCastException, which
							// the catch below turns into the "Request timed out" alert.
							detailObject = (SoapObject) responseObject.getProperty(i);
							row = new TableRow(Welfare_Hostels_MLS.this);
							// A field the entry leaves out shows empty or 0, not the previous entry's.
							hostelCode = hostelName = scheme = status = "";
							allottedQty = 0.0;
							// A quantity that is not a number throws NumberFormatException and is
							// caught the same way. Hostels added before it stay in the lists and
							// are still shown.
							if(detailObject.hasProperty("alloted_qty")) allottedQty = Double.parseDouble(detailObject.getProperty("alloted_qty").toString());
							if(detailObject.hasProperty("hostel_code")) hostelCode = detailObject.getProperty("hostel_code").toString();
							if(detailObject.hasProperty("hostel_name")) hostelName = detailObject.getProperty("hostel_name").toString();
							if(detailObject.hasProperty("scheme")) scheme = detailObject.getProperty("scheme").toString();
							if(detailObject.hasProperty("status")) status = detailObject.getProperty("status").toString();
							// Quantities are stored as two-decimal strings, and the total below
							// re-parses those strings, so it sums rounded values: 1.005 and 2.004
							// are stored as "1.00" and "2.00" and total "3.00".
							formatter = new DecimalFormat("#0.00");
							// Entries start at property 3, so i-2 numbers them from 1: properties
							// 3, 4 and 5 become "1", "2" and "3".
							serialNos.add(String.valueOf(i-2));
							hostelCodes.add(hostelCode);
							hostelNames.add(hostelName);
							schemes.add(scheme);
							statuses.add(status);
							allottedQtys.add(formatter.format(allottedQty));
							// Month and Year
							Calendar calendar = Calendar.getInstance();
							int month = calendar.get(Calendar.MONTH);
							System.out.println("month==="+month);
							int year = calendar.get(Calendar.YEAR);
							System.out.println("year==="+year);
							monthView = (TextView) findViewById(R.id.text_month);
							yearView = (TextView) findViewById(R.id.text_year);
							// Getting Month Name
							String monthName = networkChecker.getMonthName(month+1);
							monthView.setText(monthName);
							yearView.setText(String.valueOf(year));
							// Calculating Total Alloted Quantity
							Double allottedQtyTotal = 0.0;
							for(int j=0; j<allottedQtys.size(); j++)
							{
								allottedQtyTotal = allottedQtyTotal + formatter.parse(allottedQtys.get(j)).doubleValue();
							}
							allottedQtyView = (TextView) findViewById(R.id.text_alloted_qty_wh);
							allottedQtyView.setText(formatter.format(allottedQtyTotal));
						}
	                }
	                else
	                {
	                	alertBuilder.setMessage("No Data Found") .setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Hostels.class);
								// CLEAR_TOP with SINGLE_TOP reuses an MLS_Point_Code_Hostels
								// instance already in the task. It clears the screens above it and
								// delivers the intent through onNewIntent instead of recreating
								// it.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								setResult(1);
								finish();
							}
						}).create().show();
	                }
				}
				else
				{
					// Alert Builder
					alertBuilder.setMessage("Network Error. Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Hostels.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							setResult(1);
							finish();
						}
					}).create().show();
				}
			}
			catch (Exception ex)
			{			
				// Any exception from parsing, not only a timeout, ends up with this message.
				ex.printStackTrace();
				// Alert Builder
				alertBuilder.setMessage("Request timed out.Please try again.") .setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Hostels.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						setResult(1);
						finish();
					}
				}).create().show();
			}
			// The adapter is bound after every branch, including the alerts, so the list shows
			// whatever entries were parsed, possibly none.
			try
			{
				adapter = new HostelAdapter(Welfare_Hostels_MLS.this);
				listView.setAdapter(adapter);
				AppUtils.setListViewHeight(listView);
				adapter.notifyDataSetChanged();
			}
			catch (NullPointerException ex)
			{
				Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// execute(new String[0]) passes that String[] itself as params, so the cast holds.
			return fetchHostels((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// A null result passes through the cast and reaches populateList, which shows the
			// network error alert.
			populateList((SoapObject)result);
		}
	}
}
