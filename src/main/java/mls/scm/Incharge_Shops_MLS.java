/*
 * Shows the shops under one MLS point code, which is read from the default shared preferences, as
 * a numbered list of incharge and proposed shop pairs. onCreate starts ShopLoadTask. Its
 * background step calls fetch, and its completion hands the SOAP reply to showShops, which fills
 * three parallel lists that ShopListAdapter reads by position. The last property of the reply
 * carries respMessage, the point name and, from index 3 on, one nested object per shop. A failed
 * or unsuccessful reply shows a dialog whose OK returns to MLS_Point_Code_Entry, the same screen
 * that back and the toolbar up arrow lead to.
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

public class Incharge_Shops_MLS extends AppCompatActivity{
	private String mlsCode;
	private String distName,mlsPointName;
	private android.support.v7.app.AlertDialog.Builder alertBuilder;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	protected ProgressDialog progressDialog;
	private SoapObject response;
	private AppUtils connectionHelper;
	private String inchargeShop,proposedShop;
	/**
	 * These parallel lists are filled together in showShops, one entry per shop, so index n in
	 * each belongs to the same row; the adapter's count comes from inchargeShopList.
	 */
	ArrayList<String> inchargeShopList;
	ArrayList<String> proposedShopList,snoList;
	Incharge_Shops_MLS.ShopListAdapter shopAdapter;
	NumberFormat numberFormat;
	TableRow shopRow;
	TextView mlsPointNameView,monthView,yearView;
	TextView districtView;
	ListView shopListView;
	String[] monthNames = new String[]{
			"January", "February", "March",
			"April","May","June",
			"July", "August", "September",
			"October", "November","December"

	};

	/**
	 * Yes sends the user to the home screen with a HOME intent, but this activity is not finished,
	 * so it stays in its task; No only closes the dialog.
	 */
	private void showQuitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Incharge_Shops_MLS.this);
		builder.setTitle("Confirmation");
		builder.setIcon(R.drawable.stop_sign);
		builder.setMessage("Are you sure to quit from this APP?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								Intent intent = new Intent(
										Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar up arrow takes the same route as the back key.
		Incharge_Shops_MLS.this.onBackPressed();
		return true;
	}
	/**
	 * Back always returns to MLS_Point_Code_Entry. CLEAR_TASK takes effect only with NEW_TASK, so
	 * the screens opened before it stay under it.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(getBaseContext(),MLS_Point_Code_Entry.class);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		alertBuilder = new android.support.v7.app.AlertDialog.Builder(
				Incharge_Shops_MLS.this);
		connectionHelper = new AppUtils(Incharge_Shops_MLS.this);
		alertBuilder.setCancelable(false);
		// Without a network the dialog is shown, but onCreate still goes on and starts the load;
		// OK then finishes the activity.
		if(connectionHelper.isNetworkAvailable()){}
		else {
			alertBuilder.setIcon(R.drawable.stop_sign);
			alertBuilder.setTitle("Internet Connection")
					.setMessage("Please Check Your Internet Connection")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							}).create()
					.show();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#0f9efc"));
		}
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// Both values are null if the keys were never stored; mlsCode is passed as is to fetch.
		mlsCode = prefs.getString("new_mls_code", null);
		distName = prefs.getString("dist_name", null);
		System.out.println("mls_code===" + mlsCode);
		numberFormat = new DecimalFormat("#0.0");
		// execute runs onPreExecute at once on this thread, so the progress dialog appears before
		// the layout is set; the reply is handled only after onCreate returns, when the views
		// below exist.
		new Incharge_Shops_MLS.ShopLoadTask()
				.execute();
		setContentView(R.layout.list_incharge_shops_mls);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("MLS Incharge Shops");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		ScrollTextView textView = (ScrollTextView)findViewById(R.id.scrolltext);
		textView.setText("This APP is Designed, Developed by Sample Division,Sample Org,Sample City");
		textView.resetScroll();
		shopListView =(ListView) findViewById(R.id.list_inch_shops);
		shopListView.setOnItemClickListener(itemClickListener);
		districtView=(TextView)findViewById(R.id.text_district);
		districtView.setText(distName);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_list, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * This dismisses the progress dialog if it is still showing, so a screen closed before its
	 * answer comes does not leave it behind.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null)

		{
			if (progressDialog.isShowing())

			{

				progressDialog.dismiss();

			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		boolean result = false;
		Intent i;
		switch (item.getItemId()) {
			case R.id.action_home:
				i = new Intent(getApplicationContext(), MainTabActivity.class);
                // Opens the main tab screen on top of this one, which stays in the back stack.
                startActivityForResult(i, 0);

				result = true;
				break;

			case R.id.action_quit:
				showQuitDialog();
				// falls through to the default handling
			default:
				// For quit and for any other item, the result comes from the superclass.
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}



	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("WrongConstant")
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			// Shows the 1-based row number. 300 is passed where Toast expects LENGTH_SHORT or
			// LENGTH_LONG, and the WrongConstant suppression above stops lint flagging it.
			Toast t = Toast.makeText(getApplicationContext(),(position+1)+"",300);
			t.show();
		}
	};



	/** The rows this screen lists; PendingTruckChits_MLS asks for the pending truck chits. */
	protected SoapObject fetch(String mlsCode) {
		return RationCardService.getInchargeShops(mlsCode);
	}

	/**
	 * Loads the list off the main thread: onPreExecute shows the progress dialog, doInBackground
	 * calls fetch and keeps the reply in the response field, and onPostExecute passes it to
	 * showShops back on the main thread.
	 */
	public class ShopLoadTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected SoapObject doInBackground(Object... params) {

			// Runs on a worker thread, so no views are touched here.
			response = fetch(mlsCode);
			System.out.println("Response_is=="+response);
			return response != null ? response : null;
		}
		@Override
		protected void onPreExecute() {
			// A fresh builder, so result dialogs do not reuse the title and icon set for the
			// network dialog; left at its default, it builds dialogs the back key can cancel,
			// which skips the OK handler.
			alertBuilder = new android.support.v7.app.AlertDialog.Builder(Incharge_Shops_MLS.this);
			progressDialog = new ProgressDialog(Incharge_Shops_MLS.this);
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object responseObj) {
			showShops((SoapObject) responseObj);
		}

		protected void showShops(SoapObject responseObj) {
			super.onPostExecute(responseObj);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			// The lists start empty on every call, so a failed reply still gives the adapter
			// non-null, empty lists.
			progressDialog.dismiss();
			snoList = new ArrayList<String>();
			inchargeShopList = new ArrayList<String>();
			proposedShopList = new ArrayList<String>();
			String respMessage="";try {if (responseObj != null) {
				SoapObject soap_obj_inchargeShop;
				SoapObject shopinfoObj = null;
				// the last property holds the shop info
				for (int i = 0; i < responseObj.getPropertyCount(); i++) {
					// Each property must be a SoapObject; any other kind throws
					// ClassCastException, which the catch below turns into the timeout dialog.
					soap_obj_inchargeShop = (SoapObject) responseObj.getProperty(i);
					shopinfoObj = soap_obj_inchargeShop;

                }
				// An empty reply leaves shopinfoObj null and respMessage empty, which is not
				// success, so the dialog below shows an empty message.
				if (shopinfoObj!= null) {
					respMessage=shopinfoObj.getProperty("respMessage").toString();
				}
				else{
					respMessage="";
				}
				// The check ignores case, so SUCCESS or Success also pass.
				if(respMessage.equalsIgnoreCase("success")) {
					// shop entries start at property index 3
					for (int i = 3; i < shopinfoObj.getPropertyCount(); i++) {
						// The point name, month and year are set again on every pass; with three
						// or fewer properties the loop never runs and none of them is set.
						mlsPointName= shopinfoObj.getProperty("mlspointName").toString();
						mlsPointNameView = (TextView) findViewById(R.id.text_mls_point_name);
						mlsPointNameView.setText(mlsPointName);
						SoapObject resultObj = (SoapObject) shopinfoObj.getProperty(i);
						shopRow= new TableRow(Incharge_Shops_MLS.this);
						// A field the row leaves out shows empty, not the previous row's.
						inchargeShop = proposedShop = "";
						if (resultObj.hasProperty("incharge_shop")) {
							inchargeShop = resultObj.getProperty("incharge_shop").toString();
						}
						if (resultObj.hasProperty("proposed_shop")) {
							proposedShop = resultObj.getProperty("proposed_shop").toString();
						}
						// The serial number comes from the index: property 3 gives 1, property 4
						// gives 2.
						snoList.add(String.valueOf((i-2)));
						inchargeShopList.add(inchargeShop);
						proposedShopList.add(proposedShop);
						Calendar calendar = Calendar.getInstance();  // this would default to now
						// Calendar months count from 0, so March is 2 and getMonthName below
						// receives 3.
						int month=calendar.get(Calendar.MONTH);
						System.out.println("month==="+month);
						int year=calendar.get(Calendar.YEAR);
						System.out.println("year==="+year);
						monthView= (TextView)findViewById(R.id.text_month);
						yearView= (TextView)findViewById(R.id.text_year);
						String month2 = connectionHelper.getMonthName(month+1);
						monthView.setText(month2);
						yearView.setText(String.valueOf(year));
					}
				}
				else{
					// Shows the server's own message. OK reopens MLS_Point_Code_Entry: if one is
					// already in the task, CLEAR_TOP with SINGLE_TOP clears the screens above it
					// and gives that instance the intent. This screen then finishes with result
					// code 1.
					alertBuilder
							.setMessage(respMessage)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(getBaseContext(),MLS_Point_Code_Entry.class);
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
													Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(i);
											setResult(1);
											finish();
										}

									}).create().show();


				}
			}
				else {
					// A null reply, which doInBackground passes on when fetch returns null, takes
					// the same OK route as above.
					alertBuilder
							.setMessage("Network Error. Please try later.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(getBaseContext(),MLS_Point_Code_Entry.class);

											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
													Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(i);
											setResult(1);
											finish();
										}

									}).create().show();


				}
				}catch (Exception e) {
					// Any exception while reading the reply, such as a cast failure, lands here
					// and is shown as a timeout, whatever its cause.
					e.printStackTrace();
					alertBuilder
							.setMessage("Request timed out.Please try again.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);

											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
													Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(i);
											setResult(1);
											finish();
										}
									}).create().show();

			}try {
				// Runs after every outcome, so the list is bound even while an error dialog is
				// showing, with whatever rows were added before it.
				shopAdapter = new Incharge_Shops_MLS.ShopListAdapter(Incharge_Shops_MLS.this);
						shopListView.setAdapter(shopAdapter);
						AppUtils.setListViewHeight(shopListView);
						shopAdapter.notifyDataSetChanged();
			}
			catch (NullPointerException e){
				Toast.makeText(getApplicationContext(),"No records found...",Toast.LENGTH_LONG).show();
			}

		}
	}

/**
 * Binds the outer activity's parallel lists by position, each row showing serial number, incharge
 * shop and proposed shop. It keeps no copy, so the lists must be non-null whenever the ListView
 * asks for rows.
 */
public class ShopListAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater inflater;
	public ShopListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ShopRowHolder shpRowHolder = null;
		// A new row inflates the layout once and caches its three views in a holder set as its
		// tag; a recycled row gets them back from the tag without calling findViewById.
		if (convertView == null) {
			shpRowHolder = new ShopRowHolder();
			convertView = inflater.inflate(R.layout.incharge_shops_mls, null);


			shpRowHolder.snoView = (TextView) convertView.findViewById(R.id.text_sno);
			shpRowHolder.inchargeShopView = (TextView) convertView.findViewById(R.id.text_inch_shops);
			shpRowHolder.proposedShopView = (TextView) convertView.findViewById(R.id.text_prop_shops);

			convertView.setTag(shpRowHolder);
		} else {
			shpRowHolder = (ShopRowHolder) convertView.getTag();
		}
		shpRowHolder.snoView.setText(snoList.get(position));
		shpRowHolder.inchargeShopView.setText((inchargeShopList.get(position)));
		shpRowHolder.proposedShopView.setText((proposedShopList.get(position)));


		return convertView;
	}

	@Override
	public int getCount() {
		// All three lists grow together, so this size also bounds the indexes getView reads from
		// snoList and proposedShopList.
		return inchargeShopList.size();
	}

	@Override
	public Object getItem(int i) {
		// The item is only the position boxed as an Integer, not the shop data.
		return i;
	}
	@Override
	public long getItemId(int i) {
		return i;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Holds the three text views of one inflated row and is stored as that row's tag.
	 */
	public class ShopRowHolder {
		TextView snoView;
		TextView inchargeShopView;
		TextView proposedShopView;
	}

	}
}
