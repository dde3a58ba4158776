/*
 * Adds month and year pickers to the shop-number check inherited from FPS_Shop_Code_Entry. When
 * the parent asks for the next screen, the picked period is stored in the default shared
 * preferences and StockReportDetails is returned. The layout swap is done in setContentView, so
 * any layout the parent sets is replaced by this screen's own.
 */
package nic.fps.scm;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

import util.AppUtils;

/**
 * FP Shop tab's stock register entry: the shop check of FPS_Shop_Code_Entry, plus the month and
 * year of the register.
 */
public class FPS_Shop_Code_Entry_Stock extends FPS_Shop_Code_Entry {

    private Spinner monthSpinner, yearSpinner;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.fps_shop_code_entry_stock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar today = Calendar.getInstance();
        AppUtils appUtils = new AppUtils(this);
        ArrayList<String> months = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            months.add(appUtils.getMonthName(month));
        }
        ArrayList<String> years = new ArrayList<String>();
        // Three entries, newest first: the current year and the two before it. The year spinner
        // gets no explicit selection, so it starts at position 0, the current year.
        for (int year = today.get(Calendar.YEAR); year > today.get(Calendar.YEAR) - 3; year--) {
            years.add(String.valueOf(year));
        }
        monthSpinner = (Spinner) findViewById(R.id.spin_month);
        monthSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, months));
        // Calendar.MONTH is zero-based, so it is already the list index of the current month among
        // the names for months 1 to 12.
        monthSpinner.setSelection(today.get(Calendar.MONTH));
        yearSpinner = (Spinner) findViewById(R.id.spin_year);
        yearSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, years));
    }

    /** StockReportDetails reads the month by its full name, as AppUtils.getMonthNumber takes it. */
    @Override
    protected Class<?> nextScreen() {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next screen reads the new month and year.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("month", monthSpinner.getSelectedItem().toString())
                .putString("year", yearSpinner.getSelectedItem().toString()).apply();
        return StockReportDetails.class;
    }
}
