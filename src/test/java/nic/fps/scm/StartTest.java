/*
 * Robolectric tests that launch the app and check its start screen. They cover the tabbed main
 * activity and each tab's tile grid, and the splash screen starting the tabs only once after being
 * recreated. They also cover the quit and exit dialogs from the options menu and the back button.
 * Each tile must store its mode under "checkstring" in the default shared preferences and open the
 * expected activity class. setUp runs before every test, so each test begins with a freshly
 * started tabs activity.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

/** The app opens on its three tabs, each tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The activity returned by AppDriver.start() in setUp; every tab and tile tap goes through it.
     */
    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    @Test
    public void opensOnThreeTabsWithTheirTileGrids() throws Exception {
        assertEquals(MainTabActivity.class, tabs.getClass());
        List<String> texts = AppDriver.texts(tabs);
        // The whole text list is the failure message, so a missing tab title shows what was found
        // instead.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("MLS Point", "FP Shop", "Godown")));
        // The first tab, MLS Point, is shown on start; its 13 tiles end with "MLS Locations" at
        // index 12.
        assertEquals(13, grid().size());
        assertEquals("MLS Locations", grid().get(12));
        AppDriver.tap(tabs, "FP Shop");
        // grid() re-reads the first adapter view after the tap, so it now sees the FP Shop tab's 8
        // tiles, the last at index 7.
        assertEquals(8, grid().size());
        assertEquals("FPS Location", grid().get(7));
        AppDriver.tap(tabs, "Godown");
        assertEquals(Arrays.asList("Stock Register", "Offtake", "Receipts", "Login"), grid());
    }

    @Test
    public void aSplashRotatedDuringItsDelayOpensTheTabsOnce() throws Exception {
        // The package's launch intent, so the activity opened is the one the launcher would start.
        Intent launch = tabs.getPackageManager().getLaunchIntentForPackage(tabs.getPackageName());
        // The first instance is destroyed before its delay ends, as a rotation would do, and a
        // second one is opened in its place.
        AppDriver.destroy(AppDriver.open(launch));
        AppDriver.open(launch);
        // Waits 5000 ms of wall-clock time before checking which activities were started.
        Thread.sleep(5000);
        // getNextStartedActivity takes the next started intent off the queue, so the first must be
        // the tabs activity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(tabs.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // No second intent is queued, so the destroyed instance did not start the tabs as well.
        assertNull(shadowOf(tabs.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menuReopensAndQuitsAndBackAsksToExit() throws Exception {
        // The options menu must already be inflated with the mybutton item.
        assertTrue(shadowOf(tabs).getOptionsMenu().findItem(R.id.mybutton) != null);
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        assertEquals("Are you sure to quit from this APP?", AppDriver.dialogMessage());
        // action_settings finishes this activity, and follow must land on a new MainTabActivity,
        // so the menu reopens the tabs.
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertTrue(tabs.isFinishing());
        assertEquals(MainTabActivity.class, AppDriver.follow(tabs).getClass());

        // A new instance, because tabs is already finishing.
        Activity again = AppDriver.start();
        again.onBackPressed();
        assertEquals("Are you sure, you want to exit?", AppDriver.dialogMessage());
        AppDriver.answer(again, "Yes");
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachTileStoresItsModeAndOpensItsScreen() throws Exception {
        // Each row holds the tab title, the tile text, the expected "checkstring" value (null for
        // the two map tiles, which store none) and the expected activity class name.
        String[][] tiles = {
                {"MLS Point", "Stock Register", "stockregister", "mls.scm.MLS_Code_Entry_Stock_Reg"},
                {"MLS Point", "MDM", "mdm", "mls.scm.MLS_Point_Code_MDM"},
                {"MLS Point", "ICDS", "icds", "mls.scm.MLS_Point_Code_ICDS"},
                {"MLS Point", "Welfare Hostels", "welfarehostels", "mls.scm.MLS_Point_Code_Hostels"},
                {"MLS Point", "Sales", "salesmls", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "NGO Distribution", "ngodistribution", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "Offtake", "offtake", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "MLS Profile", "profilemls", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "Supplier Receipts", "supplierreceipts", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "Internal Receipts", "internalreceipts", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "Incharge Shops", "inchargeshops", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "Pending Truck Chits", "pendingtruckchits", "mls.scm.MLS_Point_Code_Entry"},
                {"MLS Point", "MLS Locations", null, "mls.scm.MLS_MapsActivity"},
                {"FP Shop", "Stock Register", "stockregister", "nic.fps.scm.FPS_Shop_Code_Entry_Stock"},
                {"FP Shop", "ICDS", "icds", "nic.fps.scm.FPS_Shop_Code_Entry"},
                {"FP Shop", "MDM", "mdm", "nic.fps.scm.FPS_Shop_Code_Entry"},
                {"FP Shop", "Shop Profile", "shopprofile", "nic.fps.scm.FPS_Shop_Code_Entry"},
                {"FP Shop", "Sales", "sales", "nic.fps.scm.FPS_Shop_Code_Entry"},
                {"FP Shop", "RO Status", "rostatus", "nic.fps.scm.ROStatus"},
                {"FP Shop", "Payment History", "paymenthistory", "nic.fps.scm.FPS_Shop_Code_Entry"},
                {"FP Shop", "FPS Location", null, "nic.fps.scm.MapsActivity"},
                {"Godown", "Stock Register", "stockregister", "godown.nic.Godown_Entry_Stock"},
                {"Godown", "Offtake", "offtake", "godown.nic.Godown_Entry"},
                {"Godown", "Receipts", "receipts", "godown.nic.Godown_Entry"},
                {"Godown", "Login", "login", "godown.nic.LoginActivity"},
        };
        for (String[] tile : tiles) {
            // Clearing first keeps a value left by the previous tile from passing the check, and
            // lets a null expectation mean nothing was stored.
            PreferenceManager.getDefaultSharedPreferences(tabs).edit().clear().commit();
            // The tab is tapped before the tile because tile texts such as "Stock Register" appear
            // on more than one tab.
            AppDriver.tap(tabs, tile[0]);
            Activity screen = AppDriver.tap(tabs, tile[1]);
            // The tile text is the assertion message, so a failure names the row.
            assertEquals(tile[1], tile[3], screen.getClass().getName());
            assertEquals(tile[1], tile[2], PreferenceManager.getDefaultSharedPreferences(tabs).getString("checkstring", null));
            // Finishing the opened screen returns control to the tabs for the next row.
            screen.finish();
        }
    }

    /**
     * The rows of the first adapter view under the tabs' root, read again on each call, so the
     * result follows the tab currently shown.
     */
    private List<String> grid() {
        return AppDriver.rows(AppDriver.adapterViews(AppDriver.root(tabs)).get(0));
    }
}
