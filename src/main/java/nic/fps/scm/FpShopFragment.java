/*
 * Builds a tile grid like the dashboard's, reusing its layout and ProgramListAdapter with a
 * different set of labels and icons. A tap reads the tile's label text and, for most tiles, first
 * stores a section key under "checkstring" in the default SharedPreferences before opening
 * FPS_Shop_Code_Entry, FPS_Shop_Code_Entry_Stock or ROStatus. The key is kept in preferences
 * rather than in the intent, so it stays there after the tap. The FPS Location tile opens the map
 * screen without touching the key.
 */
package nic.fps.scm;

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

import org.ksoap2.serialization.SoapObject;

import util.ProgramListAdapter;

public class FpShopFragment extends Fragment {
    GridView gridView;
    public Intent intent;
    public static String[] menuLabels;
    public static int[] menuIcons;

    private AlertDialog.Builder alertBuilder;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    SoapObject soapResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and editor are fetched each time the view is made; the editor is reused by
        // every tap below.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        // The builder is made from the host activity, so this must run after the fragment is
        // attached.
        alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setCancelable(false);

        // Inflated with a null parent, so layout parameters on the layout's root are not applied;
        // the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.activity_dashboard, null);

        // Entry i here pairs with entry i of menuIcons, and the click handler below matches these
        // exact strings.
        menuLabels = new String[]{
                "Stock Register", "ICDS", "MDM", "Shop Profile", "Sales", "RO Status",
                "Payment History", "FPS Location"
        };

        menuIcons = new int[]{
                R.drawable.stock_register, R.drawable.icds1, R.drawable.mdm_logo,
                R.drawable.shop_details, R.drawable.sales, R.drawable.ro_status,
                R.mipmap.payment, R.mipmap.map

        };

        gridView = (GridView) view.findViewById(R.id.gridView1);

        gridView.setAdapter(new ProgramListAdapter(getActivity(), menuLabels, menuIcons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // textView1 holds the label ProgramListAdapter set for this tile, so matching on
                // its text picks the menuLabels entry tapped.
                TextView tileLabel = (TextView) view.findViewById(R.id.textView1);
                String textString = tileLabel.getText().toString();

                switch (textString) {
                    case "Shop Profile":
                        // commit() writes synchronously, so the key is already saved when the next
                        // screen starts.
                        prefsEditor.putString("checkstring", "shopprofile").commit();

                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Sales":
                        prefsEditor.putString("checkstring", "sales").commit();

                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "Stock Register":
                        prefsEditor.putString("checkstring", "stockregister").commit();

                        // Stock Register is the only tile that goes to the stock variant of the
                        // shop code entry screen.
                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry_Stock.class);
                        startActivity(intent);
                        break;
                    case "RO Status":
                        prefsEditor.putString("checkstring", "rostatus").commit();

                        intent = new Intent(getActivity(), ROStatus.class);
                        startActivity(intent);
                        break;
                    case "Payment History":
                        prefsEditor.putString("checkstring", "paymenthistory").commit();

                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "MDM":
                        prefsEditor.putString("checkstring", "mdm").commit();

                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry.class);
                        startActivity(intent);
                        break;
                    case "ICDS":
                        prefsEditor.putString("checkstring", "icds").commit();

                        intent = new Intent(getActivity(), FPS_Shop_Code_Entry.class);
                        startActivity(intent);
                        break;

                    case "TEST MAP":
                        intent = new Intent(getActivity(), MarkerActivity.class);
                        startActivity(intent);
                        break;
                    // No key is written for this tile, so "checkstring" keeps whatever the last
                    // tap stored.
                    case "FPS Location":
                        intent = new Intent(getActivity(), MapsActivity.class);
                        startActivity(intent);
                        break;
                    default:

                        break;
                }
            }
        });


        return view;
    }
}
