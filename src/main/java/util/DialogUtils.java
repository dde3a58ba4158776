/*
 * Shows simple alert dialogs with one OK button that only closes them; the two shortcuts build a
 * title and message from a field name and always use the stop-sign icon.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import nic.fps.scm.R;

public class DialogUtils {

    public static void showNotSelectedDialog(Context context, String title) {
        // E.g. "District" gives the title "District not selected" and the message "Please Select
        // District".
        showDialog(context, title + " not selected", "Please Select " + title, false);
    }

    public static void showEmptyDialog(Context context, String title) {
        showDialog(context, title + " empty", "Please Enter " + title, false);
    }


    /**
     * isSuccess picks the icon: true gives success, false the stop sign, null none.
     * setCancelable(false) means only OK closes the dialog.
     */
    public static void showDialog(Context context, String title, String message, Boolean isSuccess) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        if (isSuccess != null)
            builder1.setIcon(isSuccess ? R.drawable.success : R.drawable.stop_sign);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
