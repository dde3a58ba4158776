/*
 * Shows a map of the FP shops near the device, fetched from a SOAP service for the device's
 * current position. On API 23 and later onCreate first checks five runtime permissions; once the
 * map is ready and fine location is granted, a Google API client is built and asks for location
 * updates. The first fix stores the coordinates, starts a FetchShopsTask and stops the updates;
 * the task calls fetchNearby on a worker thread, then parses the reply and adds one marker per
 * shop, or shows an error dialog that leads back to MainTabActivity. Shop data passes through
 * shared fields: the parse loop sets fpsId and the others before each addShopMarkers call, and
 * markerShops maps each marker to its shop for the info window.
 */
package nic.fps.scm;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import webservice.RationCardService;

public class MapsActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Replaced on each buildApiClient call; the previous client is disconnected before the new one
     * is built.
     */
    GoogleApiClient apiClient;
    /**
     * Null until the first fix arrives; fetchShops starts nothing while it is null.
     */
    Location lastLocation;
    Marker marker;
    LocationRequest locationRequest;
    LocationManager locationManager;
    /**
     * Written by the worker thread in doInBackground and returned as the task's result.
     */
    private SoapObject response;
    SupportMapFragment mapFragment;
    private ArrayList<LatLng> latLngs;
    protected ProgressDialog progressDialog;
    /**
     * Parallel lists rebuilt on every reply; index i in each list belongs to the same shop.
     */
    ArrayList<String> fpsIds,fpsNames,latitudes,longitudes,fpsStatuses;
    /**
     * Values of the shop currently being parsed; addShopMarkers reads them, so they have to be set
     * before each of its calls.
     */
    private String fpsId,fpsName,latitude,longitude,fpsStatus;
    private AppUtils networkChecker;
    private AlertDialog.Builder dialogBuilder;
    private ActionBar actionBar;
    /**
     * Stays 0 until the first location fix; shops are asked for only once a fix has arrived.
     */
    double currentLatitude=0;
    double currentLongitude=0;
    /**
     * Rebuilt as a one-element list on each addShopMarkers call.
     */
    ArrayList<ShopDetails> shops=null;
    /**
     * Filled across calls and never cleared here, so markers from earlier fetches keep their
     * entries; getInfoContents looks each tapped marker up here.
     */
    Map<Marker, ShopDetails> markerShops = new HashMap<Marker, ShopDetails>();
    /**
     * Indices 0 to 4 are checked one by one in checkPermissions and onRequestPermissionsResult, so
     * a sixth entry would not be checked unless both are extended.
     */
    String [] permissions= {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    private boolean permissionRequested =false;
    /**
     * The private "permissionStatus" file; it holds a flag under the name of the first permission
     * once the permissions have been asked for.
     */
    private android.content.SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        networkChecker = new AppUtils(this);
        // The dialog does not stop setup: the map still loads, and the activity finishes only when
        // OK is tapped.
        if (!networkChecker.isNetworkAvailable()) {
            new AlertDialog.Builder(this).setMessage("No Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Find your nearest FP Shop");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow opens MainTabActivity with CLEAR_TOP and CLEAR_TASK and finishes
                // this screen.
                Intent fps_intent = new Intent(getBaseContext(),MainTabActivity.class);
                fps_intent.addCategory(Intent.CATEGORY_HOME);
                fps_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(fps_intent);
                finish();
            }
        });

        dialogBuilder = new AlertDialog.Builder(this);
        actionBar = getActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor("#1565C0"));
            }

        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        prefs = getSharedPreferences("permissionStatus",MODE_PRIVATE);
        // Below API 23, permissions are granted at install time, so no check is made before the
        // fetch (which waits for the first location fix).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }else{
            fetchShops();
        }
        // Only the GPS provider is checked, so the dialog appears even when network-based location
        // is on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // onMapReady runs once the map has loaded; it is where the location client is built, so
        // location tracking starts only after the map is ready.
        mapFragment.getMapAsync(this);
    }



    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (marker != null) {
            marker.remove();
        }
        // Stored before the task starts because doInBackground reads these two fields.
        currentLatitude=lastLocation.getLatitude();
        currentLongitude=lastLocation.getLongitude();
        new FetchShopsTask().execute();
        // Updates are removed after the first fix, so each connected client gives one fetch; a
        // later onMapReady builds a new client, which asks for a fix again.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        // Asks for a fix every 1000 ms at balanced power, but only the first one is used because
        // onLocationChanged removes the updates.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Without fine location the client stays connected yet gets no fixes, so no fetch starts.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // onMapReady runs from onCreate, after a successful permission grant and after the GPS
        // settings button; each run builds a fresh client, which disconnects the one before.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            buildApiClient();
            {
                // Shows the device's position dot and the my-location button; this needs location
                // permission, hence the check on API 23 and later.
                map.setMyLocationEnabled(true);
            }

        }
        else {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildApiClient();
                {
                    map.setMyLocationEnabled(true);
                }
            }else{
                //requests permission
                checkPermissions();
            }
        }
    }
    /**
     * If all five are granted, shops are fetched (once a location fix is known). Otherwise a
     * rationale dialog is shown, or the permissions are requested directly if they were never
     * asked for before.
     */
    public void checkPermissions() {
        // All five must be granted for the fetch; a single missing one leads to the else branch.
        if(ActivityCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,permissions[1]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,permissions[2]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,permissions[3]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,permissions[4]) == PackageManager.PERMISSION_GRANTED ){
            fetchShops();


        }else{
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[1])||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[2])||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[3])||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[4])  ){
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Internet permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(MapsActivity.this,permissions,100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            }else if (!prefs.getBoolean(permissions[0],false)){
                //just request the permission
                ActivityCompat.requestPermissions(this,permissions,100);

            }



            //save the permission status
            android.content.SharedPreferences.Editor editor = prefs.edit();
            // Written whether the rationale dialog was shown or the request was made directly.
            editor.putBoolean(permissions[0],true);
            editor.commit();


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 100:
                // Starts false and the loop stops at the first denial, so one denial anywhere
                // gives false; for {GRANTED, GRANTED, DENIED, GRANTED, GRANTED} it is false after
                // index 2, and an empty grantResults (an interrupted request) leaves it false.
                boolean allgranted =false;
                for(int g:grantResults){
                    if(g== PackageManager.PERMISSION_GRANTED){
                        allgranted =true;
                    }else{
                        allgranted=false;
                        break;
                    }
                }

                if(allgranted){
                    // refreshShops starts nothing until a fix exists; the actual fetch then comes
                    // from onLocationChanged.
                    refreshShops();
                    // The map may have been ready before the grant: it runs again to set up location.
                    mapFragment.getMapAsync(this);
                }else if(ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[0])||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[1])||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[2])||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[3])||
                        ActivityCompat.shouldShowRequestPermissionRationale(this,this.permissions[4])  ){
                    // At least one permission still has a rationale due, so the user is asked
                    // again; Grant repeats the same request with code 100.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Internet Permission");
                    builder.setMessage("This app needs Internet permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(MapsActivity.this,MapsActivity.this.permissions,100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }else{
                    // Nothing granted and no rationale due: the activity relaunches itself and
                    // finishes, which runs onCreate and checkPermissions again.
                    Intent intent = new Intent(getApplicationContext(),getClass());
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    private void fetchShops( ) {

        // Before the first location fix there is no position to ask about (not 0,0).
        if (lastLocation != null) {
            new FetchShopsTask().execute();
        }


    }
    private void refreshShops() {
        fetchShops();
    }
    private void showGpsDialog() {
        System.out.println("GPS is disabled in your device. Would you like to enable it?");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?").setCancelable(false).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent callGPSSettingIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; getMapAsync then runs onMapReady again right
                // away, which disconnects any earlier client and builds a new one.
                startActivity(callGPSSettingIntent);
                mapFragment.getMapAsync(MapsActivity.this);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * connect is started right after building; location requests are made in onConnected. A
     * client from an earlier map callback is let go first.
     */
    protected synchronized void buildApiClient() {
        disconnectApiClient();
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    /** Stops the location updates and disconnects the client, if one is connected. */
    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen follows the device location no more.
        disconnectApiClient();
    }
    private void addShopMarkers() {
        // Builds a one-element list from the shared fields, so each call adds exactly one marker
        // for the shop just parsed; called once per shop, it moves the camera each time, ending on
        // the last shop in the reply.
        shops = new ArrayList<ShopDetails>();
        ShopDetails shopDetails = new ShopDetails();
        shopDetails.setFpsId(fpsId);
        shopDetails.setFpsName(fpsName);
        shopDetails.setLatitude(latitude);
        shopDetails.setLongitude(longitude);
        shopDetails.setStatus(fpsStatus);


        shops.add(shopDetails);
        latLngs = new ArrayList<LatLng>();


        if (shops!=null && shops.size()>0) {


            Marker mark = null;
            for (int i = 0; i < shops.size(); i++) {
                ShopDetails shopDetails1 = shops.get(i);
                // The coordinates are parsed from strings: a non-numeric value throws
                // NumberFormatException, which reaches the catch in onPostExecute and its error
                // dialog. Hue 210 is on the 0 to 360 colour wheel.
                mark= map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(shops.get(i).getLatitude()), Double.parseDouble(shops.get(i).getLongitude())))
                        .title(shopDetails.getFpsId())
                        .snippet(shopDetails.getFpsName())
                        .icon(BitmapDescriptorFactory.defaultMarker(210f)));

                // Links the marker to its shop so getInfoContents can find the shop when the
                // marker is tapped.
                markerShops.put(mark, shopDetails1);
                LatLng shoplng = new LatLng(Double.parseDouble(shops.get(i).getLatitude()), Double.parseDouble(shops.get(i).getLongitude()));


                latLngs.add(shoplng);
            }






            // Centres on the shop just added at zoom level 15.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(shops.get(0).getLatitude()), Double.parseDouble(shops.get(0).getLongitude())), 15));

            // Set again on every call; each new adapter works the same way as the one it replaces.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker arg0) {
                    // Returning null keeps the default window frame and asks getInfoContents for
                    // what goes inside it.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = null;

                    try
                    {
                        // A marker missing from markerShops gives null here; the first setText
                        // then throws, the exception is caught, and the already inflated view is
                        // returned with its texts unset.
                        ShopDetails shopDetails1 =  markerShops.get(marker);
                        v = getLayoutInflater().inflate(R.layout.info_window, null);
                        TextView name = (TextView) v.findViewById(R.id.nameTxt);
                        TextView ration = (TextView) v.findViewById(R.id.fpsTxt);
                        TextView status = (TextView) v.findViewById(R.id.status);


                        name.setText("Shop  : "+shopDetails1.getFpsId());
                        ration.setText("Dealer : "+shopDetails1.getFpsName());
                        status.setText("Status :"+shopDetails1.getStatus());



                    }  catch (Exception e) {
                        e.printStackTrace();
                    }

                    return v;
                }
            });
        }

        else{
            Toast.makeText(getApplicationContext(), "Sorry! No near by FP shops found at your place.", Toast.LENGTH_SHORT).show();
        }

    }
    /** The places this map marks near the device; MLS_MapsActivity asks for MLS points. */
    protected SoapObject fetchNearby(String latitude, String longitude) {
        return RationCardService.getFpsLatLongs(latitude, longitude);
    }

    /**
     * Raw AsyncTask: the lookup runs on a worker thread and the reply is parsed on the main
     * thread; the reply also passes through the outer response field.
     */
    public class FetchShopsTask extends AsyncTask {

        // Each fetch has its own "Please Wait", so one that ends does not close another's.
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // A fresh builder each run, so a message or button from an earlier fetch's dialog is
            // not carried into this one.
            dialogBuilder = new AlertDialog.Builder(MapsActivity.this);
            progressDialog = new ProgressDialog(MapsActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                // The coordinates go out as decimal strings, for example 17.5 becomes "17.5"; any
                // exception turns into a null response, which onPostExecute shows as a network
                // error.
                response=fetchNearby(String.valueOf(currentLatitude),String.valueOf(currentLongitude));
                System.out.println("response="+response);

            }catch (Exception e){
                e.printStackTrace();
                response=null;
            }

            return response;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A screen destroyed meanwhile (rotated) has no window to show the outcome in.
            if (isDestroyed()) {
                return;
            }
            // Dismissed only after the destroyed check, since a destroyed screen has no window
            // left for it.
            progressDialog.dismiss();
            SoapObject soapResult = (SoapObject) o;
            SoapObject parent = null;
            SoapObject child=null;
            fpsIds=new ArrayList<String>();
            fpsNames=new ArrayList<String>();
            latitudes=new ArrayList<String>();
            longitudes=new ArrayList<String>();
            fpsStatuses=new ArrayList<String>();
            if(soapResult!=null) {
                try {
                    // Each pass overwrites parent, so only the last property of the reply is read;
                    // for a reply whose properties are [A, B], parent ends as B.
                    for (int i = 0; i < soapResult.getPropertyCount(); i++) {

                        parent = (SoapObject) soapResult.getProperty(i);

                    }
                    // Stays "" when the reply has no properties; "" is not "success", so the error
                    // dialog then shows an empty message.
                    String result="";
                    if(parent!=null) {

                        result = parent.getProperty("respMessage").toString();


                    }
                    if(result.equalsIgnoreCase("success")) {
                        // The last two properties of parent are not read as shops, and respMessage
                        // is read by name; with 5 properties, children 0, 1 and 2 become shops,
                        // and with 2 or fewer no marker is added and no message shown.
                        for (int i = 0; i < parent.getPropertyCount()-2; i++) {

                            child = (SoapObject) parent.getProperty(i);
                            fpsId = child.getProperty("fpsId").toString();
                            fpsName = child.getProperty("fpsName").toString();
                            latitude = child.getProperty("latitude").toString();
                            longitude = child.getProperty("longitude").toString();
                            fpsStatus = child.getProperty("fps_status").toString();

                            fpsIds.add(fpsId);
                            fpsNames.add(fpsName);
                            latitudes.add(latitude);
                            longitudes.add(longitude);
                            fpsStatuses.add(fpsStatus);

                            // Adds one marker per child, using the fields set just above.
                            addShopMarkers();

                        }
                    }else{
                        // Any other respMessage is shown as given; OK returns to MainTabActivity,
                        // sets result code 1 and finishes.
                        dialogBuilder.setMessage(result)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent mainIntent = new Intent(getBaseContext(), MainTabActivity.class);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(mainIntent);
                                        setResult(1);
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                } catch (Exception e) {
                    // A failed cast, a missing property or an unparsable coordinate lands here.
                    e.printStackTrace();
                    dialogBuilder.setMessage("Network Error.Please try again.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent mainIntent = new Intent(getBaseContext(), MainTabActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainIntent);
                                    setResult(1);
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }






            }else{
                try{
                    // A null reply, meaning the request threw or returned nothing.
                    dialogBuilder.setMessage("Network Error. Please try later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent mainIntent = new Intent(getBaseContext(), MainTabActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainIntent);
                                    setResult(1);
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }catch (Exception e){
                    e.printStackTrace();
                    dialogBuilder.setMessage("Network Error.Please try again.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent mainIntent = new Intent(getBaseContext(), MainTabActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(mainIntent);
                                    setResult(1);
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }

            }

        }
    }


}
