/*
 * Builds a dashboard grid of thirteen tiles from two parallel arrays, one of titles and one of
 * icons, and turns each tap into navigation. The click handler reads the tapped tile's title and
 * writes a matching "checkstring" value to the default shared preferences with a synchronous
 * commit. It then starts the screen for that tile. Eight titles open the same MLS_Point_Code_Entry
 * screen, so within this code the stored checkstring is the only thing that tells those taps
 * apart. "MLS Locations" stores nothing and opens the map screen.
 */
package mls.scm;

import android.Manifest;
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

public class MlsPointFragment extends Fragment {

    /**
     * These arrays are static and reassigned on every onCreateView, so all instances share the
     * last arrays built. Titles and icons are paired by index, so the two arrays must stay the
     * same length.
     */
    public static String [] menuTitles;
    public static int [] menuIcons;
    public Intent intent;
    GridView gridView;
    View rootView;
    private AlertDialog.Builder dialogBuilder;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    SoapObject response  = null;
    String [] permissions= new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,

    };

    private boolean loaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The click listener below captures these fields, so they are set before the listener is
        // attached, and each new view gets a fresh editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        rootView=inflater.inflate(R.layout.activity_dashboard, null);

        // Order matters: index i in menuTitles goes with index i in menuIcons, so "MLS Locations"
        // at index 12 pairs with R.mipmap.map. The same strings must also appear exactly as case
        // labels in the switch below.
        menuTitles = new String[]{ "Stock Register","MDM","ICDS","Welfare Hostels","Sales","NGO Distribution","Offtake","MLS Profile","Supplier Receipts","Internal Receipts","Incharge Shops","Pending Truck Chits", "MLS Locations"};
        menuIcons = new int[]{R.drawable.stock_register,R.drawable.mdm_logo,R.drawable.icds1,R.drawable.hostels,R.drawable.sales,R.drawable.mls_distribution,R.drawable.offtake,R.mipmap.register,R.drawable.receipts,R.drawable.internal,R.drawable.myshop,R.drawable.truck, R.mipmap.map};
        gridView=(GridView)rootView.findViewById(R.id.gridView1);
        // The click handler expects each tile view from this adapter to hold its title in
        // R.id.textView1.
        gridView.setAdapter(new ProgramListAdapter(getActivity(),menuTitles,menuIcons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Dispatches on the title text of the tapped tile
                TextView tv=(TextView)view.findViewById(R.id.textView1);
                // Matching is on the exact text. A title renamed in menuTitles but not in its case
                // label matches no case, and the tap does nothing.
                switch(tv.getText().toString())
                {
                    case "Stock Register":
                        // commit() writes to storage before returning, so the value is stored
                        // before startActivity runs. apply() would write in the background
                        // instead.
                        editor.putString("checkstring", "stockregister").commit();
                        intent = new Intent(getActivity(),MLS_Code_Entry_Stock_Reg.class);
                        startActivity(intent);
                        break;
                    case "MDM":
                        editor.putString("checkstring", "mdm").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_MDM.class);
                        startActivity(intent);
                        break;
                    case "ICDS":
                        editor.putString("checkstring", "icds").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_ICDS.class);
                        startActivity(intent);
                        break;
                    case "Welfare Hostels":
                        editor.putString("checkstring", "welfarehostels").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Hostels.class);
                        startActivity(intent);
                        break;
                    case "Sales":
                        editor.putString("checkstring", "salesmls").commit();
                        // From here through "Pending Truck Chits", eight cases start
                        // MLS_Point_Code_Entry and differ only in the checkstring they store; for
                        // example, "Offtake" stores "offtake".
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "NGO Distribution":
                        editor.putString("checkstring", "ngodistribution").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Offtake":
                        editor.putString("checkstring", "offtake").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "MLS Profile":
                        editor.putString("checkstring", "profilemls").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Supplier Receipts":
                        editor.putString("checkstring", "supplierreceipts").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Internal Receipts":
                        editor.putString("checkstring", "internalreceipts").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Incharge Shops":
                        editor.putString("checkstring", "inchargeshops").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;

                    case "Pending Truck Chits":
                        editor.putString("checkstring", "pendingtruckchits").commit();
                        intent = new Intent(getActivity(),MLS_Point_Code_Entry.class);
                        startActivity(intent);
                        break;

                    
                    // No checkstring is written here, so the preference keeps the value from
                    // whichever other tile was tapped last.
                    case "MLS Locations":
                        intent = new Intent(getActivity(),MLS_MapsActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        return rootView;

    }




}
