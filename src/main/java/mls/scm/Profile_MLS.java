/*
 * Reuses MyShopActivity's profile screen for an MLS point, overriding only the title, the key
 * returned by codeKey, the fetch call and the Back behaviour. The parent screen does the rest of
 * the work. Back leaves for the MLS code entry screen rather than the previous screen.
 */
package mls.scm;

import android.content.Intent;
import android.os.Bundle;

import org.ksoap2.serialization.SoapObject;

import nic.fps.scm.MyShopActivity;
import webservice.RationCardService;

/**
 * Profile of the chosen MLS point, shown the way MyShopActivity shows a shop's profile.
 */
public class Profile_MLS extends MyShopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("MLS Profile");
    }

    @Override
    protected String codeKey() {
        return "new_mls_code";
    }

    @Override
    protected SoapObject fetchProfile(String code) {
        return RationCardService.getMlsProfile(code);
    }

    @Override
    public void onBackPressed() {
        // Back starts MLS_Point_Code_Entry with flags that clear the activities above it, and
        // finish() then drops this profile.
        Intent intent = new Intent(getBaseContext(), MLS_Point_Code_Entry.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
