/*
 * Builds the home screen: a grid of tiles drawn by ProgramListAdapter from two parallel arrays,
 * where a tap reads the tile's label text back from the view and turns it into a navigation. Most
 * tiles open MainActivity, or RCEntry for card details, with a "checkstring" extra naming the
 * section. The helpdesk tile places a phone call; on API 23 and later it first asks for the call
 * permission and finishes the call in onRequestPermissionsResult. onCreate also checks
 * connectivity and closes the screen after an OK if none is found, the options menu opens password
 * reset or location saving, and back asks before exiting.
 */
package nic.fps.scm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.Serializable;

import util.AppUtils;
import util.ProgramListAdapter;
import webservice.PermissionHelper;

public class DashboardActivity extends AppCompatActivity implements Serializable {
   GridView gridView;
    public  Intent intent;
    /**
     * Static, so every instance shares them and each onCreate replaces them; entry i of menuLabels
     * is drawn with entry i of menuIcons.
     */
    public static String[] menuLabels;
    public static int[] menuIcons;
    private AlertDialog.Builder alertBuilder;
    private AppUtils appUtils;
    private ActionBar actionBar;
    /**
     * One Bundle reused for every tile tap; each tap overwrites its "checkstring" key before the
     * bundle is attached to the new intent.
     */
    Bundle extras;
    private PermissionHelper permissionHelper;
    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows a non-cancelable confirm dialog where Yes finishes
        // this activity and No, having no listener, only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure, you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        extras = new Bundle();

        // Shared by the no-network dialog and the error dialog in the catch block; non-cancelable
        // here, so the no-network dialog can only be closed with OK.
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);

        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));

                actionBar.setTitle("FPS Status");
                actionBar.setSubtitle("Example State Administration");

                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);

                actionBar.setIcon(R.mipmap.scmlogo);
                actionBar.setLogo(R.mipmap.scmlogo);
            }

            // setStatusBarColor exists only from API 21, and the status bar colour is drawn only
            // while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both stay inside this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#03A9F4"));
            }

            appUtils = new AppUtils(this);

                    // The check does not return: the grid below is still built behind the dialog,
                    // and only pressing OK closes the screen.
                    if (!appUtils.isNetworkAvailable()) {
                        alertBuilder.setMessage("No Internet Connection")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                    }

                // Order must match menuIcons; the click handler dispatches on these exact strings,
                // so renaming a label needs the matching case below changed too.
                menuLabels = new String[]{"Card Details", "My Shop", "Stock Register", "MLS Stock", "MDM", "ICDS", "Helpdesk"};

                menuIcons = new int[]{R.mipmap.card, R.mipmap.myshop, R.mipmap.register,R.mipmap.mls, R.mipmap.mdm,R.mipmap.icds,R.mipmap.help};

                gridView = (GridView) findViewById(R.id.gridView1);
                gridView.setAdapter(new ProgramListAdapter(this, menuLabels, menuIcons));

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // textView1 is the label view ProgramListAdapter fills in each tile, so
                        // the text read here is the menuLabels entry for this position.
                        TextView tileLabel = (TextView) view.findViewById(R.id.textView1);
                        String textString = tileLabel.getText().toString();

                        // Each case maps a label to a section key, e.g. "MLS Stock" puts
                        // "mlsdetails" and opens MainActivity; a label with no case falls to
                        // default and does nothing.
                        switch (textString) {
                            case "My Shop":
                                extras.putString("checkstring", "myshop");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "Stock Register":
                                extras.putString("checkstring", "stkregister");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "Card Details":
                                extras.putString("checkstring", "card_details");
                                intent = new Intent(DashboardActivity.this, RCEntry.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "MLS Stock":
                                extras.putString("checkstring", "mlsdetails");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "MDM":
                                extras.putString("checkstring", "mdm");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "ICDS":
                                extras.putString("checkstring", "icds");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "RO Status":
                                extras.putString("checkstring", "rostatus");
                                intent = new Intent(DashboardActivity.this, MainActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                break;
                            case "Helpdesk":
                                // From API 23 CALL_PHONE must be granted at run time: with it the
                                // call starts now, without it request code 5 is sent and
                                // onRequestPermissionsResult places the call once granted. Below
                                // API 23 the permission is granted at install, so the call starts
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    permissionHelper = new PermissionHelper(DashboardActivity.this);
                                    if (permissionHelper.hasCallPermission()) {
                                        intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "01112345678", null));
                                        startActivity(intent);
                                    } else {
                                        permissionHelper.requestCallPermission(5);
                                    }
                                } else {
                                    intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "01112345678", null));
                                    startActivity(intent);
                                }
                                break;

                            default:

                                break;
                        }
                    }
                });

        } catch (Exception e) {
            // Any exception thrown anywhere in the setup above lands here, leaving the screen
            // partly built.
            e.printStackTrace();
            // The screen closes once the error has been read and its dialog closed.
            alertBuilder.setMessage(e.getMessage()).setCancelable(true).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).create().show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /** The FPS screens that work on the checked shop (its id is stored as "fps_Id"). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the values onOptionsItemSelected tests; returning true makes the
        // menu show.
        menu.add(0, 1, 0, "Reset Password");
        menu.add(0, 2, 0, "Save Location");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only id 1 is checked, so any other id, including 2, opens SaveLocation.
        startActivity(new Intent(this, item.getItemId() == 1 ? ResetPassword.class : SaveLocation.class));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Code 5 is the request code sent from the Helpdesk tile.
            case 5:
                // grantResults is empty when the request is cancelled, so its length is checked
                // first; the second check confirms CALL_PHONE itself before the call starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "01112345678", null));
                        startActivity(intent);
                    }
                }
                break;
            default:
        }
    }
}
