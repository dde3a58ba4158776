package nic.fps.scm;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * FP Shop tab's entry screen: the shop number is checked as MainActivity checks it, then the report
 * that the tapped tile stored under "checkstring" opens.
 */
public class FPS_Shop_Code_Entry extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainActivity reads the mode from its extras; the tab stored it in the preferences.
        getIntent().putExtra("checkstring",
                PreferenceManager.getDefaultSharedPreferences(this).getString("checkstring", null));
        // The extra is set before this call so it is already present when the parent's onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<?> nextScreen() {
        // The cases must match the values FpShopFragment stores under "checkstring".
        switch (checkString) {
            case "shopprofile":
                return MyShopActivity.class;
            case "sales":
                return Sales_FPS.class;
            case "paymenthistory":
                return Payment_History.class;
            case "mdm":
                return MDMActivity.class;
            case "icds":
                return ICDSActivity.class;
            default:
                // A mode this screen opens no report for goes back to the tabs.
                return MainTabActivity.class;
        }
    }

    /**
     * Back goes to the tab screen instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
