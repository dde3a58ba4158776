/*
 * Checks and requests runtime permissions for an Activity, mainly the phone-call permission.
 */
package webservice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionHelper {

    Context context;
    Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        // The activity also serves as the context for toasts.
        context = activity;
    }

    /**
     * Requests the phone call permission, or asks the user to allow it in the app settings
     * when a rationale should be shown
     */

    public void requestCallPermission(int CALL_PERMISSION_CODE) {

        // When no rationale is due, the system dialog is requested with the caller's code;
        // otherwise only a toast asks the user to enable the permission in settings, and no
        // request is made.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CALL_PHONE},
                    CALL_PERMISSION_CODE);
        } else {

            Toast.makeText(context.getApplicationContext(), "Phone call permission needed. "
                    + "Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty;
     * otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null &&
                permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks only CALL_PHONE, against the stored activity.
     */
    public boolean hasCallPermission() {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }
}
