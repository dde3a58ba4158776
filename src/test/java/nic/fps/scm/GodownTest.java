/*
 * Checks the Godown tab's reports and the wagon stock form behind the godown login. Each report is
 * reached by tapping the Godown tab and a tile, then picking a district, a godown and, for the
 * stock register, a stock type. AppDriver.rows joins each report row's fields with " | ". Network
 * failures are switched on with AppDriver.networkDown and off with AppDriver.serve. AppDriver.hold
 * and release let a screen be destroyed before a pending answer arrives, after which that screen
 * must show no dialogs.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

/** The Godown tab's tiles, from the tile through the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class GodownTest {

    /**
     * Tab screen from setUp; the wagon case replaces it with a fresh start.
     */
    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    /** Taps the Godown tile, picks district and godown (and stock type), submits. */
    private Activity report(String tile, String district, String godown, String stockType) throws Exception {
        // The Godown tab must be showing before its tile is tapped by text.
        AppDriver.tap(tabs, "Godown");
        Activity entry = AppDriver.tap(tabs, tile);
        AppDriver.pick(entry, R.id.spin_dist_name, district);
        AppDriver.pick(entry, R.id.spin_godown, godown);
        // Only the stock register has a stock-type picker, so the other tiles pass null.
        if (stockType != null) {
            AppDriver.pick(entry, R.id.spin_stock_type, stockType);
        }
        // Returns the activity the submit leaves in front.
        return AppDriver.click(entry, R.id.btn_submit);
    }

    private static void assertShows(Activity screen, String... texts) {
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void stockRegisterListsEachCommodity() throws Exception {
        Activity stock = report("Stock Register", "North District", "Rampur Buffer Godown", "PDS");
        // For the rows below, Rice is 5000 + 12000 + 500 - 11000 = 6500 and Sugar is 300 + 800 + 0
        // - 750 = 350.
        assertShows(stock, "Stock Details", "North District", "Rampur Buffer Godown");
        // Closing balance: opening + received + moved in - issued.
        assertEquals(Arrays.asList("1 | Rice | Kgs | 5000.000 | 12000.000 | 500.000 | 11000.000 | 6500.000",
                "2 | Sugar | Kgs | 300.000 | 800.000 | 0.000 | 750.000 | 350.000"), AppDriver.rows(stock, R.id.list_stock_details));
        // Home, then Back and Yes on the tabs, clears the stored mode: the entry that Back on the
        // report opens still opens the stock register.
        stock.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        // Home brings the tab screen to the front.
        Activity home = AppDriver.follow(stock);
        home.onBackPressed();
        // Yes on the tab screen's exit question closes it.
        AppDriver.answer(home, "Yes");
        stock.onBackPressed();
        // Back from the report left behind reopens its stock entry.
        Activity entry = AppDriver.follow(stock);
        assertEquals(godown.nic.Godown_Entry_Stock.class, entry.getClass());
        AppDriver.pick(entry, R.id.spin_dist_name, "North District");
        AppDriver.pick(entry, R.id.spin_godown, "Rampur Buffer Godown");
        AppDriver.pick(entry, R.id.spin_stock_type, "PDS");
        assertEquals(godown.nic.StockRegister_Godown.class, AppDriver.click(entry, R.id.btn_submit).getClass());

        // A figure the service leaves out shows as 0, not as the row before's or a timeout.
        Activity festival = report("Stock Register", "North District", "Lakshmipur Godown", "FEST");
        // Sugar is 0 + 200 + 0 - 150 = 50 and Palmolein Oil is 10 + 0 + 0 - 5 = 5, with the
        // missing figures counted as zero.
        assertEquals(Arrays.asList("1 | Sugar | Kgs | 0.000 | 200.000 | 0.000 | 150.000 | 50.000",
                "2 | Palmolein Oil | Ltr | 10.000 | 0.000 | 0.000 | 5.000 | 5.000"), AppDriver.rows(festival, R.id.list_stock_details));
    }

    @Test
    public void entryScreensShowANetworkErrorAndReturnToTheTabs() throws Exception {
        // Each tile fails first on its district load, then on the godown load after a district is
        // picked.
        for (String tile : new String[] {"Stock Register", "Receipts", "Login"}) {
            AppDriver.tap(tabs, "Godown");
            // Taken down before the tile tap, so the district list fails as the entry opens.
            AppDriver.networkDown();
            Activity entry = AppDriver.tap(tabs, tile);
            assertEquals(tile, "Network Error. Please try later.", AppDriver.dialogMessage());
            // OK finishes the entry and leaves the tab screen in front.
            assertEquals(MainTabActivity.class, AppDriver.answer(entry, "OK").getClass());
            assertTrue(entry.isFinishing());

            // The districts came; the godowns of the district picked do not.
            AppDriver.serve();
            entry = AppDriver.tap(tabs, tile);
            AppDriver.networkDown();
            AppDriver.pick(entry, R.id.spin_dist_name, "North District");
            assertEquals(tile, "Network Error. Please try later.", AppDriver.dialogMessage());
            assertEquals(MainTabActivity.class, AppDriver.answer(entry, "OK").getClass());
            // Restored before the next tile, because the down state lasts until serve is called.
            AppDriver.serve();
        }

        // Turned while the districts load and fail: the old screen shows nothing.
        AppDriver.networkDown();
        AppDriver.hold();
        // With hold, the failing district load stays pending until release, which comes after the
        // screen is destroyed.
        Activity turned = AppDriver.tap(tabs, "Receipts");
        AppDriver.destroy(turned);
        AppDriver.release();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(turned));
    }

    @Test
    public void offtakeListsTheGodownsOfftakeOrTheServersMessage() throws Exception {
        // Offtake takes no stock type.
        Activity offtake = report("Offtake", "North District", "Rampur Buffer Godown", null);
        assertEquals(godown.nic.Offtake_Godown.class, offtake.getClass());
        assertShows(offtake, "Godown Offtake", "Rampur Buffer Godown");
        assertEquals(Arrays.asList("1 | Rice | Kgs | 11000.00 | 10850.00", "2 | Red Gram Dal | Kgs | 550.00 | 540.00"),
                AppDriver.rows(offtake, R.id.list_sales_mls));
        offtake.finish();

        Activity none = report("Offtake", "South District", "Gudur Godown", null);
        assertEquals("No Data Found", AppDriver.dialogMessage());
        // With no data, OK returns to the godown entry rather than the tabs.
        assertEquals(godown.nic.Godown_Entry.class, AppDriver.answer(none, "OK").getClass());

        // Back on the message leaves no "Please Wait" over the screen.
        none = report("Offtake", "South District", "Gudur Godown", null);
        AppDriver.backOnDialog();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(none));
    }

    @Test
    public void receiptsListTheGodownsReceipts() throws Exception {
        Activity receipts = report("Receipts", "North District", "Lakshmipur Godown", null);
        assertShows(receipts, "Godown Receipts", "Lakshmipur Godown");
        assertEquals(Arrays.asList("1 | Rice | Kgs | 6000.00 | 6500.00"), AppDriver.rows(receipts, R.id.list_sales_mls));
        receipts.onBackPressed();
        // Back from the receipts returns to the godown entry.
        assertEquals(godown.nic.Godown_Entry.class, AppDriver.follow(receipts).getClass());
    }

    @Test
    public void wagonStockMovementIsPostedAndSeenInTheReceipts() throws Exception {
        AppDriver.tap(tabs, "Godown");
        Activity login = AppDriver.tap(tabs, "Login");
        AppDriver.pick(login, R.id.spin_dist_name, "East District");
        AppDriver.pick(login, R.id.spin_godown, "Mallapur Godown");
        AppDriver.type(login, R.id.ed_password, "malla@123");
        // The matching password opens the wagon form.
        Activity wagon = AppDriver.click(login, R.id.btn_submit);
        AppDriver.type(wagon, R.id.ed_rr_no, "RR5501");
        AppDriver.click(wagon, R.id.btn_submit);
        // A filled RR number is not enough: the truck number is asked for next.
        assertEquals("Please Enter Truck No", AppDriver.dialogMessage());
        AppDriver.type(wagon, R.id.ed_tr_no, "AP09TX1111");
        AppDriver.type(wagon, R.id.ed_no_of_bags, "400");
        AppDriver.type(wagon, R.id.ed_gross_weight, "205.5");
        AppDriver.type(wagon, R.id.ed_net_weight, "200.0");
        AppDriver.click(wagon, R.id.btn_submit);
        assertEquals("Posted Successfully", AppDriver.dialogMessage());
        // Ok on the success message opens a fresh wagon form.
        Activity again = AppDriver.answer(wagon, "Ok");
        assertEquals(godown.nic.Wagon_Stock_Details.class, again.getClass());

        // The screen is rotated before the answer comes: the post lands, the old screen shows nothing.
        AppDriver.type(again, R.id.ed_rr_no, "RR5502");
        AppDriver.type(again, R.id.ed_tr_no, "AP09TX2222");
        AppDriver.type(again, R.id.ed_no_of_bags, "100");
        AppDriver.type(again, R.id.ed_gross_weight, "51.0");
        AppDriver.type(again, R.id.ed_net_weight, "50.0");
        // Held before the click, so the post stays pending while the form is destroyed.
        AppDriver.hold();
        AppDriver.click(again, R.id.btn_submit);
        // Release then delivers the post's answer to a destroyed screen.
        AppDriver.destroy(again);
        AppDriver.release();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(again));
        again.onBackPressed();
        // Back from the wagon form returns to the godown login.
        assertEquals(godown.nic.LoginActivity.class, AppDriver.follow(again).getClass());

        // A fresh start gives a new tab screen for the receipts check.
        tabs = AppDriver.start();
        Activity receipts = report("Receipts", "East District", "Mallapur Godown", null);
        // Both posts appear as receipts, including the one whose screen was destroyed, each with
        // its typed net weight in quintals.
        assertEquals(Arrays.asList("1 | Wagon RR RR5501 | Qtl | 200.00 | 0.00", "2 | Wagon RR RR5502 | Qtl | 50.00 | 0.00"),
                AppDriver.rows(receipts, R.id.list_sales_mls));
    }
}
