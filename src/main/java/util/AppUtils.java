/*
 * Helpers shared by the screens: date and time slicing for fixed-layout strings, month name and
 * number conversion, a connectivity check, sizing a ListView to fit all its rows, and mapping
 * short district numbers to three-digit codes. Only isNetworkAvailable uses the stored Context,
 * and the static methods need no instance.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AppUtils {

    private Context context;

    /**
     * Leaves context null, which is fine for every method except isNetworkAvailable.
     */
    public AppUtils(){

    }
    public AppUtils(Context context){
        this.context = context;
    }

    /**
     * Reads fixed positions, so input must look like "YYYY-MM-DD..." with year at characters 0–3,
     * month 5–6 and day 8–9; it returns "DD-MM-YYYY", and a string shorter than ten characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String convertDateFormat(String date) {
        String year = date.substring(0,4);
        String month = date.substring(5,7);
        String day = date.substring(8,10);
        date = day+"-"+month+"-"+year;
        return date;
    }
    /**
     * Maps 1–12 to the English month name; any other value, such as 0 or 13, gives "January".
     */
    public String getMonthName(int month){
        String monthName = null;
        switch (month){
            case 1:
                monthName = String.valueOf("January");
                break;
            case 2:
                monthName = String.valueOf("February");
                break;
            case 3:
                monthName = String.valueOf("March");
                break;
            case 4:
                monthName = String.valueOf("April");
                break;
            case 5:
                monthName = String.valueOf("May");
                break;
            case 6:
                monthName = String.valueOf("June");
                break;
            case 7:
                monthName = String.valueOf("July");
                break;
            case 8:
                monthName = String.valueOf("August");
                break;
            case 9:
                monthName = String.valueOf("September");
                break;
            case 10:
                monthName = String.valueOf("October");
                break;
            case 11:
                monthName = String.valueOf("November");
                break;
            case 12:
                monthName = String.valueOf("December");
                break;
            default:
                monthName = "January";
                break;
        }
        return monthName;
    }
    /**
     * Inverse of getMonthName: the exact, case-sensitive month name gives 1–12 and any other
     * string gives 1; a null argument throws NullPointerException, as a switch on a String does.
     */
    public int getMonthNumber(String month){
        int monthName = 1;
        switch (month){
            case "January":
                monthName = 1;
                break;
            case "February":
                monthName = 2;
                break;
            case "March":
                monthName = 3;
                break;
            case "April":
                monthName = 4;
                break;
            case "May":
                monthName = 5;
                break;
            case "June":
                monthName = 6;
                break;
            case "July":
                monthName = 7;
                break;
            case "August":
                monthName = 8;
                break;
            case "September":
                monthName = 9;
                break;
            case "October":
                monthName = 10;
                break;
            case "November":
                monthName = 11;
                break;
            case "December":
                monthName = 12;
                break;
            default:
                monthName = 1;
                break;
        }
        return monthName;
    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state, and false when none is or the service is unavailable. Needs the Context constructor.
     */
    public boolean isNetworkAvailable(){
        boolean availability= false;

        ConnectivityManager cm= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        availability = true;
                        break;
                    }
                }
            }
        }
        return availability;
    }
    /**
     * Sets the list's height to the sum of every row's natural height plus the dividers between
     * rows, e.g. three 50-pixel rows with 2-pixel dividers give 150 + 2 × 2 = 154. Does nothing
     * when the list has no adapter.
     */
    public static void setListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();

        if (adapter != null){
            int totalHeight = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row each pass, and measure(0,
                // 0) passes UNSPECIFIED for both sides, so each row reports the height it wants.
                View listItem = adapter.getView(i, null, list);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
            // No rows, no dividers: an empty list takes no room.
            layoutParams.height = totalHeight + (list.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

            list.setLayoutParams(layoutParams);
        }
    }
    /**
     * Returns characters 11–15, e.g. "YYYY-MM-DD HH:MM:SS" gives "HH:MM"; the input must be at
     * least 16 characters long.
     */
    public static String extractTime(String date){
        return  date.substring (11, 16);
    }
    /**
     * Accepts "1" to "9" with or without a leading zero and "10" to "13", e.g. "07" gives "548";
     * the codes for 10 to 13 are not in input order. Any other string gives an empty string, and
     * null throws NullPointerException.
     */
    public String getDistrictCode(String districtcode){
        String districtcodelgd="";
        if(districtcode.equalsIgnoreCase("1")|| districtcode.equalsIgnoreCase("01"))
        {districtcodelgd="542";}
        else if(districtcode.equalsIgnoreCase("2")|| districtcode.equalsIgnoreCase("02"))
        {districtcodelgd="543";}
        else if(districtcode.equalsIgnoreCase("3")|| districtcode.equalsIgnoreCase("03"))
        {districtcodelgd="544";}
        else if(districtcode.equalsIgnoreCase("4")|| districtcode.equalsIgnoreCase("04"))
        {districtcodelgd="545";}
        else if(districtcode.equalsIgnoreCase("5")|| districtcode.equalsIgnoreCase("05"))
        {districtcodelgd="546";}
        else if(districtcode.equalsIgnoreCase("6")|| districtcode.equalsIgnoreCase("06"))
        {districtcodelgd="547";}
        else if(districtcode.equalsIgnoreCase("7")|| districtcode.equalsIgnoreCase("07"))
        {districtcodelgd="548";}
        else if(districtcode.equalsIgnoreCase("8")|| districtcode.equalsIgnoreCase("08"))
        {districtcodelgd="549";}
        else if(districtcode.equalsIgnoreCase("9")|| districtcode.equalsIgnoreCase("09"))
        {districtcodelgd="550";}
        else if(districtcode.equalsIgnoreCase("10"))
        {districtcodelgd="554";}
        else if(districtcode.equalsIgnoreCase("11"))
        {districtcodelgd="551";}
        else if(districtcode.equalsIgnoreCase("12"))
        {districtcodelgd="553";}
        else if(districtcode.equalsIgnoreCase("13"))
        {districtcodelgd="552";}
        return districtcodelgd;


    }
}
