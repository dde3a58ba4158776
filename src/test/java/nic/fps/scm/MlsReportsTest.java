/*
 * Walks each MLS Point report tile from the tab screen, through its entry screen's spinners, to
 * the report. It then checks the report's rows, totals and texts, and where Back or OK leads.
 * entry picks the spinners in a fixed order: commodity first when the screen has one, then
 * district and MLS point, then stock type when present. report submits that entry. The same extra
 * argument fills whichever of the commodity and stock type spinners the screen holds. Other tests
 * cover left-out figures shown as 0, a server message for no rows, network failure, a screen
 * closed before its answer, and a decimal-comma locale.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Each MLS Point tile's report, from the tile through its entry screen. */
@RunWith(RobolectricTestRunner.class)
public class MlsReportsTest {

    /**
     * The screen AppDriver.start returned, from which every tile is tapped.
     */
    private Activity tabs;

    /**
     * Runs before each test, so every test starts serving answers on a newly started tab screen.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    /** Taps the tile, picks district and MLS point (and commodity or stock type), submits. */
    private Activity report(String tile, String district, String mls, String extra) throws Exception {
        // Returns the screen that the submit click led to, which is the report or a dialog-bearing
        // screen.
        return AppDriver.click(entry(tile, district, mls, extra), R.id.btn_submit);
    }

    /** The tile's entry screen with district and MLS point (and commodity or stock type) picked. */
    private Activity entry(String tile, String district, String mls, String extra) throws Exception {
        Activity entry = AppDriver.tap(tabs, tile);
        // Commodity is picked before district and MLS point, and stock type after them. A screen
        // with neither spinner ignores extra, and a null extra skips both.
        if (extra != null && entry.findViewById(R.id.spin_comm_name) != null) {
            AppDriver.pick(entry, R.id.spin_comm_name, extra);
        }
        AppDriver.pick(entry, R.id.spin_dist_name, district);
        AppDriver.pick(entry, R.id.spin_mls_name, mls);
        if (extra != null && entry.findViewById(R.id.spin_stock_type) != null) {
            AppDriver.pick(entry, R.id.spin_stock_type, extra);
        }
        return entry;
    }

    private static String text(Activity report, int id) {
        return ((android.widget.TextView) report.findViewById(id)).getText().toString();
    }

    private static List<String> rows(Activity report, int listId) {
        return AppDriver.rows(report, listId);
    }

    /**
     * The whole text list is the failure message, so a failing check shows everything the screen
     * held. Order and any extra texts do not matter.
     */
    private static void assertShows(Activity report, String... texts) {
        assertTrue(AppDriver.texts(report).toString(), AppDriver.texts(report).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void stockRegisterShowsEachStockTypeAndReturnsToItsEntry() throws Exception {
        Activity pds = report("Stock Register", "North District", "Rampur MLS Point", "PDS");
        assertEquals(mls.scm.StockRegister.class, pds.getClass());
        // The rows below run in the order opening balance, received, moved in, issued, closing,
        // variation. For Sugar, 85 + 200 + 0 - 190.5 = 94.5, and the -0.5 variation brings the
        // closing to 94.
        assertShows(pds, "MLS Stock Register", "Rampur MLS Point");
        // Closing balance: ob + received + moved in - issued, plus the variation.
        assertEquals(Arrays.asList(
                "1 | Rice | Kgs | 1200.500 | 3000.000 | 150.000 | 2800.250 | 1550.250 | 0.000",
                "2 | Wheat | Qtl | 12.500 | 30.000 | 0.000 | 28.000 | 14.500 | 0.000",
                "3 | Sugar | Kgs | 85.000 | 200.000 | 0.000 | 190.500 | 94.000 | -0.500",
                "4 | Kerosene | Ltr | 500.000 | 2000.000 | 0.000 | 1800.000 | 700.000 | 0.000"),
                rows(pds, R.id.list_stock_details));
        // Back from the report returns to the stock register entry, which is reused for the FEST
        // pick without a new tap.
        pds.onBackPressed();
        Activity entry = AppDriver.follow(pds);
        assertEquals(mls.scm.MLS_Code_Entry_Stock_Reg.class, entry.getClass());

        // The spinners are picked again on the returned entry screen before submitting.
        AppDriver.pick(entry, R.id.spin_dist_name, "North District");
        AppDriver.pick(entry, R.id.spin_mls_name, "Rampur MLS Point");
        AppDriver.pick(entry, R.id.spin_stock_type, "FEST");
        Activity fest = AppDriver.click(entry, R.id.btn_submit);
        assertEquals(mls.scm.Festival_Stock_MLS.class, fest.getClass());
        // Sugar closes at 0 + 50 + 0 - 45 = 5, and Palmolein Oil at 0 + 100 + 0 - 80 = 20.
        assertEquals(Arrays.asList("1 | Sugar | Kgs | 0.000 | 50.000 | 0.000 | 45.000 | 5.000 | 0.000",
                "2 | Palmolein Oil | Ltr | 0.000 | 100.000 | 0.000 | 80.000 | 20.000 | 0.000"),
                rows(fest, R.id.list_stock_details));
        fest.onBackPressed();
        assertEquals(mls.scm.MLS_Code_Entry_Stock_Reg.class, AppDriver.follow(fest).getClass());

        // A figure the service leaves out shows as 0, not as the row before's or a crash.
        fest = report("Stock Register", "North District", "Lakshmipur MLS Point", "FEST");
        // Palmolein Oil's received figure is left out and shows 0.000, so it closes at 5 + 0 + 0 -
        // 2 = 3.
        assertEquals(Arrays.asList("1 | Sugar | Kgs | 0.000 | 40.000 | 0.000 | 30.000 | 10.000 | 0.000",
                "2 | Palmolein Oil | Ltr | 5.000 | 0.000 | 0.000 | 2.000 | 3.000 | 0.000"),
                rows(fest, R.id.list_stock_details));

        Activity fb = report("Stock Register", "North District", "Rampur MLS Point", "FB");
        assertEquals(mls.scm.Food_Basket_Stock_MLS.class, fb.getClass());
        assertEquals("1 | Red Gram Dal | Kgs | 20.000 | 100.000 | 0.000 | 90.000 | 30.000 | 0.000",
                rows(fb, R.id.list_stock_details).get(0));
        fb.onBackPressed();
        assertEquals(mls.scm.MLS_Code_Entry_Stock_Reg.class, AppDriver.follow(fb).getClass());
        fb = report("Stock Register", "North District", "Lakshmipur MLS Point", "FB");
        // Palmolein Oil issues 0 here, so it closes at 4 + 20 + 0 - 0 = 24.
        assertEquals(Arrays.asList("1 | Red Gram Dal | Kgs | 10.000 | 60.000 | 0.000 | 50.000 | 20.000 | 0.000",
                "2 | Palmolein Oil | Ltr | 4.000 | 20.000 | 0.000 | 0.000 | 24.000 | 0.000"),
                rows(fb, R.id.list_stock_details));
    }

    @Test
    public void mdmListsTheShopsAndTheirTotals() throws Exception {
        Activity mdm = report("MDM", "North District", "Rampur MLS Point", "Rice");
        // The totals are the column sums: 120.50 + 80.00 = 200.50 allotted and 118.00 + 80.00 =
        // 198.00 dispatched.
        assertShows(mdm, "North District", "Rice", "Rampur MLS Point", "200.50", "198.00");
        assertEquals(Arrays.asList("1 | 0100101 | 120.50 | 118.00 | 120.50 | Kgs", "2 | 0100102 | 80.00 | 80.00 | 80.00 | Kgs"),
                rows(mdm, R.id.list_sales_mls));
        mdm.onBackPressed();
        // Back from MDM lands on its own entry screen, MLS_Point_Code_MDM.
        assertEquals(mls.scm.MLS_Point_Code_MDM.class, AppDriver.follow(mdm).getClass());

        // A left-out dispatch shows as 0; 0.70 + 0.10 totals 0.80.
        mdm = report("MDM", "North District", "Lakshmipur MLS Point", "Red Gram Dal");
        assertEquals(Arrays.asList("1 | 0100201 | 0.70 | 0.70 | 0.70 | Kgs", "2 | 0100202 | 0.10 | 0.00 | 0.10 | Kgs"),
                rows(mdm, R.id.list_sales_mls));
        // As doubles, 0.70 + 0.10 comes out just below 0.8, so the expected "0.80" also checks
        // rounding to two places.
        assertEquals(Arrays.asList("0.80", "0.70", "0.80"), Arrays.asList(text(mdm, R.id.text_final_allot_qty),
                text(mdm, R.id.text_final_disp_qty), text(mdm, R.id.text_final_ro_qty)));
    }

    @Test
    public void icdsListsTheShops() throws Exception {
        Activity icds = report("ICDS", "North District", "Rampur MLS Point", "Palmolein Oil");
        assertEquals(mls.scm.ICDS_Details_MLS.class, icds.getClass());
        assertShows(icds, "Palmolein Oil", "15.00");
        assertEquals(Arrays.asList("1 | 0100102 | 15.00 | 15.00 | 15.00 | Ltr"), rows(icds, R.id.list_sales_mls));

        // A left-out RO quantity shows as 0; 10.10 + 20.20 totals 30.30.
        icds = report("ICDS", "North District", "Lakshmipur MLS Point", "Palmolein Oil");
        assertEquals(Arrays.asList("1 | 0100201 | 10.10 | 10.10 | 10.10 | Ltr", "2 | 0100202 | 20.20 | 20.20 | 0.00 | Ltr"),
                rows(icds, R.id.list_sales_mls));
        // As doubles, 10.10 + 20.20 falls just short of 30.3, so "30.30" depends on rounding to
        // two places. The RO total is 10.10 because the second shop's RO quantity shows as 0.
        assertEquals(Arrays.asList("30.30", "30.30", "10.10"), Arrays.asList(text(icds, R.id.text_final_allot_qty),
                text(icds, R.id.text_final_disp_qty), text(icds, R.id.text_final_ro_qty)));
    }

    @Test
    public void welfareHostelsListsTheHostelsAndTheirTotal() throws Exception {
        Activity hostels = report("Welfare Hostels", "North District", "Rampur MLS Point", "Rice");
        // The total is 450.50 + 320.00 = 770.50 over the two hostel rows.
        assertShows(hostels, "Rampur MLS Point", "770.50");
        assertEquals(Arrays.asList("1 | H0101 | Govt. BC Boys Hostel Rampur | BC Welfare | Active | 450.50",
                "2 | H0102 | SC Girls Hostel Rampur | SC Welfare | Active | 320.00"), rows(hostels, R.id.list_hostels_mls));
    }

    @Test
    public void salesListsAmountAndQuantity() throws Exception {
        Activity sales = report("Sales", "North District", "Rampur MLS Point", null);
        assertShows(sales, "MLS Sales", "North District", "Rampur MLS Point");
        assertEquals(Arrays.asList("1 | Rice | 2650.250 | 2650.250 | Kgs", "2 | Sugar | 2430.000 | 180.000 | Kgs",
                "3 | Kerosene | 26250.000 | 1750.000 | Ltr"), rows(sales, R.id.list_sales_mls));
        sales.onBackPressed();
        // Sales, Profile and Pending Truck Chits all go back to the shared MLS_Point_Code_Entry
        // screen.
        assertEquals(mls.scm.MLS_Point_Code_Entry.class, AppDriver.follow(sales).getClass());
    }

    @Test
    public void ngoDistributionListsTheNgos() throws Exception {
        Activity ngo = report("NGO Distribution", "North District", "Lakshmipur MLS Point", null);
        assertEquals(Arrays.asList("1 | Grameena Seva Samithi | 300.00 | 275.50 | 300.00"), rows(ngo, R.id.list_ngo_data_mls));
    }

    @Test
    public void offtakeListsEachScheme() throws Exception {
        Activity offtake = report("Offtake", "South District", "Kothapalli MLS Point", null);
        assertShows(offtake, "MLS Offtake", "Kothapalli MLS Point");
        assertEquals(Arrays.asList("1 | Rice | Kgs | 20.00 | 40.00 | 90.00 | 1850.00"), rows(offtake, R.id.list_sales_mls));
    }

    @Test
    public void profileShowsTheMlsPoint() throws Exception {
        Activity profile = report("MLS Profile", "North District", "Rampur MLS Point", null);
        assertEquals(mls.scm.Profile_MLS.class, profile.getClass());
        assertShows(profile, "MLS Profile", "0101", "K. Ramesh", "Rampur", "Rampur Mandal Office", "Active", "125000.50");
        // The pending truck chit count of 2 matches the two rows the Pending Truck Chits report
        // lists for the same MLS point.
        assertEquals("2", ((android.widget.TextView) profile.findViewById(R.id.text_pend_truckchits)).getText().toString());
        profile.onBackPressed();
        assertEquals(mls.scm.MLS_Point_Code_Entry.class, AppDriver.follow(profile).getClass());
    }

    @Test
    public void supplierAndInternalReceiptsListTheirOwnRows() throws Exception {
        Activity supplier = report("Supplier Receipts", "North District", "Rampur MLS Point", null);
        assertEquals(Arrays.asList("1 | Rice | 3000.00 | Kgs", "2 | Sugar | 200.00 | Kgs"), rows(supplier, R.id.list_supp_rec_mls));
        // Each report is finished before the next tile is tapped.
        supplier.finish();
        Activity internal = report("Internal Receipts", "North District", "Rampur MLS Point", null);
        assertEquals(Arrays.asList("1 | Rice | 150.00 | Kgs", "2 | Red Gram Dal | 20.00 | Kgs"), rows(internal, R.id.list_supp_rec_mls));
        internal.finish();

        // A first row without its quantity shows 0, not a crash.
        supplier = report("Supplier Receipts", "East District", "Mallapur MLS Point", null);
        // The Mallapur answer leaves out the first row's quantity, which must show as 0.00 while
        // the second row keeps its 45.50.
        assertEquals(Arrays.asList("1 | Rice | 0.00 | Kgs", "2 | Sugar | 45.50 | Kgs"), rows(supplier, R.id.list_supp_rec_mls));
        supplier.finish();
        internal = report("Internal Receipts", "East District", "Mallapur MLS Point", null);
        assertEquals(Arrays.asList("1 | Red Gram Dal | 0.00 | Kgs", "2 | Rice | 12.00 | Kgs"), rows(internal, R.id.list_supp_rec_mls));
    }

    @Test
    public void inchargeShopsAndPendingTruckChitsListTheirPairs() throws Exception {
        Activity incharge = report("Incharge Shops", "North District", "Lakshmipur MLS Point", null);
        assertEquals(Arrays.asList("1 | 0100201 | 0100202", "2 | 0100202 | 0100201"), rows(incharge, R.id.list_inch_shops));
        incharge.finish();
        Activity pending = report("Pending Truck Chits", "North District", "Rampur MLS Point", null);
        assertEquals(mls.scm.PendingTruckChits_MLS.class, pending.getClass());
        assertShows(pending, "MLS Pending Truck Chits");
        assertEquals(Arrays.asList("1 | TC26120002 | 0100102", "2 | TC26120003 | 0100101"), rows(pending, R.id.list_inch_shops));
        pending.onBackPressed();
        assertEquals(mls.scm.MLS_Point_Code_Entry.class, AppDriver.follow(pending).getClass());
    }

    @Test
    public void anMlsPointWithNoRowsShowsTheServersMessage() throws Exception {
        Activity sales = report("Sales", "South District", "Gudur MLS Point", null);
        assertEquals("No Data Found", AppDriver.dialogMessage());
        // OK on an empty Sales answer returns to the entry screen, while OK on an empty Stock
        // Register answer goes to the tab screen.
        assertEquals(mls.scm.MLS_Point_Code_Entry.class, AppDriver.answer(sales, "OK").getClass());
        Activity stock = report("Stock Register", "South District", "Gudur MLS Point", "FEST");
        assertEquals("No Data Found", AppDriver.dialogMessage());
        assertEquals(MainTabActivity.class, AppDriver.answer(stock, "OK").getClass());
    }

    @Test
    public void aFailedLoadLeavesNoDialogOnBackNorOnAClosedScreen() throws Exception {
        // Each pair holds a tile and its extra pick. A null extra marks a tile whose entry has
        // neither a commodity nor a stock type spinner.
        String[][] reports = {{"Stock Register", "FEST"}, {"MDM", "Rice"}, {"ICDS", "Rice"}, {"Welfare Hostels", "Rice"},
                {"Sales", null}, {"NGO Distribution", null}, {"Offtake", null}, {"Supplier Receipts", null},
                {"Internal Receipts", null}, {"Incharge Shops", null}};
        for (String[] tile : reports) {
            // Back on the network error leaves no "Please Wait" over the screen.
            Activity entry = entry(tile[0], "North District", "Rampur MLS Point", tile[1]);
            // The network goes down only after the entry screen is set up, so just the report's
            // load fails.
            AppDriver.networkDown();
            Activity report = AppDriver.click(entry, R.id.btn_submit);
            // The tile name is the assertion message, so a failure names the report that broke.
            assertEquals(tile[0], "Network Error. Please try later.", AppDriver.dialogMessage());
            AppDriver.backOnDialog();
            assertEquals(tile[0], Arrays.asList(), AppDriver.showingDialogs(report));
            // Answers are served again so the next entry screen can be set up.
            AppDriver.serve();
            report.finish();

            // The screen is closed (OK on "no connection", or a rotation) before the answer comes:
            // the answer shows nothing on it.
            entry = entry(tile[0], "North District", "Rampur MLS Point", tile[1]);
            // The answer is held while the network goes down and the report is destroyed. After
            // release, the failure reaches a closed screen and must show nothing on it.
            AppDriver.hold();
            report = AppDriver.click(entry, R.id.btn_submit);
            AppDriver.networkDown();
            AppDriver.destroy(report);
            AppDriver.release();
            assertEquals(tile[0], Arrays.asList(), AppDriver.showingDialogs(report));
            AppDriver.serve();
        }
    }

    @Test
    public void aDecimalCommaLocaleShowsTheFiguresAndTheirTotals() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY uses a decimal comma. The default locale is JVM-wide, so the finally
        // block restores it for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity icds = report("ICDS", "North District", "Rampur MLS Point", "Palmolein Oil");
            assertEquals(Arrays.asList("1 | 0100102 | 15,00 | 15,00 | 15,00 | Ltr"), rows(icds, R.id.list_sales_mls));
            assertEquals("15,00", text(icds, R.id.text_final_allot_qty));
            Activity mdm = report("MDM", "North District", "Rampur MLS Point", "Rice");
            // The MDM total is expected to keep a decimal point under this locale, while the ICDS
            // and hostel figures use commas.
            assertEquals("200.50", text(mdm, R.id.text_final_allot_qty));
            Activity hostels = report("Welfare Hostels", "North District", "Rampur MLS Point", "Rice");
            assertEquals("770,50", text(hostels, R.id.text_alloted_qty_wh));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void homeMenuOpensTheTabs() throws Exception {
        Activity offtake = report("Offtake", "North District", "Rampur MLS Point", null);
        // Clicks the action_home menu item directly through the shadow, without opening the
        // overflow menu.
        org.robolectric.Shadows.shadowOf(offtake).clickMenuItem(R.id.action_home);
        assertEquals(MainTabActivity.class, AppDriver.follow(offtake).getClass());
    }
}
