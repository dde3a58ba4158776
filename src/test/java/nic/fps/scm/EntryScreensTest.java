/*
 * Checks the entry screens of the MLS Point, Godown and FP Shop tabs. It covers the pickers they
 * fill from the service, the message each shows for a missing choice, the report each submit
 * opens, and the values the submit stores in default shared preferences. Each case starts from the
 * tab screen that AppDriver.start returns after AppDriver.serve. tile taps a tab and then a tile
 * on that same tab screen, and returns the entry that opens. Picks go by visible text, so the
 * expected lists and stored codes pin both the service's data and the order of its entries.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The entry screens fill their pickers from the stand-in service and open the reports. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * Tab screen from setUp; every tile is tapped through it, and prefs reads the app's default
     * preferences through it.
     */
    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    /**
     * The tab tap's result is not used: the tile is then looked up on the same tab activity, which
     * now shows that tab.
     */
    private Activity tile(String tab, String tile) throws Exception {
        AppDriver.tap(tabs, tab);
        return AppDriver.tap(tabs, tile);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(tabs);
    }

    /**
     * Entries in shown order, with the "-Select-" placeholder first.
     */
    private static List<String> entries(Activity screen, int id) {
        return AppDriver.entries((Spinner) screen.findViewById(id));
    }

    @Test
    public void mlsEntryPicksDistrictAndMlsPointThenOpensTheReport() throws Exception {
        Activity entry = tile("MLS Point", "Sales");
        assertEquals(Arrays.asList("-Select-", "North District", "South District", "East District"),
                entries(entry, R.id.spin_dist_name));
        // With only placeholders picked, the district message comes before any MLS check.
        AppDriver.click(entry, R.id.btn_submit);
        assertEquals("Please Select District Name", AppDriver.dialogMessage());

        // Picking a district reloads the MLS spinner with that district's points only.
        AppDriver.pick(entry, R.id.spin_dist_name, "South District");
        assertEquals(Arrays.asList("-Select-", "Kothapalli MLS Point", "Gudur MLS Point"), entries(entry, R.id.spin_mls_name));
        AppDriver.click(entry, R.id.btn_submit);
        assertEquals("Please Select MLS Name", AppDriver.dialogMessage());

        // Changing the district refills the MLS spinner, so the MLS pick has to come after the
        // district pick.
        AppDriver.pick(entry, R.id.spin_dist_name, "North District");
        AppDriver.pick(entry, R.id.spin_mls_name, "Lakshmipur MLS Point");
        Activity report = AppDriver.click(entry, R.id.btn_submit);
        assertEquals(mls.scm.Sales_MLS.class, report.getClass());
        // Submit stores the picked point's code and the district's shown name for the report to
        // read.
        assertEquals("0102", prefs().getString("new_mls_code", null));
        assertEquals("North District", prefs().getString("dist_name", null));
    }

    @Test
    public void commodityEntriesFillTheirSchemeListsAndStoreTheChoice() throws Exception {
        Activity mdm = tile("MLS Point", "MDM");
        assertEquals(Arrays.asList("-Select-", "Rice", "Red Gram Dal"), entries(mdm, R.id.spin_comm_name));
        AppDriver.click(mdm, R.id.btn_submit);
        assertEquals("Please Select District Name", AppDriver.dialogMessage());
        // The last district with the first of its MLS points: the pick reads the MLS list by the
        // MLS position.
        AppDriver.pick(mdm, R.id.spin_comm_name, "Red Gram Dal");
        AppDriver.pick(mdm, R.id.spin_dist_name, "East District");
        AppDriver.pick(mdm, R.id.spin_mls_name, "Mallapur MLS Point");
        Activity report = AppDriver.click(mdm, R.id.btn_submit);
        assertEquals(mls.scm.MDM_Details_MLS.class, report.getClass());
        // The commodity is stored as a code rather than its shown name.
        assertEquals("5", prefs().getString("st_spin_comm_name", null));
        assertEquals("0301", prefs().getString("new_mls_code", null));
        report.finish();

        Activity icds = tile("MLS Point", "ICDS");
        assertEquals(Arrays.asList("-Select-", "Rice", "Red Gram Dal", "Palmolein Oil"), entries(icds, R.id.spin_comm_name));
        AppDriver.pick(icds, R.id.spin_comm_name, "Palmolein Oil");
        AppDriver.pick(icds, R.id.spin_dist_name, "East District");
        AppDriver.pick(icds, R.id.spin_mls_name, "Mallapur MLS Point");
        Activity details = AppDriver.click(icds, R.id.btn_submit);
        assertEquals(mls.scm.ICDS_Details_MLS.class, details.getClass());
        assertEquals("6", prefs().getString("st_spin_comm_name", null));
        // Home, then Back and Yes on the tabs, clears the stored mode: the ICDS entry that Back on
        // the report opens still opens the ICDS report.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Activity home = AppDriver.follow(details);
        home.onBackPressed();
        AppDriver.answer(home, "Yes");
        // Back on the report that was left before Home reopens its ICDS entry screen.
        details.onBackPressed();
        icds = AppDriver.follow(details);
        AppDriver.pick(icds, R.id.spin_comm_name, "Rice");
        AppDriver.pick(icds, R.id.spin_dist_name, "North District");
        AppDriver.pick(icds, R.id.spin_mls_name, "Rampur MLS Point");
        assertEquals(mls.scm.ICDS_Details_MLS.class, AppDriver.click(icds, R.id.btn_submit).getClass());

        Activity hostels = tile("MLS Point", "Welfare Hostels");
        // Each commodity entry has its own commodity list: MDM shows two, ICDS three and Welfare
        // Hostels four.
        assertEquals(Arrays.asList("-Select-", "Rice", "Wheat", "Sugar", "Red Gram Dal"), entries(hostels, R.id.spin_comm_name));
        AppDriver.pick(hostels, R.id.spin_comm_name, "Wheat");
        AppDriver.pick(hostels, R.id.spin_dist_name, "North District");
        AppDriver.pick(hostels, R.id.spin_mls_name, "Rampur MLS Point");
        assertEquals(mls.scm.Welfare_Hostels_MLS.class, AppDriver.click(hostels, R.id.btn_submit).getClass());
        assertEquals("0101", prefs().getString("new_mls_code", null));
    }

    @Test
    public void mlsEntryScreensShowANetworkErrorAndReturnToTheTabs() throws Exception {
        // Each tile is tried twice: once with the service down before the entry opens, and once
        // after the districts have loaded.
        String network = "Network Error. Please try later.";
        for (String tile : new String[] {"Stock Register", "MDM", "ICDS", "Welfare Hostels", "Sales"}) {
            AppDriver.tap(tabs, "MLS Point");
            // Taken down before the tile tap, so every load the entry starts as it opens fails.
            AppDriver.networkDown();
            Activity entry = AppDriver.tap(tabs, tile);
            // The commodity list's error too, where the screen loads one.
            int errors = entry.findViewById(R.id.spin_comm_name) == null ? 1 : 2;
            // showingDialogs lists each open dialog as its message followed by its button label,
            // hence the appended " OK".
            assertEquals(tile, Collections.nCopies(errors, network + " OK"), AppDriver.showingDialogs(entry));
            // OK finishes the entry, leaving the tab screen in front.
            assertEquals(MainTabActivity.class, AppDriver.answer(entry, "OK").getClass());
            assertTrue(entry.isFinishing());

            // The districts came; the MLS points of the district picked do not.
            AppDriver.serve();
            entry = AppDriver.tap(tabs, tile);
            AppDriver.networkDown();
            AppDriver.pick(entry, R.id.spin_dist_name, "North District");
            assertEquals(tile, network, AppDriver.dialogMessage());
            assertEquals(MainTabActivity.class, AppDriver.answer(entry, "OK").getClass());
            // Restored before the next tile, because the down state lasts across taps until serve
            // is called.
            AppDriver.serve();
        }
    }

    @Test
    public void stockRegisterEntryAsksTheStockType() throws Exception {
        Activity entry = tile("MLS Point", "Stock Register");
        AppDriver.pick(entry, R.id.spin_dist_name, "North District");
        AppDriver.pick(entry, R.id.spin_mls_name, "Rampur MLS Point");
        AppDriver.click(entry, R.id.btn_submit);
        // Stock Register checks its extra stock-type spinner only after district and MLS are set.
        assertEquals("Please Select Stock Type", AppDriver.dialogMessage());
        AppDriver.pick(entry, R.id.spin_stock_type, "PDS");
        assertEquals(mls.scm.StockRegister.class, AppDriver.click(entry, R.id.btn_submit).getClass());
        assertEquals("0101", prefs().getString("new_mls_code", null));
    }

    @Test
    public void godownEntriesPickDistrictAndGodown() throws Exception {
        // Godown entries use spin_godown in place of the MLS spinner, with the same district list.
        Activity receipts = tile("Godown", "Receipts");
        assertEquals(Arrays.asList("-Select-", "North District", "South District", "East District"),
                entries(receipts, R.id.spin_dist_name));
        AppDriver.pick(receipts, R.id.spin_dist_name, "South District");
        assertEquals(Arrays.asList("-Select-", "Kothapalli Godown", "Gudur Godown"), entries(receipts, R.id.spin_godown));
        AppDriver.pick(receipts, R.id.spin_godown, "Kothapalli Godown");
        assertEquals(godown.nic.Receipts_Godown.class, AppDriver.click(receipts, R.id.btn_submit).getClass());
        // Godown codes go to new_god_code, a key separate from new_mls_code.
        assertEquals("GD0201", prefs().getString("new_god_code", null));

        Activity stock = tile("Godown", "Stock Register");
        AppDriver.pick(stock, R.id.spin_dist_name, "East District");
        AppDriver.pick(stock, R.id.spin_godown, "Sriramnagar Godown");
        AppDriver.pick(stock, R.id.spin_stock_type, "FB");
        assertEquals(godown.nic.StockRegister_Godown.class, AppDriver.click(stock, R.id.btn_submit).getClass());
        assertEquals("GD0302", prefs().getString("new_god_code", null));
        // The stock type is stored by its shown text.
        assertEquals("FB", prefs().getString("st_spin_stock_type", null));
    }

    @Test
    public void godownLoginRefusesAWrongPasswordAndOpensTheWagonForm() throws Exception {
        Activity login = tile("Godown", "Login");
        AppDriver.pick(login, R.id.spin_dist_name, "North District");
        AppDriver.pick(login, R.id.spin_godown, "Lakshmipur Godown");
        AppDriver.type(login, R.id.ed_password, "rampur@123");
        // A wrong password keeps the login screen in front, so click returns the same activity.
        assertEquals(login, AppDriver.click(login, R.id.btn_submit));
        assertEquals("Invalid Password", AppDriver.dialogMessage());

        AppDriver.type(login, R.id.ed_password, "laxmi@123");
        assertEquals(godown.nic.Wagon_Stock_Details.class, AppDriver.click(login, R.id.btn_submit).getClass());
        assertEquals("GD0102", prefs().getString("new_god_code", null));
    }

    @Test
    public void shopEntryChecksTheShopNumber() throws Exception {
        // The number is checked in two stages: length first by dialog, then a seven-digit number
        // the service does not accept gives a toast and no new screen.
        Activity entry = tile("FP Shop", "Shop Profile");
        AppDriver.type(entry, R.id.shop, "01001");
        AppDriver.click(entry, R.id.submit);
        assertEquals("Shop number should have 7 digits", AppDriver.dialogMessage());

        AppDriver.type(entry, R.id.shop, "0999999");
        assertEquals(entry, AppDriver.click(entry, R.id.submit));
        assertEquals("Invalid Shop No", ShadowToast.getTextOfLatestToast());
        AppDriver.type(entry, R.id.shop, "0100201");
        assertEquals(entry, AppDriver.click(entry, R.id.submit));
        assertEquals("Invalid Shop No", ShadowToast.getTextOfLatestToast());

        AppDriver.type(entry, R.id.shop, "0100102");
        assertEquals(MyShopActivity.class, AppDriver.click(entry, R.id.submit).getClass());
        // An accepted number opens the shop screen and is stored exactly as typed.
        assertEquals("0100102", prefs().getString("st_shop_code", null));
    }

    @Test
    public void stockEntryStoresShopMonthAndYear() throws Exception {
        Activity entry = tile("FP Shop", "Stock Register");
        AppDriver.type(entry, R.id.shop, "0100101");
        AppDriver.pick(entry, R.id.spin_month, "November");
        // Year taken from the device clock, so the pick does not depend on a fixed year.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        AppDriver.pick(entry, R.id.spin_year, year);
        assertEquals(StockReportDetails.class, AppDriver.click(entry, R.id.submit).getClass());
        // The month is stored by its name and the year as its text.
        assertEquals("November", prefs().getString("month", null));
        assertEquals(year, prefs().getString("year", null));
        assertEquals("0100101", prefs().getString("st_shop_code", null));
    }
}
