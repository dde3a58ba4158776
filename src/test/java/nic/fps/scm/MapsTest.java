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

/** Issue 7: FPS Location, MLS Locations, Save Location. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private Activity tabs;

    @Before
    public void setUp() throws Exception {
        AppDriver.serve();
        tabs = AppDriver.start();
    }

    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    private static void deviceAt(double latitude, double longitude, String provider) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        AppDriver.idle();
    }

    private static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppDriver.idle();
        return map[0];
    }

    /** The markers as "title | snippet | latitude,longitude". */
    private static java.util.List<String> markers(GoogleMap map) {
        java.util.List<String> markers = new java.util.ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return markers;
    }

    @Test
    public void fpsLocationMarksTheShopsNearTheDevice() throws Exception {
        grantAll();
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        assertEquals(MapsActivity.class, maps.getClass());
        // Before the first fix the screen asks for the shops at 0,0.
        assertEquals("No FP Shops found near this location", AppDriver.dialogMessage());
        deviceAt(17.4150, 78.4850, LocationManager.NETWORK_PROVIDER);
        GoogleMap map = map(maps);
        // (Save Location may have moved 0100202 away.)
        assertEquals(Arrays.asList("0100101 | P. Venkat Rao | 17.415,78.485", "0100102 | G. Sarojini | 17.421,78.47",
                "0100201 | B. Narsimha | 17.442,78.523"), markers(map).subList(0, 3));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        Marker last = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(last.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(Arrays.asList("Shop  : 0100201", "Dealer : B. Narsimha", "Status :Inactive"),
                AppDriver.texts(map.getInfoWindowAdapter().b(map.getMarkers().get(2))));

        android.view.ViewGroup toolbar = (android.view.ViewGroup) maps.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(MainTabActivity.class, AppDriver.follow(maps).getClass());
    }

    @Test
    public void fpsLocationAsksForThePermissionsItNeeds() throws Exception {
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(maps).getLastRequestedPermission().requestedPermissions));
        assertTrue(map(maps).getMarkers().isEmpty());
        // Refused with no rationale to show: the screen starts again and asks no more.
        maps.onRequestPermissionsResult(100, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        Activity again = AppDriver.follow(maps);
        assertEquals(MapsActivity.class, again.getClass());
        assertTrue(maps.isFinishing());
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void mlsLocationsMarksTheMlsPointsNearTheDevice() throws Exception {
        // Refused with no rationale to show: MLS Locations, not FPS Location, starts again.
        Activity refused = AppDriver.tap(tabs, "MLS Locations");
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.INTERNET}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(mls.scm.MLS_MapsActivity.class, AppDriver.follow(refused).getClass());
        grantAll();
        Activity maps = AppDriver.tap(tabs, "MLS Locations");
        assertEquals(mls.scm.MLS_MapsActivity.class, maps.getClass());
        assertEquals("No MLS Points found near this location", AppDriver.dialogMessage());
        deviceAt(17.9700, 79.5900, LocationManager.NETWORK_PROVIDER);
        GoogleMap map = map(maps);
        assertEquals(Arrays.asList("0301 | Mallapur MLS Point | 17.97,79.59", "0302 | Sriramnagar MLS Point | 18.01,79.63"), markers(map));
        assertEquals(Arrays.asList("Shop  : 0302", "Dealer : Sriramnagar MLS Point", "Status :Active"),
                AppDriver.texts(map.getInfoWindowAdapter().b(map.getMarkers().get(1))));
    }

    @Test
    public void saveLocationPostsThePhotoAndTheDeviceLocationOfTheCheckedShop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(18.2000, 79.3000, LocationManager.GPS_PROVIDER);
        // The FPS Status dashboard, reached through an MDM report with no rows: shop 0100202 is checked.
        AppDriver.tap(tabs, "FP Shop");
        Activity entry = AppDriver.tap(tabs, "MDM");
        AppDriver.type(entry, R.id.shop, "0100202");
        Activity dashboard = AppDriver.answer(AppDriver.click(entry, R.id.submit), "OK");
        shadowOf(dashboard).clickMenuItem(2);
        Activity save = AppDriver.follow(dashboard);
        assertEquals(SaveLocation.class, save.getClass());

        save.findViewById(R.id.btn1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.GREEN);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo.getPath())) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(save).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppDriver.idle();

        Activity success = AppDriver.click(save, R.id.savebutton);
        assertEquals(SuccessActivity.class, success.getClass());
        assertEquals("Data Successfully Saved.", ((android.widget.TextView) success.findViewById(R.id.location)).getText().toString());

        grantAll();
        tabs = AppDriver.start();
        AppDriver.tap(tabs, "FP Shop");
        Activity maps = AppDriver.tap(tabs, "FPS Location");
        deviceAt(18.2000, 79.3000, LocationManager.NETWORK_PROVIDER);
        assertEquals(Arrays.asList("0100202 | T. Rajani | 18.2,79.3"), markers(map(maps)));
    }

    @Test
    public void markerActivityShowsItsTwoMarkers() throws Exception {
        Activity marker = AppDriver.open(new android.content.Intent(tabs, MarkerActivity.class));
        GoogleMap map = map(marker);
        assertEquals(Arrays.asList("Source | null | 17.40700959,78.47398728", "Destination | null | 17.40588858,78.47175032"), markers(map));
        assertEquals(17.40700959, map.getCameraPosition().target.latitude, 1e-9);
    }
}
