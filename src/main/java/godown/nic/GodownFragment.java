/*
 * Shows a four-cell grid of godown menu entries and, when a cell is tapped, stores which entry was
 * chosen under the shared preference key "checkstring" and then opens the matching screen.
 * onCreateView pairs the static itemNames and itemIcons arrays by index and hands them to
 * ProgramListAdapter. The click listener later routes by the label text shown in the tapped cell,
 * so the strings in itemNames and the case labels must match exactly. Offtake and Receipts open
 * the same Godown_Entry screen and differ only in the stored "checkstring" value.
 */
package godown.nic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import nic.fps.scm.R;

import org.ksoap2.serialization.SoapObject;

import util.ProgramListAdapter;

public class GodownFragment extends Fragment
{
	GridView gridView;
	/**
	 * Rebuilt on every onCreateView call; itemIcons[i] is the icon drawn for itemNames[i], so both
	 * arrays must keep the same order and length.
	 */
	public static int[] itemIcons ;
	public static String[] itemNames;
	public Intent  launchIntent;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefEditor;
	private AlertDialog.Builder alertBuilder;
	SoapObject soapResponse = null;
	
 

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
	 
		super.onCreate(savedInstanceState);
	 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		 prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 prefEditor = prefs.edit();
		 alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setCancelable(false);
		
		
		View rootView = inflater.inflate(R.layout.activity_dashboard, null);
		
		
		 itemNames = new String [] {"Stock Register", "Offtake",
			  "Receipts", "Login"};
		 
		 itemIcons = new int []{R.drawable.stock_register, R.drawable.offtake,
				 R.drawable.receipts, R.drawable.login};
		 
		 
		 
		 gridView = (GridView)rootView.findViewById(R.id.gridView1);
		 gridView.setAdapter(new ProgramListAdapter(getActivity(), itemNames, itemIcons));
		 
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					View view = arg1;
					// Routes by the visible label rather than by the position arg2, so reordering
					// itemNames does not change which screen a label opens.
					TextView textView = (TextView)view.findViewById(R.id.textView1);
					String string = textView.getText().toString();	
					
					switch (string) {
					case "Stock Register":
						 // commit() writes synchronously, so the choice is already stored when the
						 // next screen starts and reads it.
						 prefEditor.putString("checkstring", "stockregister").commit();
						 launchIntent = new Intent(getActivity(), Godown_Entry_Stock.class);
						 startActivity(launchIntent);
						
						break;
						
						

					case "Offtake":
						 prefEditor.putString("checkstring", "offtake").commit();
						 launchIntent = new Intent(getActivity(), Godown_Entry.class);
						 startActivity(launchIntent);
						
						break;
						
					case "Receipts":
						 prefEditor.putString("checkstring", "receipts").commit();
						 launchIntent = new Intent(getActivity(), Godown_Entry.class);
						 startActivity(launchIntent);
						
						break;
					
					case "Login":
						 prefEditor.putString("checkstring", "login").commit();
						 launchIntent = new Intent(getActivity(), LoginActivity.class);
						 startActivity(launchIntent);
						
						break;

					// Any label not listed above, for example after renaming an entry in
					// itemNames, is silently ignored.
					default:
						break;
					}
					
					
				}
			});		 
		return rootView;
	}
 
}
