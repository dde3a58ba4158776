/*
 * Collects a truck chit number and an RO type, checks both, and hands them to
 * RO_Truck_Chit_Details through the default shared preferences under truck_chit_no and
 * st_spin_ro_type rather than as intent extras. Invalid input shows a dialog and keeps the user on
 * this screen. Valid input starts the details screen and finishes this one. The toolbar's up arrow
 * and Back both lead to the main tabs.
 */
package nic.fps.scm;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import util.DialogUtils;
import util.ScrollTextView;

/**
 * RO status entry: the truck chit number and its RO type, stored for RO_Truck_Chit_Details.
 */
public class ROStatus extends AppCompatActivity {

    private EditText truckChitInput;
    private Spinner roTypeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ro_status);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("RO Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ScrollTextView scrollText = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollText.setText("This APP is Designed, Developed by Example Team,Example Org,Example City");
        scrollText.resetScroll();

        truckChitInput = (EditText) findViewById(R.id.ed_truck_chit_no);
        roTypeSpinner = (Spinner) findViewById(R.id.spin_ro_type);
        // PDS chits and the other stock types the app offers (FEST, FB).
        roTypeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"-Select-", "PDS", "FEST", "FB"}));
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so a number made only of spaces counts as empty and no surrounding
                // spaces are stored.
                String truckChitNo = truckChitInput.getText().toString().trim();
                // The checks stop at the first failure: an empty number is reported before a
                // missing type. Position 0 is the "-Select-" placeholder, so it counts as no type
                // chosen.
                if (truckChitNo.isEmpty()) {
                    DialogUtils.showEmptyDialog(ROStatus.this, "Truck Chit Number");
                } else if (roTypeSpinner.getSelectedItemPosition() == 0) {
                    DialogUtils.showNotSelectedDialog(ROStatus.this, "RO Type");
                } else {
                    // The type is stored as its shown text, one of PDS, FEST or FB, not as its
                    // position.
                    PreferenceManager.getDefaultSharedPreferences(ROStatus.this).edit()
                            .putString("truck_chit_no", truckChitNo)
                            .putString("st_spin_ro_type", roTypeSpinner.getSelectedItem().toString()).apply();
                    startActivity(new Intent(ROStatus.this, RO_Truck_Chit_Details.class));
                    // Removes this entry screen, so it is not left below the details screen.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the up arrow through onBackPressed so both leave the same way; returning true
        // marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainTabActivity with flags that clear the activities above it,
        // whatever screen launched this one.
        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
