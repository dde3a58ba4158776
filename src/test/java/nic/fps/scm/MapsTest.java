/*
 * Drives the map screens through Robolectric: each test taps its way from the tab screen to a map,
 * grants or refuses permissions, and simulates a device location. It then reads the markers,
 * camera, info windows and dialogs the screen leaves. setUp serves the driver's answers before
 * starting the tab screen, and tabs holds that screen for the tests to tap from. The shared
 * helpers deviceAt and map both idle the driver before returning, so queued work has run by the
 * time a test asserts. The Save Location test ends by reopening FPS Location to check that the
 * saved coordinates come back as the shop's marker.
 */
package nic.fps.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** FPS Location, MLS Locations, Save Location. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The screen AppDriver.start returned. Tests tap tiles on it, and the Save Location test
     * replaces it with a newly started one.
     */
    private Activity tabs;

    /**
     * Runs before each test, so every test begins from a newly started tab screen with the driver
     * serving its answers.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    /** What the map screens ask for, and an answer granting each. */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * Parallel to PERMISSIONS, with one PERMISSION_GRANTED per entry, so passing both to
     * onRequestPermissionsResult reports every requested permission as granted. The two arrays
     * must keep the same length and order.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Grants at the application level through the shadow. This changes what permission checks
     * return but answers no pending request, so tests that grant after the screen has asked also
     * call onRequestPermissionsResult themselves.
     */
    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Pushes one reading from the given provider to the shadow LocationManager, stamped with the
     * current time. It then idles so the screen's listener, and whatever that listener starts, has
     * run before the caller asserts.
     */
    private static void deviceAt(double latitude, double longitude, String provider) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        AppDriver.idle();
    }

    /**
     * getMapAsync hands the map over in a callback, so a one-element array carries it out of the
     * lambda. Idling lets the callback run; if it never ran, the result is null.
     */
    private static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppDriver.idle();
        return map[0];
    }

    /** The markers as "title | snippet | latitude,longitude". */
    private static java.util.List<String> markers(GoogleMap map) {
        java.util.List<String> markers = new java.util.ArrayList<String>();
        // Keeps the order getMarkers returns, which the list comparisons in the tests depend on.
        // String concatenation prints a missing snippet as "null", as MarkerActivity's expected
        // markers show.
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return markers;
    }

    @Test
    public void fpsLocationMarksTheShopsNearTheDevice() throws Exception {
        // Granted before the screen opens, so it can use location straight away without a
        // permission round trip.
        grantAll();
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        assertEquals(MapsActivity.class, maps.getClass());
        // Before the first fix no shops are asked for (none at 0,0): nothing covers the map.
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(maps));
        // The reading sits exactly on the first shop's coordinates, which is where its marker is
        // expected.
        deviceAt(17.4150, 78.4850, LocationManager.NETWORK_PROVIDER);
        GoogleMap map = map(maps);
        // (Save Location may have moved 0100202 away.)
        assertEquals(Arrays.asList("0100101 | P. Venkat Rao | 17.415,78.485", "0100102 | G. Sarojini | 17.421,78.47",
                "0100201 | B. Narsimha | 17.442,78.523"), markers(map).subList(0, 3));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // The camera's target latitude must equal that of whichever marker getMarkers lists last,
        // so the camera ends on the last marker added.
        Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(last.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        // The info window is built for the third marker, and its texts are compared exactly,
        // including the spacing around each colon.
        assertEquals(Arrays.asList("Shop  : 0100201", "Dealer : B. Narsimha", "Status :Inactive"),
                AppDriver.texts(map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(2))));

        // The toolbar's navigation icon is an ImageButton child without an id of its own, so every
        // ImageButton child is clicked, and follow then returns the screen the click started.
        android.view.ViewGroup toolbar = (android.view.ViewGroup) maps.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Activity home = AppDriver.follow(maps);
        assertEquals(MainTabActivity.class, home.getClass());

        // No shop near the fix: the message shows, with no "Please Wait" left behind it.
        AppDriver.tap(home, "FP Shop");
        Activity far = AppDriver.tap(home, "FPS Location");
        // These coordinates are far from every served shop, so the answer holds no shops and only
        // the message dialog may remain.
        deviceAt(16.0000, 80.0000, LocationManager.NETWORK_PROVIDER);
        assertEquals(Arrays.asList("No FP Shops found near this location OK"), AppDriver.showingDialogs(far));

        // Closed before any fix: the device is asked for no more locations.
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Activity closed = AppDriver.tap(tabs, "FPS Location");
        AppDriver.destroy(closed);
        // An empty request list for the network provider shows that closing the screen left no
        // location listener registered.
        assertTrue(shadowOf(device).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // Turned while the shops load: the old screen marks nothing.
        Activity turned = AppDriver.tap(tabs, "FPS Location");
        // The map is fetched before hold, so it exists and belongs to the screen that is destroyed
        // next.
        GoogleMap turnedMap = map(turned);
        // Between hold and release the location arrives and the screen is destroyed, so the shop
        // answer reaches a screen that is already gone.
        AppDriver.hold();
        deviceAt(17.4150, 78.4850, LocationManager.NETWORK_PROVIDER);
        AppDriver.destroy(turned);
        AppDriver.release();
        // turnedMap belongs to the destroyed screen, so an empty marker list shows the late answer
        // was not drawn on it.
        assertTrue(turnedMap.getMarkers().isEmpty());
    }

    @Test
    public void fpsLocationFollowsTheDeviceOnceThePermissionsAreGrantedAtRunTime() throws Exception {
        // Granted at run time, after the map was ready: the screen follows the device from then on.
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        grantAll();
        // The callback is delivered by hand because grantAll does not answer the request the
        // screen made when it opened.
        maps.onRequestPermissionsResult(100, PERMISSIONS, GRANTED);
        AppDriver.idle();
        deviceAt(17.4150, 78.4850, LocationManager.NETWORK_PROVIDER);
        assertTrue(markers(map(maps)).contains("0100101 | P. Venkat Rao | 17.415,78.485"));
        // Reads a fresh map from the screen after the grant and checks that the my-location layer
        // is now on.
        assertTrue(map(maps).isMyLocationEnabled());

        // Location allowed, the rest granted while the fix's fetch still runs: the grant fetches
        // too, and each fetch closes its own "Please Wait".
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        Activity again = AppDriver.tap(tabs, "FPS Location");
        AppDriver.hold();
        deviceAt(17.4150, 78.4850, LocationManager.NETWORK_PROVIDER);
        grantAll();
        // Granting while the reading's fetch is still held starts a second fetch. After release,
        // the empty dialog list shows that both fetches closed their own "Please Wait".
        again.onRequestPermissionsResult(100, PERMISSIONS, GRANTED);
        AppDriver.release();
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(again));
        assertTrue(markers(map(again)).contains("0100101 | P. Venkat Rao | 17.415,78.485"));
    }

    @Test
    public void fpsLocationAsksForThePermissionsItNeeds() throws Exception {
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        // The screen requests the permissions in the same order as PERMISSIONS.
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(maps).getLastRequestedPermission().requestedPermissions));
        assertTrue(map(maps).getMarkers().isEmpty());
        // Refused with no rationale to show: the screen starts again and asks no more.
        maps.onRequestPermissionsResult(100, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        Activity again = AppDriver.follow(maps);
        assertEquals(MapsActivity.class, again.getClass());
        assertTrue(maps.isFinishing());
        // A null last request shows that the restarted screen asked for nothing.
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void mlsLocationsMarksTheMlsPointsNearTheDevice() throws Exception {
        // Refused with no rationale to show: MLS Locations, not FPS Location, starts again.
        Activity refused = AppDriver.tap(tabs, "MLS Locations");
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        // follow returns the screen the refusal restarted, which must be MLS_MapsActivity.
        assertEquals(mls.scm.MLS_MapsActivity.class, AppDriver.follow(refused).getClass());
        grantAll();
        Activity maps = AppDriver.tap(tabs, "MLS Locations");
        assertEquals(mls.scm.MLS_MapsActivity.class, maps.getClass());
        // Before the first fix no MLS points are asked for.
        assertEquals(Arrays.asList(), AppDriver.showingDialogs(maps));
        deviceAt(17.9700, 79.5900, LocationManager.NETWORK_PROVIDER);
        GoogleMap map = map(maps);
        assertEquals(Arrays.asList("0301 | Mallapur MLS Point | 17.97,79.59", "0302 | Sriramnagar MLS Point | 18.01,79.63"), markers(map));
        assertEquals(Arrays.asList("Shop  : 0302", "Dealer : Sriramnagar MLS Point", "Status :Active"),
                AppDriver.texts(map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(1))));
    }

    @Test
    public void saveLocationPostsThePhotoAndTheDeviceLocationOfTheCheckedShop() throws Exception {
        // A camera feature and the camera, storage and location permissions let Save Location's
        // camera button start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The FPS Status dashboard, reached through an MDM report with no rows: shop 0100202 is checked.
        AppDriver.tap(tabs, "FP Shop");
        Activity entry = AppDriver.tap(tabs, "MDM");
        AppDriver.type(entry, R.id.shop, "0100202");
        // Answering OK on the MDM report with no rows leads on to the FPS Status dashboard.
        Activity dashboard = AppDriver.answer(AppDriver.click(entry, R.id.submit), "OK");
        shadowOf(dashboard).clickMenuItem(2);
        Activity save = AppDriver.follow(dashboard);
        assertEquals(SaveLocation.class, save.getClass());

        // The camera closed with no photo: a photo is still asked for.
        photo(save, null, 0);
        assertEquals(SaveLocation.class, AppDriver.click(save, R.id.savebutton).getClass());
        assertEquals("Shop photo required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No location fix yet: no 0,0 is saved for the shop.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.GREEN);
        photo(save, picture, 0);
        assertEquals(SaveLocation.class, AppDriver.click(save, R.id.savebutton).getClass());
        assertEquals("Unable to get location. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The GPS provider is used here, while the final FPS Location check listens on the network
        // provider.
        deviceAt(18.2000, 79.3000, LocationManager.GPS_PROVIDER);
        // A photo of 3 MB or more on disk is refused.
        photo(save, picture, 3 * 1048576);
        assertEquals(SaveLocation.class, AppDriver.click(save, R.id.savebutton).getClass());
        assertEquals("Image size should be less than 3 MB", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The photo is taken again with no padding, so the next save passes the size check.
        photo(save, picture, 0);

        Activity success = AppDriver.click(save, R.id.savebutton);
        assertEquals(SuccessActivity.class, success.getClass());
        assertEquals("Data Successfully Saved.", ((android.widget.TextView) success.findViewById(R.id.location)).getText().toString());

        grantAll();
        // A newly started tab screen with every permission granted, so FPS Location can show the
        // saved result.
        tabs = AppDriver.start();
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        deviceAt(18.2000, 79.3000, LocationManager.NETWORK_PROVIDER);
        // The checked shop is now the only marker near 18.2,79.3, at exactly the coordinates the
        // save posted.
        assertEquals(Arrays.asList("0100202 | T. Rajani | 18.2,79.3"), markers(map(maps)));
    }

    /** Opens the camera of Save Location and takes this picture (its file this many bytes longer), or closes it with none. */
    private static void photo(Activity save, android.graphics.Bitmap picture, int extraBytes) throws Exception {
        // Clicks the camera button and takes the ACTION_IMAGE_CAPTURE intent the screen started.
        // For a picture, it writes a JPEG plus extraBytes zero bytes to the path of the
        // EXTRA_OUTPUT uri and delivers RESULT_OK. For null, it writes nothing and delivers
        // RESULT_CANCELED.
        save.findViewById(R.id.btn1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (picture != null) {
            // getPath is opened as a plain file path, so this relies on the screen passing a file
            // uri.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo.getPath())) {
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                out.write(new byte[extraBytes]);
            }
        }
        // The result carries no data intent, so the screen can only read the photo from the file
        // it named.
        shadowOf(save).receiveResult(camera.intent, picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        AppDriver.idle();
    }

    @Test
    public void markerActivityShowsItsTwoMarkers() throws Exception {
        Activity marker = AppDriver.open(new android.content.Intent(tabs, MarkerActivity.class));
        GoogleMap map = map(marker);
        // Both markers have no snippet, so each prints as "null". The camera targets the first
        // marker, Source.
        assertEquals(Arrays.asList("Source | null | 17.40700959,78.47398728", "Destination | null | 17.40588858,78.47175032"), markers(map));
        assertEquals(17.40700959, map.getCameraPosition().target.latitude, 1e-9);
    }
}
