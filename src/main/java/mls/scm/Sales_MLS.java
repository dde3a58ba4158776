/*
 * Shows one MLS point's commodity sales for the current month as a list. onCreate reads the point
 * code and district from default shared preferences, starts LoadSalesTask and builds the screen.
 * The task calls RationCardService.getMlsStockSale off the main thread. On the main thread,
 * showSalesData unpacks the reply into five parallel lists that SalesAdapter reads by position. A
 * failed or non-success reply shows a dialog whose OK button returns to MLS_Point_Code_Entry, the
 * same screen the back button leads to.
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

public class Sales_MLS extends AppCompatActivity {

	/**
	 * Assigned on the background thread in fetchSalesData; the main thread only uses the value the
	 * task hands to onPostExecute.
	 */
	private SoapObject soapResponse;
	
	/**
	 * mlsCode comes from preferences and is sent to the service; mlsPointName is filled from the
	 * reply's record while rows are read.
	 */
	private String mlsCode,mlsPointName;
	private String districtName;
	
	/**
	 * Scratch values for the row being parsed, reset before every row.
	 */
	private Double amount,soldQty;
	private String commodity,unitType;
	private TextView mlsPointText,districtText,monthText,yearText;
	
	String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", 
			"November", "December" };
	
	protected ProgressDialog progressDialog;
	
	/**
	 * Parallel lists holding one sales row per index. showSalesData replaces all five together and
	 * SalesAdapter reads all five at the same position, so they must stay the same length.
	 */
	ArrayList<String> snos ;
	ArrayList<String> commodities;
	ArrayList<String> amounts ;
	ArrayList<String> soldQtys;
	ArrayList<String> unitTypes;
	ListView listView;	
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Replaced with a fresh builder in onPreExecute, so error dialogs do not carry the no-network
	 * dialog's title and icon.
	 */
	private android.support.v7.app.AlertDialog.Builder dialogBuilder;
	
    NumberFormat numberFormat;
    
    private AppUtils connectionChecker;
    TableRow row; 
    

   	/**
   	 * Yes sends a HOME intent, which brings up the launcher; this app's activities are not
   	 * finished by it.
   	 */
   	private void showQuitDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Confirmation");
		dialog.setIcon(R.drawable.stop_sign);
		dialog.setMessage("Are you sure to quit from this APP?")
		.setCancelable(false)
		.setPositiveButton("Yes",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
				
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}			
		});			
		
		AlertDialog alert =  dialog.create();
		alert.show();
	}
	/*Provides functionality of Back button in Action bar*/
	@Override
	public boolean onSupportNavigateUp() {

		onBackPressed();
		return true;
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Back opens the entry screen. CLEAR_TASK takes effect only with NEW_TASK, so the screens
		// opened before it stay under it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Built non-cancelable so the no-network dialog can only be left through OK, which
		// finishes the screen.
		dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		connectionChecker = new AppUtils(this);
		dialogBuilder.setCancelable(false);   
		// Showing this dialog does not stop the rest of onCreate, so the layout is built and the
		// sales task still starts.
		if(!connectionChecker.isNetworkAvailable()){
			
			dialogBuilder.setIcon(R.drawable.stop_sign);
			
			dialogBuilder.setTitle("Internet Connection");
	    		dialogBuilder.setMessage("Please Check Your Internet Connection")
	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {                          
	                        	Sales_MLS.this.finish();
	                        }
	                    
	                        })
	                    
	                 .create()
	                 .show();
			
		}    	
    	
    	
		// setStatusBarColor exists only from Lollipop on, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f9efc"));
        }
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		// Both values are null when the keys were never saved; mlsCode is passed to the service
		// unchanged.
		mlsCode=prefs.getString("new_mls_code", null);
		districtName=prefs.getString("dist_name", null);
		
		numberFormat = new DecimalFormat("#0.0");
				
		// Starting the task before setContentView still works: onPostExecute is posted to the main
		// thread, so it runs after onCreate returns and listView has been set.
		new LoadSalesTask().execute();
		
		
      setContentView(R.layout.list_sales_mls);
      final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      
      getSupportActionBar().setTitle("MLS Sales");          
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);               
      getSupportActionBar().setDisplayShowHomeEnabled(true);
       

          // This code used to display scroll text
      ScrollTextView scText = (ScrollTextView) findViewById(R.id.scrolltext);       
      scText.setText("This APP is Designed, Developed by Sample Team,Example Org,Sample City");
      scText.resetScroll();
      listView = (ListView) findViewById(R.id.list_sales_mls);
      // Item taps only echo the row's 1-based position.
      listView.setOnItemClickListener(onItemClickListener);
      districtText = (TextView) findViewById(R.id.text_district);
      districtText.setText(districtName);
		
	}
	
	
	
	
	public class LoadSalesTask extends AsyncTask<String, Void, SoapObject>{

	
		@Override
		protected void onPreExecute() {
			
			// Runs on the main thread before doInBackground, so the progress dialog is up while
			// the request is in flight; showSalesData dismisses it.
			dialogBuilder =  new android.support.v7.app.AlertDialog.Builder(Sales_MLS.this);
			progressDialog = new ProgressDialog(Sales_MLS.this);			
			progressDialog.setMessage("Processing Data...");
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Please Wait");	
			progressDialog.show();
			
			
			}		
		

		/**
		 * Runs inside doInBackground. It returns the service reply as is, with null when the
		 * service gave none.
		 */
		protected SoapObject fetchSalesData(String... params) {

			soapResponse = RationCardService.getMlsStockSale(mlsCode);
			
			if (soapResponse != null){
	        		
				return soapResponse;
				
	        }
	        else
	        	return null;
	        
	        
			
		}

		/**
		 * Runs on the main thread as the task's onPostExecute. It fills the lists on success,
		 * shows one of three dialogs otherwise, and then attaches the adapter.
		 */
		protected void showSalesData(SoapObject lists) {
			
			super.onPostExecute(lists);
			// A screen destroyed meanwhile (rotated or closed) has no window to show the outcome in.
			if (isDestroyed()) {
				return;
			}
			progressDialog.dismiss();
			String message="";
			// New lists on every run, so rows from an earlier load never remain.
			snos = new ArrayList<String>();
			commodities = new ArrayList<String>();
			amounts = new ArrayList<String>();
			soldQtys = new ArrayList<String>();
			unitTypes = new ArrayList<String>();
									
			try{
				if (lists != null) {
					SoapObject eachRecord = null;
					// Only the last child survives this loop, so eachRecord is the reply's final
					// property, or null when the reply has no properties.
					for (int i = 0; i < lists.getPropertyCount(); i++) {

				    	eachRecord = (SoapObject) lists.getProperty(i);
				    	
				    }
					
					// With no record, message stays empty and goes to the non-success dialog
					// below, which then has an empty message.
					if(eachRecord != null)
						message = eachRecord.getProperty("respMessage").toString();				    	
				    
				    if(message.equalsIgnoreCase("success")){				    
				    	
				    	// Rows start at property index 3; indexes 0 to 2 are skipped. A record
				    	// with 6 properties yields rows for indexes 3, 4 and 5, numbered 1, 2 and
				    	// 3.
				    	for (int i = 3; i < eachRecord.getPropertyCount(); i++) {
	
						 	 SoapObject stockSales = (SoapObject)eachRecord.getProperty(i);
						 	
						 	row = new TableRow(Sales_MLS.this);
						 	  
						 	// The name comes from the record, not the row, so each pass writes the
						 	// same value; it is set only when at least one row exists.
						 	mlsPointName = eachRecord.getProperty("mlspointName").toString();
							mlsPointText = (TextView)findViewById(R.id.text_mls_point_name);
							mlsPointText.setText(mlsPointName);
							
							// A field the row leaves out shows empty or 0, not the previous row's.
							commodity = unitType = "";
							amount = soldQty = 0.0;
							if(stockSales.hasProperty("commodity"))
								commodity = stockSales.getProperty("commodity").toString();
							
							if(stockSales.hasProperty("unit_type"))
								unitType = stockSales.getProperty("unit_type").toString();
							
							// A non-numeric amount or sold_qty makes parseDouble throw, which
							// sends control to the catch block and its timed-out dialog.
							if(stockSales.hasProperty("amount"))
								amount = Double.parseDouble(stockSales.getProperty("amount").toString());
							
							if(stockSales.hasProperty("sold_qty"))
								soldQty = Double.parseDouble(stockSales.getProperty("sold_qty").toString());
							
							// Three decimals for both numbers: an amount of 12.5 shows as
							// "12.500", and a missing value shows as "0.000".
							numberFormat = new DecimalFormat("#0.000");
							// Serial number is i - 2, so property 3 is shown as row 1.
							snos.add(String.valueOf(i-2));
							commodities.add(commodity);
							amounts.add(numberFormat.format(amount));
							soldQtys.add(numberFormat.format(soldQty));	
							unitTypes.add(unitType);
							
							Calendar calendar = Calendar.getInstance();
							// Calendar.MONTH counts from 0, so March gives 2 and getMonthName
							// receives 3. The header always shows the device's current month and
							// year, not a date from the reply.
							int month = calendar.get(Calendar.MONTH);
							int year = calendar.get(Calendar.YEAR);
							
							
							monthText = (TextView)findViewById(R.id.text_month);
							yearText = (TextView)findViewById(R.id.text_year);
							String monthValue = connectionChecker.getMonthName(month+1);						
							monthText.setText(monthValue);
							yearText.setText(String.valueOf(year)); 
	
						
						}
						
					}
				    else{				    	
				    	// The server's respMessage is shown as the dialog text.
				    	dialogBuilder.setMessage(message)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            Intent i = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
									// CLEAR_TOP with SINGLE_TOP reuses an entry screen already on
									// the back stack, delivering the intent to it instead of
									// creating another; setResult(1) is then reported to this
									// screen's caller.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);			
									setResult(1);
									finish();
		                          
		                        }
		                    	})					
			            .create()
			            .show();      	        		      	
					
				    	
				    }
					
					
		
				}
				else
				{					  
					
					// A null result means fetchSalesData got nothing back from the service.
					dialogBuilder.setMessage("Network Error. Please try later.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            Intent i = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(i);			
								setResult(1);
								finish();
	                          
	                        }
	                    	})					
		            .create()
		            .show();      	        		      	
					
				}
				
			}
			catch(Exception e){
				// Any exception while reading the reply ends here, including a cast failure or a
				// number-parse error. Rows added before the failure stay in the lists.
				e.printStackTrace();
				
				dialogBuilder.setMessage("Request timed out.Please try again.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);			
							setResult(1);
							finish();
                          
                        }
                    	})					
	            .create()
	            .show();      	        		      	
				
				
			}
		
			try{
				// Reached on every outcome, error paths included, so the list shows whatever rows
				// were collected, which may be none.
				adapter = new SalesAdapter(Sales_MLS.this);
				listView.setAdapter(adapter);
				AppUtils.setListViewHeight(listView);
				adapter.notifyDataSetChanged();			
				
			}
			catch(NullPointerException nullpointer){
				Toast.makeText(getApplicationContext(), "No records found...", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected SoapObject doInBackground(String... params) {
			
			return fetchSalesData(params);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
				showSalesData(result);
		}		    
	    
	}
	
	/**
	 * Listener attached in onCreate; it does not change any state.
	 */
	private AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener() {

        @SuppressLint("WrongConstant")
		@Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
             
            // The raw duration needs the WrongConstant suppression above, because lint expects
            // Toast's LENGTH constants.
            Toast.makeText(getApplicationContext(), "" + (position+1), 300).show();             
            return;
        }
         
    };
	
    SalesAdapter adapter;
    /**
     * Reads the activity's lists directly rather than holding its own copy. A new adapter is
     * created on each load.
     */
    public class SalesAdapter extends BaseAdapter{
    	
    	private Context context;
        LayoutInflater inflater;
    	
		public SalesAdapter(Context c) {
            context = c;  
            
            inflater = LayoutInflater.from(context);
       }
		
		public  class ViewHolder{
			
			TextView snoView;			
			TextView commodityView;
			TextView amountView;
			TextView soldQtyView;
			TextView unitTypeView;
		}

		@Override
		public int getCount() {
			// The row count follows commodities; the other four lists have the same size because
			// each row adds to all five.
			return commodities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
			// when a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.sales_mls, null);				
				holder.snoView=(TextView) convertView.findViewById(R.id.text_sno);
				
				holder.commodityView=(TextView) convertView.findViewById(R.id.text_com);
				holder.amountView=(TextView) convertView.findViewById(R.id.text_amount);
				holder.soldQtyView=(TextView) convertView.findViewById(R.id.text_sold_qty);
				holder.unitTypeView = (TextView) convertView.findViewById(R.id.text_unit_type);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			
			// Every list is indexed at the same position; a shorter list would throw here.
			holder.snoView.setText(snos.get(position));
			holder.commodityView.setText(commodities.get(position));
			holder.amountView.setText(amounts.get(position));
			holder.soldQtyView.setText(soldQtys.get(position));
			holder.unitTypeView.setText(unitTypes.get(position));
			
			return convertView;
			
		}
		 @Override
	        public void notifyDataSetChanged() {        
	            super.notifyDataSetChanged();            
	        }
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
		// Closes a progress dialog that is still showing when the screen is torn down, for example
		// if the screen closes before the request finishes.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}
       
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		boolean state;
		// Home opens MainTabActivity on top of this screen without finishing it.
		switch (item.getItemId()) {
		case R.id.action_home:
			Intent in = new Intent(getApplicationContext(), MainTabActivity.class);
			startActivityForResult(in, 0);
			state=true;
			break;
		
		case R.id.action_quit:			
				
			// There is no break here, so after the quit dialog is shown control falls into
			// default, and the result comes from the superclass.
			showQuitDialog();
			
		default:			
			state =  super.onOptionsItemSelected(item);
		}		
		
		return state;
	}
		
		
}
