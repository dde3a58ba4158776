/*
 * Checks the FP Shop reports, from the tile through shop-number entry to each report's header
 * texts and list rows. It also checks the FPS Status screens, which are reached from the dashboard
 * opened by an MDM report with no rows. AppDriver.rows gives each list item as one string with its
 * fields joined by " | ", so the expected strings fix both the service's figures and each screen's
 * number formatting. Failures come from AppDriver.networkDown. With AppDriver.hold as well, a
 * screen can be destroyed before AppDriver.release lets the pending answer arrive. AppDriver.serve
 * restores the service for the next case.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The FP Shop tab's reports and the FPS Status screens. */
@RunWith(RobolectricTestRunner.class)
public class FpShopTest {

    /**
     * Tab screen from setUp; shop and the failing cases start from it.
     */
    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    /** Taps the FP Shop tile and checks this shop on its entry screen. */
    private Activity shop(String tile, String shop) throws Exception {
        // The FP Shop tab must be showing before its tile can be tapped by text.
        AppDriver.tap(tabs, "FP Shop");
        Activity entry = AppDriver.tap(tabs, tile);
        AppDriver.type(entry, R.id.shop, shop);
        // Returns the activity the submit leaves in front: the report, or the entry itself when
        // the number is refused.
        return AppDriver.click(entry, R.id.submit);
    }

    private static void assertShows(Activity screen, String... texts) {
        // containsAll ignores order and extra texts; on failure the message lists every text the
        // screen shows.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).containsAll(Arrays.asList(texts)));
    }

    private static String thisMonth() {
        // Calendar.MONTH counts from zero and getMonthName is given one more, so in December it is
        // called with 12.
        return new util.AppUtils().getMonthName(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /** The FPS Status dashboard, reached as the app reaches it: an MDM report with no rows. */
    private Activity dashboard() throws Exception {
        // This shop has no MDM rows, so the report shows "No Data Found", and OK on that message
        // leads to the dashboard.
        Activity mdm = shop("MDM", "0100202");
        assertEquals("No Data Found", AppDriver.dialogMessage());
        Activity dashboard = AppDriver.answer(mdm, "OK");
        assertEquals(DashboardActivity.class, dashboard.getClass());
        return dashboard;
    }

    /** Checks the shop on its entry screen, then opens the report with the service down (its load held when asked). */
    private static Activity failing(Activity entry, String shop, boolean held) throws Exception {
        AppDriver.type(entry, R.id.shop, shop);
        // Clicked directly rather than through AppDriver.click so the report is not yet followed;
        // idle lets the entry's own check finish while the service is still up, and only the
        // report's load then fails.
        entry.findViewById(R.id.submit).performClick();
        AppDriver.idle();
        AppDriver.networkDown();
        if (held) {
            // With hold, the report's load stays pending until AppDriver.release, so a caller can
            // destroy the report first.
            AppDriver.hold();
        }
        return AppDriver.follow(entry);
    }

    @Test
    public void shopProfileShowsTheDealerAndCounts() throws Exception {
        Activity profile = shop("Shop Profile", "0100101");
        assertShows(profile, "Shop Profile", "0100101", "P. Venkat Rao", "Rampur", "Rampur Mandal Office", "Active", "412", "15250.75");
        // Read from its own view, since a bare "1" among all texts could match other fields.
        assertEquals("1", ((TextView) profile.findViewById(R.id.text_pend_truckchits)).getText().toString());
        profile.onBackPressed();
        // Back from the profile returns to the shop-number entry.
        assertEquals(FPS_Shop_Code_Entry.class, AppDriver.follow(profile).getClass());
    }

    @Test
    public void salesListsThisMonthsSales() throws Exception {
        Activity sales = shop("Sales", "0100101");
        // The header shows the shop number and the current month's name.
        assertShows(sales, "0100101", thisMonth());
        assertEquals(Arrays.asList("1 | Rice | 2400.000 | 2400.000 | Kgs | NFSA", "2 | Sugar | 1289.250 | 95.500 | Kgs | State",
                "3 | Kerosene | 4500.000 | 300.000 | Ltr | State"), AppDriver.rows(sales, R.id.list_sales_mls));

        // A figure the service leaves out shows as 0, not as a time-out or the row before's.
        sales = shop("Sales", "0100102");
        assertEquals(Arrays.asList("1 | Sugar | 0.000 | 40.000 | Kgs | State", "2 | Rice | 1700.000 | 1700.000 | Kgs | NFSA",
                "3 | Kerosene | 0.000 | 100.000 | Ltr | State"), AppDriver.rows(sales, R.id.list_sales_mls));
    }

    @Test
    public void paymentHistoryListsPaymentsWithTheirDates() throws Exception {
        Activity payments = shop("Payment History", "0100101");
        // Rows keep the service's order, and a Pending payment is listed the same way as the
        // successful ones.
        assertEquals(Arrays.asList("1 | 24500.00 | Success | 05-10-2026", "2 | 25120.50 | Success | 04-11-2026",
                "3 | 12000.00 | Pending | 03-12-2026"), AppDriver.rows(payments, R.id.list_pay_his));
    }

    @Test
    public void mdmListsTheSchools() throws Exception {
        Activity mdm = shop("MDM", "0100101");
        // A shop with schools opens MDMActivity, unlike dashboard(), where a shop with none leads
        // to the dashboard.
        assertEquals(MDMActivity.class, mdm.getClass());
        assertEquals(Arrays.asList("1 | SCH2301 | 120 | 360.50 | 350.00", "2 | SCH2302 | 85 | 255.00 | 255.00"),
                AppDriver.rows(mdm, R.id.list_mdm_fps));
    }

    @Test
    public void icdsListsTheCentres() throws Exception {
        Activity icds = shop("ICDS", "0100102");
        assertEquals(ICDSActivity.class, icds.getClass());
        assertShows(icds, "FPS ICDS Details", "0100102");
        // The ICDS screen reuses the list_mdm_fps list id.
        assertEquals(Arrays.asList("1 | AWC1201 | 28 | 56.00 | 56.00"), AppDriver.rows(icds, R.id.list_mdm_fps));
    }

    @Test
    public void stockRegisterShowsTheChosenMonth() throws Exception {
        AppDriver.tap(tabs, "FP Shop");
        Activity entry = AppDriver.tap(tabs, "Stock Register");
        AppDriver.type(entry, R.id.shop, "0100101");
        // Only the month is picked, so the year stays at the spinner's default.
        AppDriver.pick(entry, R.id.spin_month, thisMonth());
        Activity stock = AppDriver.click(entry, R.id.submit);
        assertShows(stock, "North District", "Rampur Mandal Office", "0100101", "Active", thisMonth());
        // Closing balance: opening + received - issued.
        assertEquals(Arrays.asList("1 | Rice | 220.0 | 2400.0 | 2400.0 | 2400.0 | 220.0", "2 | Sugar | 2.0 | 95.5 | 95.5 | 95.5 | 2.0",
                "3 | Kerosene | 20.0 | 300.0 | 300.0 | 300.0 | 20.0"), AppDriver.rows(stock, R.id.list_stock_details));
        // Back from the register reopens the stock entry with its pickers still usable.
        stock.onBackPressed();
        entry = AppDriver.follow(stock);
        assertEquals(FPS_Shop_Code_Entry_Stock.class, entry.getClass());

        // A month the shop has no register for: the server's message.
        AppDriver.type(entry, R.id.shop, "0100102");
        // Two years back, where this shop has no register; only the message being non-empty is
        // checked, not its wording.
        AppDriver.pick(entry, R.id.spin_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2));
        stock = AppDriver.click(entry, R.id.submit);
        assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().length() > 0);
        // The list of no rows takes no room, and Back on the message leaves no "Please Wait".
        assertEquals(0, stock.findViewById(R.id.list_stock_details).getLayoutParams().height);
        // backOnDialog presses Back on the message dialog; an empty list afterwards means the
        // progress dialog is gone too.
        AppDriver.backOnDialog();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(stock));
    }

    @Test
    public void roStatusShowsPdsAndOtherTruckChits() throws Exception {
        AppDriver.tap(tabs, "FP Shop");
        Activity ro = AppDriver.tap(tabs, "RO Status");
        // Checks run in order: truck chit number first, then RO type.
        AppDriver.click(ro, R.id.btn_submit);
        assertEquals("Please Enter Truck Chit Number", AppDriver.dialogMessage());
        AppDriver.type(ro, R.id.ed_truck_chit_no, "TC26120001");
        AppDriver.click(ro, R.id.btn_submit);
        assertEquals("Please Select RO Type", AppDriver.dialogMessage());
        AppDriver.pick(ro, R.id.spin_ro_type, "PDS");
        // The PDS report shows the chit's header texts and one row per commodity with the scheme
        // first.
        Activity pds = AppDriver.click(ro, R.id.btn_submit);
        assertShows(pds, "02-12-2026", "AP09TA1234");
        assertEquals(Arrays.asList("1 | NFSA | Rice | Kgs | 2400.000 | 2400.000 | 0.000", "2 | State | Sugar | Kgs | 95.500 | 95.500 | 0.000"),
                AppDriver.rows(pds, R.id.list_truck_chit_det));
        pds.onBackPressed();
        ro = AppDriver.follow(pds);
        // Back from the chit report returns to the RO Status screen.
        assertEquals(ROStatus.class, ro.getClass());

        AppDriver.type(ro, R.id.ed_truck_chit_no, "TC26120003");
        AppDriver.pick(ro, R.id.spin_ro_type, "FEST");
        Activity fest = AppDriver.click(ro, R.id.btn_submit);
        // FEST rows have no scheme column, and figures such as 100 stay as whole numbers while the
        // Sugar row shows three decimals.
        assertEquals(Arrays.asList("1 | Sugar | Kgs | 50.000 | 50.000 | 0.000", "2 | Palmolein Oil | Ltr | 100 | 80 | 20"),
                AppDriver.rows(fest, R.id.list_truck_chit_det));

        // A chit the service does not know: Back on its message leaves no "Please Wait".
        ro = AppDriver.tap(tabs, "RO Status");
        AppDriver.type(ro, R.id.ed_truck_chit_no, "TC99999999");
        AppDriver.pick(ro, R.id.spin_ro_type, "PDS");
        Activity none = AppDriver.click(ro, R.id.btn_submit);
        assertEquals("No Data Found", AppDriver.dialogMessage());
        AppDriver.backOnDialog();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(none));
    }

    @Test
    public void cardDetailsChecksTheNumberAndShowsTheEntitlement() throws Exception {
        // Card Details is opened from the dashboard, not from the tabs.
        Activity entry = AppDriver.tap(dashboard(), "Card Details");
        AppDriver.type(entry, R.id.rcnumber, "RC01001");
        AppDriver.click(entry, R.id.submit);
        // Length is checked first, so the seven-character number is refused before any call.
        assertEquals("RC number should have 15 numbers", AppDriver.dialogMessage());
        // Lower-case letters pass the check and the card still loads.
        AppDriver.type(entry, R.id.rcnumber, "rc0100101000001");
        Activity card = AppDriver.click(entry, R.id.submit);
        assertEquals(RCDetails.class, card.getClass());
        List<String> texts = AppDriver.texts(card);
        assertTrue(texts.toString(), texts.toString().contains("Ramaiah Goud"));
        // Commodity, unit, price, total, availed, balance.
        assertEquals(Arrays.asList("Rice", "Kgs", "1.0", "35.000", "20.000", "15.000"), texts.subList(texts.indexOf("Rice"), texts.indexOf("Rice") + 6));
        // Kerosene's quantities show as whole numbers, unlike rice's three decimals.
        assertEquals(Arrays.asList("Kerosene", "Ltr", "15.0", "2", "0", "2"), texts.subList(texts.indexOf("Kerosene"), texts.indexOf("Kerosene") + 6));

        // A well-formed number whose call fails is a network error, not an invalid card.
        card.onBackPressed();
        entry = AppDriver.follow(card);
        AppDriver.type(entry, R.id.rcnumber, "RC0100101000001");
        AppDriver.networkDown();
        // The card screen still opens and shows the error itself, so click returns it.
        card = AppDriver.click(entry, R.id.submit);
        assertEquals("Network Error. Please try later.", AppDriver.dialogMessage());
        AppDriver.backOnDialog();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(card));
    }

    @Test
    public void fpsStatusScreensOpenForTheCheckedShop() throws Exception {
        Activity dashboard = dashboard();
        // Each dashboard tile asks for a shop number on its own check screen before opening its
        // report.
        Activity check = AppDriver.tap(dashboard, "My Shop");
        AppDriver.type(check, R.id.shop, "0100101");
        Activity myShop = AppDriver.click(check, R.id.submit);
        assertEquals(MyShopActivity.class, myShop.getClass());
        assertShows(myShop, "0100101", "P. Venkat Rao");

        check = AppDriver.tap(dashboard, "Stock Register");
        AppDriver.type(check, R.id.shop, "0100102");
        Activity stock = AppDriver.click(check, R.id.submit);
        assertEquals(StockReportDetails.class, stock.getClass());
        assertShows(stock, "0100102", thisMonth());
        // Only the first row is checked; its opening and closing balances are equal because the
        // issued amount matches the received one.
        assertEquals("1 | Rice | 80.0 | 1700.0 | 1700.0 | 1700.0 | 80.0", AppDriver.rows(stock, R.id.list_stock_details).get(0));

        check = AppDriver.tap(dashboard, "MLS Stock");
        AppDriver.type(check, R.id.shop, "0100101");
        Activity mls = AppDriver.click(check, R.id.submit);
        assertEquals(MlsPointActivity.class, mls.getClass());
        List<String> texts = AppDriver.texts(mls);
        // The first text names the MLS point serving the shop.
        assertTrue(texts.toString(), texts.get(0).contains("Rampur MLS Point"));
        // Quintals shown in kilograms, kerosene in whole litres.
        assertEquals(Arrays.asList("Rice", "1550.250", "Wheat", "1450.000", "Sugar", "94.000", "Kerosene", "700"),
                texts.subList(texts.indexOf("Rice"), texts.indexOf("Rice") + 8));
    }

    @Test
    public void aFailedLoadLeavesNoPleaseWaitAndAClosedScreenShowsNothing() throws Exception {
        // Each report is tried twice: a failed load dismissed with Back, then a held failing load
        // whose screen is destroyed before release.
        for (String tile : new String[] {"Shop Profile", "Sales", "Payment History"}) {
            AppDriver.tap(tabs, "FP Shop");
            Activity report = failing(AppDriver.tap(tabs, tile), "0100101", false);
            assertEquals(tile, "Network Error. Please try later.", AppDriver.dialogMessage());
            AppDriver.backOnDialog();
            // An empty list means both the error and the progress dialog are dismissed.
            assertEquals(tile, Arrays.asList(), AppDriver.showingDialogs(report));
            AppDriver.serve();

            // The screen is closed before the answer comes.
            AppDriver.tap(tabs, "FP Shop");
            report = failing(AppDriver.tap(tabs, tile), "0100101", true);
            // Destroyed before release, so the failure arrives for a finished activity and must
            // open no dialog.
            AppDriver.destroy(report);
            AppDriver.release();
            assertEquals(tile, Arrays.asList(), AppDriver.showingDialogs(report));
            AppDriver.serve();
        }

        Activity dashboard = dashboard();
        Activity mls = failing(AppDriver.tap(dashboard, "MLS Stock"), "0100101", false);
        // MLS Stock reports the failure with its own time-out message instead of the network
        // message.
        assertEquals("Request timed out.Please try again.", AppDriver.dialogMessage());
        AppDriver.backOnDialog();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(mls));
        AppDriver.serve();
        mls = failing(AppDriver.tap(dashboard, "MLS Stock"), "0100101", true);
        AppDriver.destroy(mls);
        AppDriver.release();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(mls));
    }

    @Test
    public void helpdeskCallsAfterThePermission() throws Exception {
        Activity dashboard = dashboard();
        // Helpdesk first requests the call permission; no call starts until the result arrives.
        AppDriver.tap(dashboard, "Helpdesk");
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions));
        // A denied result starts no activity.
        dashboard.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Granted both on the application's shadow and in the result handed to the dashboard
        // before the call is expected.
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dashboard.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the helpdesk number as a tel: URI.
        assertEquals("tel:01112345678", call.getDataString());
    }

    @Test
    public void resetPasswordChecksTheEntriesAndChangesTheCheckedShopsPassword() throws Exception {
        Activity dashboard = dashboard();
        // Menu item 1 opens the reset screen.
        shadowOf(dashboard).clickMenuItem(1);
        Activity reset = AppDriver.follow(dashboard);
        assertEquals(ResetPassword.class, reset.getClass());
        AppDriver.type(reset, R.id.oldpass, "fps@202");
        AppDriver.type(reset, R.id.newpass, "short");
        AppDriver.type(reset, R.id.confirm, "short");
        AppDriver.click(reset, R.id.submit);
        // New-password length is checked before the match, and both checks come before the old
        // password is sent.
        assertEquals("Minimum Password length is 6", AppDriver.dialogMessage());
        AppDriver.type(reset, R.id.newpass, "shop@2026");
        AppDriver.type(reset, R.id.confirm, "shop@2025");
        AppDriver.click(reset, R.id.submit);
        assertEquals("Passwords not matching", AppDriver.dialogMessage());

        AppDriver.type(reset, R.id.oldpass, "wrong@202");
        AppDriver.type(reset, R.id.confirm, "shop@2026");
        AppDriver.click(reset, R.id.submit);
        // A wrong old password comes back from the service as a toast, not a dialog.
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());

        // The shop checked on the way (0100202) is the FPS id.
        AppDriver.type(reset, R.id.oldpass, "fps@202");
        AppDriver.type(reset, R.id.newpass, "shop@2026");
        AppDriver.type(reset, R.id.confirm, "shop@2026");
        AppDriver.click(reset, R.id.submit);
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        // After the reset, the earlier password no longer works for that shop, so the change was
        // stored.
        AppDriver.type(reset, R.id.oldpass, "fps@202");
        AppDriver.type(reset, R.id.newpass, "again@2026");
        AppDriver.type(reset, R.id.confirm, "again@2026");
        AppDriver.click(reset, R.id.submit);
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
    }
}
