/*
 * Uploads the shop's stored location and a photo to the service and shows the reply. onCreate
 * checks the network, reads the login id, latitude and longitude from the default shared
 * preferences, decodes the image at the filePath intent extra, and turns it into Base64 JPEG text.
 * It then starts SubmitTask, which sends these through RationCardService.setFpsGeoCoordinates on a
 * worker thread. handleResult writes the reply message into a text view. A null reply or any
 * exception shows a dialog whose OK button returns to DashboardActivity with result code 1.
 */
package nic.fps.scm;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import webservice.RationCardService;

public class SuccessActivity extends AppCompatActivity {

    TextView messageView;
    private Intent intent;
    String filePath;
    private ProgressDialog progressDialog;
    private Bitmap photo;
    private SharedPreferences prefs;
    private AppUtils netChecker;
    private AlertDialog.Builder alertBuilder;
    private ActionBar actionBar;
    /**
     * Written on the worker thread by submitData; its value is also returned to handleResult.
     */
    private SoapObject soapResult=null;
    private String loginId="";
    /**
     * Stays 0.0 until onCreate parses the stored values.
     */
    double latitude=0.0;
    /**
     * Set in onCreate before the task starts; the task only reads it.
     */
    String encodedPhoto=null;
    double longitude=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        try {
            alertBuilder = new AlertDialog.Builder(this);
            // Only OK can close the dialogs built from this builder.
            alertBuilder.setCancelable(false);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4FC3F7")));
                actionBar.setTitle("FPS Status");
                actionBar.setSubtitle("Sample State Authority");
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setIcon(R.mipmap.scmlogo);
                actionBar.setLogo(R.mipmap.scmlogo);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#03A9F4"));
            }
            netChecker = new AppUtils(this);
            if (!netChecker.isNetworkAvailable()) {
                alertBuilder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
                // Nothing is posted without a connection.
                return;
            }
            intent = getIntent();
            filePath = intent.getStringExtra("filePath");
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            loginId=prefs.getString("fps_Id",null);
            // Double.parseDouble(null) throws a NullPointerException when the key is missing, and
            // the catch below then shows the failure dialog, so nothing is posted.
            latitude=Double.parseDouble(prefs.getString("latitude",null));
            longitude=Double.parseDouble(prefs.getString("longitude",null));
            System.out.println(longitude+"<>"+latitude+"-in login_Id ---"+loginId);

            messageView = (TextView) findViewById(R.id.location);
            // decodeFile returns null for a missing or undecodable file; photo.toString() then
            // throws, and the catch prevents the upload.
            photo = decodeBitmap(filePath);
            System.out.println("-  bitmap_photo ---"+photo.toString());
            // NO_WRAP yields one unbroken line of Base64 text with no newlines.
            encodedPhoto = Base64.encodeToString(bitmapToBytes(photo), Base64.NO_WRAP);
            // Started last, after every field the task reads has been set.
            new SubmitTask().execute(new String[0]);
        } catch (Exception excep) {
            excep.printStackTrace();
            alertBuilder.setMessage("Unable to post data.Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent dash = new Intent(getBaseContext(), DashboardActivity.class);
                    dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(dash);
                    setResult(1);
                    finish();
                }
            }).create().show();
        }
    }

    /**
     * Decodes at full size with four bytes per pixel; no downsampling is applied.
     */
    private android.graphics.Bitmap decodeBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Encodes as JPEG at quality 100. A null bitmap gives null bytes.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }
    @Override
    public void onBackPressed() {
        // Back always goes to the dashboard and never returns to this screen.
        Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground runs submitData, and onPostExecute
     * passes the reply to handleResult.
     */
    private class SubmitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return submitData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((SoapObject) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SuccessActivity.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        /**
         * Any service exception becomes a null result, so handleResult shows the slow-network
         * dialog instead of crashing.
         */
        protected SoapObject submitData(String... strings) {
            try {
                soapResult = RationCardService.setFpsGeoCoordinates(loginId, latitude,longitude,encodedPhoto);
                if (soapResult != null) {
                    return soapResult;
                } else {
                    soapResult = null;
                }
            } catch (Exception excep) {
                excep.printStackTrace();
                soapResult = null;
            }
            return soapResult;
        }
        /**
         * Takes the last property of the reply, then the text of that object's last property, as
         * the message.
         */
        protected void handleResult(SoapObject result) {
            super.onPostExecute(result);
            try {
                String message= null;
                if(result != null){
                    System.out.println("getPropertyCount "+result.getPropertyCount());
                    SoapObject soapObject=null;
                    // the last property holds the response
                    for(int i=0;i<result.getPropertyCount();i++){
                        soapObject = (SoapObject) result.getProperty(i);
                        System.out.println("**getProperty: " + result.getProperty(i).toString());
                    }
                    if(soapObject != null){
                        // After the loop, message is the last property's text; for properties "x"
                        // and "Success" it ends as "Success".
                        for(int i=0;i<soapObject.getPropertyCount();i++){
                            System.out.println("message " + soapObject.getProperty(i).toString());
                            message =soapObject.getProperty(i).toString();
                        }

                    }
                    // A success reply in any letter case becomes a friendlier message; any other
                    // text is shown as it is.
                    if (message != null && message.equalsIgnoreCase("Success")) {
                        message="Data Successfully Saved.";

                    }
                    // This is the only branch that dismisses the progress dialog; in the other
                    // branches it stays up until onDestroy.
                    progressDialog.dismiss();
                    messageView.setText(message);
                    messageView.setTypeface(null, Typeface.BOLD);
                    messageView.setSelected(true);

                }else {
                    // OK returns to the dashboard, reusing an existing instance, and sets result
                    // code 1.
                    alertBuilder.setMessage("Slow network.Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent dash = new Intent(getBaseContext(), DashboardActivity.class);
                            dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(dash);
                            setResult(1);
                            finish();
                        }
                    }).create().show();
                }

            } catch (Exception excep) {
                excep.printStackTrace();
                alertBuilder.setMessage("Unable to post data.Please try later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent dash = new Intent(getBaseContext(), DashboardActivity.class);
                        dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(dash);
                        setResult(1);
                        finish();
                    }
                }).create().show();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still on screen when the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
