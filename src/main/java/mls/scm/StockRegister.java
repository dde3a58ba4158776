package mls.scm;

import android.os.Bundle;

/**
 * PDS stock register of the chosen MLS point, shown the way Festival_Stock_MLS shows FEST.
 */
public class StockRegister extends Festival_Stock_MLS {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("MLS Stock Register");
    }

    /**
     * This stock type is handed to the parent's lookup in place of FEST.
     */
    @Override
    protected String stockType() {
        return "PDS";
    }
}
