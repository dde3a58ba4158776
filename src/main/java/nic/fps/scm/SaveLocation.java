/*
 * Captures a photo of the shop with the camera and records the device's latest location fix. Both
 * are passed on to SuccessActivity once the save button is pressed. The capture button checks
 * permissions and launches the camera with a file in a public pictures folder. onActivityResult
 * then decodes a preview and measures the file. A LocationProvider connected in onResume and
 * disconnected in onPause delivers fixes to onLocationReceived, which updates the shared latitude
 * and longitude. proceedToSuccess needs a photo, a non-zero fix and a file under 3 MB before it
 * saves the coordinates to preferences and moves on.
 */
package nic.fps.scm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import godown.nic.LoginActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.AppUtils;
import webservice.LocationProvider;
import webservice.PermissionHelper;

public class SaveLocation extends AppCompatActivity implements
		LocationProvider.LocationCallback {

	private PermissionHelper permissionChecker;
	private ImageView imageView;
	private Button captureButton, saveButton;
	/**
	 * Stays 0.0 until a location callback delivers a fix; nothing is saved before one arrives.
	 */
	double latitude = 0.0, longitude = 0.0;
	/**
	 * imageSizeMb is set by loadCapturedImage and checked by proceedToSuccess. Every permission
	 * request in this class uses code 1.
	 */
	int imageSizeMb = 0, permissionRequestCode = 1;
	GoogleApiClient apiClient;
	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	AlertDialog.Builder alertBuilder;
	private Intent successIntent;
	LocationManager locationManager;
	AppUtils appUtils;
	ActionBar actionBar;
	private Uri imageUri;
    /**
     * Order matters: the result handling inspects only grantResults[0], which is the result for
     * CAMERA, the first entry.
     */
    String[] permissions = new String[]{
    	      Manifest.permission.CAMERA,
    	      Manifest.permission.READ_EXTERNAL_STORAGE,
    	      Manifest.permission.WRITE_EXTERNAL_STORAGE,
    	      Manifest.permission.ACCESS_FINE_LOCATION,
    	      Manifest.permission.ACCESS_COARSE_LOCATION,
    	};
	private LocationProvider locationClient;

	
	/**
	 * Returns 0 for a null bitmap. Older releases compute the size as bytes per row times height.
	 * For example, 1000 rows of 4000 bytes give 4,000,000.
	 */
	public static int getBitmapByteCount(Bitmap bitmap) {
		System.out.println(" bitmap#######"+bitmap);
		int size = 0;
		if (bitmap != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				size = bitmap.getByteCount();
			} else {
				size = bitmap.getRowBytes() * bitmap.getHeight();
			}
		}
		return size;
	}

	
	private Uri getImageUri(int mediaType) {
		return   Uri.fromFile(createImageFile(mediaType));
	}

	
	/**
	 * The file name is "IMG_" plus a second-resolution timestamp plus ".jpg". Only media type 1
	 * gets a file. Any other type, or a folder that cannot be created, returns null.
	 */
	private static File createImageFile(int mediaType) {
		File mediaFile = null;
		    File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HRY_PIX");
			if (storageDir.exists() || storageDir.mkdirs()) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				if (mediaType == 1) {
					mediaFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
				}
		} else {
			Log.d("HRY_PIX", "Failed to create " + "HRY_PIX" + " directory");
		}
		return mediaFile;
	}

	
	/**
	 * Any exception while building the file URI or starting the camera ends in the catch and shows
	 * the permission toast. The camera writes the full photo to imageUri, and onActivityResult
	 * receives request code 100.
	 */
	private void launchCamera() {
		try {
			Intent launchCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// set URI to store captured image
			imageUri = getImageUri(1);
			launchCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			
			System.out.println("@@@@@@@@@@@@@@"+imageUri.getPath());
			// start camera activity
			startActivityForResult(launchCameraIntent, 100);
			launchCameraIntent.putExtra("picuri", imageUri.getPath()); 
			launchCameraIntent.putExtra("isImage", true); 
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Camera permission required.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in order: photo first, then location, then file size. Only when all pass are the
	 * coordinates saved to preferences and SuccessActivity opened with the photo path.
	 */
	private void proceedToSuccess() {
		if (imageUri != null) {
			// Before a location fix (or with GPS off) the place is 0,0, which is not saved as the
			// shop's. imageSizeMb is the photo file's size in whole megabytes, rounded down, so it
			// is under 3 only for a file under 3 MB.
			if (latitude == 0.0 && longitude == 0.0) {
				Toast.makeText(getApplicationContext(), "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
			} else if (imageSizeMb < 3) {
				successIntent = new Intent(getBaseContext(),SuccessActivity.class);
				System.out.println("captured=="+imageUri.getPath());
				successIntent.putExtra("filePath", imageUri.getPath());
				// Stored as strings, for example "28.6139", because the preference editor gets
				// them through putString.
				prefEditor.putString("latitude", String.valueOf(latitude));
				prefEditor.putString("longitude", String.valueOf(longitude));
				prefEditor.apply();
				successIntent.addCategory(Intent.CATEGORY_HOME);
				successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(successIntent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),"Image size should be less than 3 MB", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "Shop photo required", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Runs after a successful capture. The preview is decoded downscaled, but the size check uses
	 * the full file.
	 */
	private void loadCapturedImage() {
		try {
			imageView.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one-eighth of the width and height, so a 4000x3000 photo previews at
			// 500x375, which is 1/64 of the pixels in memory.
			options.inSampleSize = 8;
			Bitmap capturedImage = BitmapFactory.decodeFile(imageUri.getPath(),options);
			// The size of the photo file itself; integer division truncates, so 2.9 MB counts as 2.
			imageSizeMb = (int) (new File(imageUri.getPath()).length() / 1048576);
			System.out.println(" captureImage####size###"+imageSizeMb);
			imageView.setImageBitmap(capturedImage);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Invalid image format", Toast.LENGTH_SHORT).show();
		}
	}
	private void showGpsDisabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,final int id) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows Google Play services' own recovery dialog (request code 1000) when the problem can be
	 * resolved. Otherwise it finishes the screen. It returns true only when the services are
	 * available.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean flag = true;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						1000).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
			flag = false;
		}
		return flag;
	}

	
	private boolean hasCameraFeature() {
		return getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera");
	}

	@Override
	public void onLocationReceived(Location loc) {
		if (loc != null) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			System.out.println(latitude + "<>" + longitude);

		}
	}

	
	/**
	 * Other request codes are ignored. A cancel or failure clears imageUri, so proceedToSuccess
	 * asks for a photo again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 100) {
				// 100 matches the camera request.
				if (resultCode == RESULT_OK) {
					loadCapturedImage();
				} else if (resultCode == RESULT_CANCELED) {
					// No photo was taken: the file the camera was given does not exist.
					imageUri = null;
					Toast.makeText(getApplicationContext(),
							" Photo capture cancelled", Toast.LENGTH_SHORT).show();
				} else {
					imageUri = null;
					Toast.makeText(getApplicationContext(),
							"Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image.Try again",Toast.LENGTH_SHORT).show();
		}
	}

	
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	
	/**
	 * Everything is wrapped in one try, so any exception during setup shows its message as a toast
	 * and leaves the screen in whatever state it had reached.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	
		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is checked. When it is off, a dialog offers the location
			// settings screen, and setup continues.
			if (!locationManager.isProviderEnabled("gps")) {
				showGpsDisabledDialog();
			}
			appUtils = new AppUtils(this);
			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setCancelable(false);
			actionBar=getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4FC3F7")));
				actionBar.setTitle("FPS Status");
				actionBar.setSubtitle("Northland Civil Supplies");
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setIcon(R.mipmap.scmlogo);
				actionBar.setLogo(R.mipmap.scmlogo);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#03A9F4"));
			} 
			if (!appUtils.isNetworkAvailable()) {
				alertBuilder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SaveLocation.this.finish();
					}
				}).create().show();
			}
			// This activity implements the location callback and is passed in, so fixes arrive in
			// onLocationReceived once onResume connects the client.
			locationClient = new LocationProvider(this, this);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefEditor = prefs.edit();
			setContentView(R.layout.activity_save_location);
			Toast.makeText(getApplicationContext(), "Please Upload FPS Photo",Toast.LENGTH_SHORT).show();
			imageView = (ImageView) findViewById(R.id.imageView1);
			captureButton = (Button) findViewById(R.id.btn1);
			saveButton = (Button) findViewById(R.id.savebutton);
			// check camera feature
			if (!hasCameraFeature()) {
				Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support camera",Toast.LENGTH_LONG).show();
				finish();
			}
			// check for marshmallow Permissions in Programmatically
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            permissionChecker = new PermissionHelper(this);
	            // Requests all five permissions together when any is missing. The capture button
	            // repeats this check before each launch.
	            if (!permissionChecker.hasPermissions(this, permissions)) {
					ActivityCompat.requestPermissions(this,permissions,permissionRequestCode);
				}
	        }
			captureButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	           if (permissionChecker.hasPermissions(SaveLocation.this,permissions)) {
	    	        	   launchCamera();
	    	  			} else {
	    	  				ActivityCompat.requestPermissions(SaveLocation.this,permissions,permissionRequestCode);
	    	  			}
	    	        } else {
	    	          launchCamera(); 
	    	        }
				}
			});
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					proceedToSuccess();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Disconnecting here and reconnecting in onResume limits location updates to the time this
	 * screen is in the foreground.
	 */
	protected void onPause() {
		super.onPause();
		locationClient.disconnect();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode,permissions,grantResults) ;
		switch (requestCode) {
	    case 99 : 
	        // The inner permission check has an empty body, so a grant here does nothing. Only a
	        // denial finishes the screen.
	        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)  && 
	                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	                    && (null == apiClient)){
	            } 
	        } else{
	            Toast.makeText(this, "Location Permission denied. Please allow in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
	            finish();
	        }
	        break;
	    case 3 : 
	        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            System.out.println("Camera permitted ");
	        } else{
	            Toast.makeText(this, "Camera permission is denied.",Toast.LENGTH_SHORT).show();
	        }
	        break;
	    case 1 : 
	        // grantResults[0] is the camera result, because CAMERA comes first in permissions.
	        if (grantResults.length  > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            System.out.println(" write sd card permitted ");
	             
	        } else{
	            Toast.makeText(this, "Memory permission is denied. Please allow in App Settings for additional functionality.",Toast.LENGTH_SHORT).show();
	        }
	        break;
	    case 2 : 
	        if (grantResults.length  > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            System.out.println(" SD Card permitted ");
	            
	        } else{
	            Toast.makeText(this, "SD Card permission is denied. Please allow in App Settings for additional functionality.",Toast.LENGTH_SHORT).show();
	        }
	        break;
	    default:
	    	break;
	    
	}
	}

	
	/**
	 * Restores the photo URI after the activity is recreated, for example on rotation while the
	 * camera app is open, so a later save still finds the photo path.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageUri = (Uri) savedInstanceState.getParcelable("file_uri");
	}

	
	protected void onResume() {
		super.onResume();
		// Reconnects the location client each time the screen returns to the foreground, before
		// the Play services check.
		locationClient.connect();
		checkPlayServices();
	}

	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onRestoreInstanceState reads.
		outState.putParcelable("file_uri", imageUri);
	}
}
