/*
 * Lets a user change the password tied to the fps_Id in default shared preferences. The submit
 * handler checks the three fields in a fixed order and, only when all checks pass, copies the old
 * and new passwords into fields and starts PasswordResetTask. The task sends them with fpsId to
 * RationCardService.resetPassword on a background thread, then reads status and respCode from the
 * reply, shows a toast and clears all three fields. The progress dialog shown in onPreExecute is
 * dismissed in handleResponse's finally block, or in onDestroy if the screen goes away first.
 */
package nic.fps.scm;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import util.AppUtils;
import webservice.RationCardService;

public class ResetPassword extends AppCompatActivity
{

    private ActionBar actionBar;
    private EditText oldPassEdit, newPassEdit, confirmEdit;
    private ProgressDialog progressDialog;
    private AppUtils networkHelper;
    private AlertDialog.Builder alertBuilder;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Replaced in onCreate by the stored value, or null when no value has been stored under that
     * key.
     */
    private String fpsId = "";
    private SoapObject response = null;
    /**
     * Set on the main thread just before the task starts and read by it on the background thread.
     */
    String oldPassword, newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);

        actionBar = getSupportActionBar();
        fpsId = prefs.getString("fps_Id", null);

        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03A9F4")));
            actionBar.setTitle("FPS Status");
            actionBar.setSubtitle("Example State Administration");
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setIcon(R.mipmap.scmlogo);
            actionBar.setLogo(R.mipmap.scmlogo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#03A9F4"));
        }

        try
        {
            networkHelper = new AppUtils(ResetPassword.this);
            // The dialog does not stop setup; the form stays usable until OK finishes the
            // activity.
            if (!networkHelper.isNetworkAvailable())
            {
                alertBuilder.setMessage("No Internet Connection").setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ResetPassword.this.finish();
                    }
                }).create().show();
            }

            oldPassEdit = (EditText) findViewById(R.id.oldpass);
            newPassEdit = (EditText) findViewById(R.id.newpass);
            confirmEdit = (EditText) findViewById(R.id.confirm);
            editor = prefs.edit();

            Button submitButton = (Button) findViewById(R.id.submit);
            submitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checks run in order: old, new and confirm must be non-empty, then the new
                    // password needs at least 6 characters, then confirm must equal it. For
                    // example a new password "abc12" is rejected for length before the match is
                    // checked.
                    if (oldPassEdit != null && oldPassEdit.getText() != null && !oldPassEdit.getText().toString().isEmpty())
                    {
                        if (newPassEdit != null && newPassEdit.getText() != null && !newPassEdit.getText().toString().isEmpty())
                        {
                            if (confirmEdit != null && confirmEdit.getText() != null && !confirmEdit.getText().toString().isEmpty())
                            {
                                if (newPassEdit.getText().toString().length() < 6)
                                {
                                    // setCancelable(true) stays on the shared builder, so later
                                    // dialogs built from it can be dismissed too.
                                    alertBuilder.setMessage("Minimum Password length is 6").setCancelable(true).create().show();
                                }
                                else
                                {
                                    if(!confirmEdit.getText().toString().equals(newPassEdit.getText().toString()))
                                    {
                                        alertBuilder.setMessage("Passwords not matching").setCancelable(true).create().show();
                                    }
                                    else
                                    {
                                        oldPassword = oldPassEdit.getText().toString();
                                        newPassword = newPassEdit.getText().toString();
                                        // An empty String array is passed so the cast in
                                        // doInBackground succeeds.
                                        new PasswordResetTask().execute(new String[0]);
                                    }
                                }
                            }
                            else
                            {
                                alertBuilder.setMessage("Please confirm password").setCancelable(true).create().show();
                            }
                        }
                        else
                        {
                            alertBuilder.setMessage("Please enter new password").setCancelable(true).create().show();
                        }
                    }
                    else
                    {
                        alertBuilder.setMessage("Please enter old password").setCancelable(true).create().show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            alertBuilder.setMessage(e.getMessage()).setCancelable(true).create().show();
            ResetPassword.this.finish();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
            if ((progressDialog != null) && (progressDialog.isShowing()))
            {
                progressDialog.dismiss();
            }
        }

    private class PasswordResetTask extends AsyncTask
    {

        @Override
        protected SoapObject doInBackground(Object[] arg0)
        {
            return resetPassword((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResponse((SoapObject) result);
        }

        @Override
        @TargetApi(9)
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ResetPassword.this);
            progressDialog.setMessage("Processing Data...");
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
        }

        protected SoapObject resetPassword(String... params)
        {
            // Runs on the background thread and stores the reply in the response field.
            response = RationCardService.resetPassword(fpsId, oldPassword, newPassword);
            if (response != null)
            {
                return response;
            }
            else
            {
                return null;
            }
        }

        protected void handleResponse(SoapObject result)
        {
            super.onPostExecute(result);
            // Shown when no child carries a status; respCode stays empty unless a child sets it.
            String status = "Something went wrong.Try again.";
            String respCode="";

            try
            {
                if (result != null)
                {
                    System.out.println("soapObject " + result.toString());
                    if (result.getPropertyCount() > 0)
                    {
                        // Every child is read, so a later child with status or respCode overwrites
                        // values taken from an earlier one; a child that is not a SoapObject
                        // throws and ends in the catch below.
                        for (int i = 0; i < result.getPropertyCount(); i++)
                        {
                            SoapObject statusObj = (SoapObject) result.getProperty(i);
                            System.out.println("**getProperty: " + result.getProperty(i));
                            if (statusObj.hasProperty("status"))
                            {
                                status = statusObj.getProperty("status").toString();
                            }
                            if (statusObj.hasProperty("respCode"))
                            {
                                respCode = statusObj.getProperty("respCode").toString();
                            }

                        }
                    } else
                    {
                        status = "Invalid details.Try Again";
                    }
                } else
                {
                    status = "Network Error.Please try later.";
                }
             }
            catch (Exception e)
            {
                e.printStackTrace();
                status = "Network Error.Please try later.";
            }
            finally {
                // The finally block runs on every path, so the progress dialog is dismissed and
                // the fields cleared whatever the reply. The success toast appears only when
                // respCode equals "100"; any other code, including an empty one, shows the status
                // text instead.
                progressDialog.dismiss();
                if(respCode.equals("100"))
                {
                    Toast.makeText(getApplicationContext(),"Password reset successfully",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                }
                // The fields are cleared after failures as well, so the user retypes all three
                // passwords before retrying.
                oldPassEdit.getText().clear();
                newPassEdit.getText().clear();
                confirmEdit.getText().clear();
            }
        }
    }
}
