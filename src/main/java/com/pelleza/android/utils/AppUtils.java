/*
 * Static helpers shared across the app. They cover calendar rounding, time zone conversion and
 * Unix-second conversion, and pick the server address from a stored waiterApiUrl preference or
 * built-in Consts defaults. Login state and user id come from SessionStore preferences. Other
 * wrappers start Android intents for calls, mail and links, or show toasts, dialogs and keyboard
 * changes. convertCalendar also changes the calendar of a date format shared through Consts.
 */
package com.pelleza.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alteria.utils.ToastUtils;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
    private static String tag = AppUtils.class.getSimpleName(); 
    
    /**
     * Rounds to the nearest five-minute mark, with 3 or 4 minutes past a mark going up: 10:12
     * becomes 10:10, 10:13 becomes 10:15 and 10:58 rolls over to 11:00. Seconds and milliseconds
     * are cleared, and the work is done on a copy, so the argument keeps its value.
     */
    public static Calendar roundDateToFiveMinutes(Calendar date) {
        Calendar result = Calendar.getInstance();
        result.setTime(date.getTime());
        int value = result.get( Calendar.MINUTE ) % 5;
        result.add( Calendar.MINUTE, value < 3 ? -value : 5 - value );
        result.set( Calendar.SECOND, 0 );
        result.set( Calendar.MILLISECOND, 0);
        
        return result;
    }

    /**
     * When the waiterApiUrl preference is set, its value plus URL_PATH is the API root; otherwise
     * BASE_URL, which already ends in the same path.
     */
    public static String getServerUrl(Context context) {
        if (SessionStore.isPreferenceSet(context, "waiterApiUrl"))
            return SessionStore.getPreferenceValue(context, "waiterApiUrl") + Consts.URL_PATH;
        else
            return Consts.BASE_URL;
    }
    
    //convert calendar to a different timezone
    public static Calendar convertCalendar(Calendar calendar, TimeZone tz) {
        Consts.fullDateTimeFormatWithZone.setCalendar(calendar);
        Log.i(tag, "Origin: " + Consts.fullDateTimeFormatWithZone.format(calendar.getTime()) );
        // The new calendar keeps the same instant in milliseconds; only the zone used for fields
        // such as HOUR_OF_DAY changes.
        Calendar cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(calendar.getTimeInMillis());
        // The shared format is used only for logging, but setCalendar leaves it set to the target
        // zone for any later caller of that format.
        Consts.fullDateTimeFormatWithZone.setCalendar(cal);
        Log.i(tag, "Converted: " + Consts.fullDateTimeFormatWithZone.format(cal.getTime()) );

        return cal;
    }
    
    /**
     * Formats in the calendar's own zone with a 12-hour clock: month unpadded, day padded to two
     * digits, and an AM/PM marker.
     */
    public static String getFormatedDate(Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy hh:mm aa");
        format.setTimeZone(cal.getTimeZone());

        return format.format(cal.getTime());
    }
    
    /**
     * Linear search by id; returns the first match, or null when none matches.
     */
    public static VcsInstance findVcsInstance(long id, ArrayList<VcsInstance> instances) {
        for (VcsInstance vcsInstance : instances) {
            if (vcsInstance.id == id) return vcsInstance;
        }
        return null;
    }
    
    /**
     * Unlike getServerUrl, returns the preference value without URL_PATH, or PROTOCOL plus
     * BASE_DOMAIN when the preference is unset.
     */
    public static String getServerDomain(Context context) {
        if (SessionStore.isPreferenceSet(context, "waiterApiUrl"))
            return SessionStore.getPreferenceValue(context, "waiterApiUrl");
        else
            return Consts.PROTOCOL + Consts.BASE_DOMAIN;
    }
    
    public static String getBaseDomain(Context context) {
        String result = Consts.BASE_DOMAIN;
        
        
        if (SessionStore.isPreferenceSet(context, "waiterApiUrl")) {
            String domain = SessionStore.getPreferenceValue(context, "waiterApiUrl");
            try {
                int pos = domain.lastIndexOf('/');
                result = domain.substring(pos + 1);
            }
            catch (Exception e) {
                Log.w(tag, e.getMessage());
            }
        }
        
        return result;
    }

    /**
     * Null maps to 0; the millisecond time is divided by 1000 with the remainder dropped, so a
     * round trip through convertUnixTimeStampToCalendar keeps only whole seconds.
     */
    public static long convertToUnixTimeStamp(Calendar date) {
        if (date == null) return 0L;

        return date.getTimeInMillis() / 1000;
    }
    
    /**
     * Expects seconds, as produced by convertToUnixTimeStamp; the returned calendar uses the
     * default time zone.
     */
    public static Calendar convertUnixTimeStampToCalendar(long unixTs) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(unixTs * 1000);
        
        return result;
    }

    /**
     * Whether day falls on reference's day or before it, by year and day of year.
     */
    public static boolean isOnOrBeforeDay(Calendar day, Calendar reference) {
        // The year check comes first, so any day in an earlier year counts as before even when its
        // day of year is larger.
        return day.get(Calendar.YEAR) < reference.get(Calendar.YEAR)
                || day.get(Calendar.YEAR) == reference.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) <= reference.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns seven calendars for the current week, starting from Monday.
     */
    public static Calendar[] getDaysOfTheWeek() {
       return getDaysOfWeek(Calendar.getInstance());
    }

    private static Calendar[] getDaysOfWeek(Calendar date) {
        Calendar result = Calendar.getInstance();
        result.setTime(date.getTime());
        result.set(Calendar.HOUR_OF_DAY, 0); // start of the day
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        // Each returned day sits at one millisecond past midnight, not exactly at midnight.
        result.set(Calendar.MILLISECOND, 1);
        // Setting DAY_OF_WEEK moves within the calendar's current week, whose first day follows
        // the default locale. So on a Sunday the result may be the following Monday rather than
        // the preceding one.
        result.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);       // move to Monday of this week
        System.out.println("Start of this week:       " + result.getTime());
        System.out.println("... in milliseconds:      " + result.getTimeInMillis());
        
        Calendar[] daysOfWeek = new Calendar[7];
        int i = 0;
        do
        {
            // The clone is needed because result keeps moving forward; storing result itself would
            // leave all seven slots pointing at one calendar, ending a week after Monday.
            daysOfWeek[i] = (Calendar) result.clone();
            result.add(Calendar.DAY_OF_MONTH, 1);  // add one day to display next
            i++;
        } while (i < 7);
        
        return daysOfWeek;
    }

    /**
     * Uses ACTION_CALL, which places the call directly instead of opening the dialer. Any failure,
     * such as a null number, a missing permission or no activity to handle the intent, shows a
     * toast instead, and a failing toast is only logged.
     */
    public static void makeCall(Context context, String phoneNumber) {
        try {
            String uri = "tel:" + phoneNumber.trim();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
        catch (Exception e) {
                try {
                    ToastUtils.showToast(context, "It looks like your device can't make phone calls.");
                }
                catch (Exception e1) {
                    Log.e(tag, "Error:" + e1.getMessage());
                }
        }        
    }
    
    /**
     * Try to get the 'best' postal code for a given {@link Location}. Not
     * every postal code will be successfully retrieved
     * 
     * @param loc
     *            the {@link Location} for which to get the postal code
     * @return a {@link PostalCode} or null
     * @throws IOException
     *             if the geocoder lookup fails
     */
    public static PostalCode getPostalCodeByLocation(Context context, Location loc) throws IOException {
        // Asks the geocoder for at most one result; the first address supplies the label (its
        // first address line) and the postal code, and either may be null.
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        List<Address> list = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
        
        if (list != null && list.size() > 0) {
            PostalCode result = new PostalCode();
            result.label = list.get(0).getAddressLine(0);
            result.name =  list.get(0).getPostalCode();

            return result;
        }
        
        return null;
    }

    /**
     * Falls back to "unknown" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        return versionName;
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * The recipient goes into the mailto URI, only the subject is passed as an extra, and the
     * chooser lets the user pick a mail app.
     */
    public static void sendEmail(Context context, String email, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
    
    /**
     * Logged in means only that an accessToken preference is present; the token itself is not
     * checked.
     */
    public static boolean isLoggedIn(Context context) {
        if (SessionStore.isPreferenceSet(context, "accessToken")) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Locale.US keeps a dot as the decimal separator in any device locale; 3.456 gives "3.46".
     */
    public static String formatPrice(double result) {        
        return String.format(Locale.US, "%.2f", result);
    }

    // does nothing; callers with a view use dismissKeyboard(Context, View)
    public static final void dismissKeyboard(final Context context) {
    }
    
    /**
     * A null context or view, or a missing input method service, throws inside the try and is only
     * logged.
     */
    public static final void dismissKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception e) {
            Log.w(tag, "Unable to close soft keyboard " + e.getMessage());
        }
    }
    
    /**
     * Unlike makeCall, any exception from parsing or startActivity reaches the caller.
     */
    public static final void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ctx.startActivity(intent);
    }

        
    /**
     * Looks for a cart of the given VCS instance whose requested delivery time, stored in Unix
     * seconds, falls on the same day of year as day. The store is used only in the log line, and a
     * null list gives false.
     */
    public static final boolean cartForDayExists(Calendar day, VcsSite store, VcsInstance vcsInstance, ArrayList<Cart> carts) {
        if (carts == null) return false;
        
        int currentDayOfTheYear = day.get(Calendar.DAY_OF_YEAR);
        
        for (Cart cart : carts) {
            if (cart.vcs_instance_id == vcsInstance.id) {
                Log.i(tag, "Found the vcs instance for the selected site: " + vcsInstance.name + " site: " + store.name + " day: " + Consts.fullDateTimeFormat.format(day.getTime()));
                Calendar cartDate = AppUtils.convertUnixTimeStampToCalendar(cart.delivery_requested_at);
                int cartDayOfTheYear = cartDate.get(Calendar.DAY_OF_YEAR);
                if (currentDayOfTheYear == cartDayOfTheYear) {
                    return true;
                }
            }
        }
        
        Log.w(tag, "Didn't find a cart for the date " + Consts.fullDateTimeFormat.format(day.getTime()));
        return false;
    }
    
    /**
     * Returns the stored userId preference when logged in, otherwise the literal "guest".
     */
    public static final String getUserId(Context context) {
        if (isLoggedIn(context)) {
            return SessionStore.getPreferenceValue(context, "userId");
        }
        else
            return "guest";
    }
    /**
     * Convenience method of showing a Toast notification.
     * 
     * @param parent
     *            Context of the Activity
     * @param msg
     *            String representing the string to be set
     * @param length
     *            int of the length of the toast i.e.
     *            Toast.LENGTH_LONG
     */
    public static final void showToast(Context parent, String msg, int length) {
        // A null message returns without creating a toast.
        if (msg == null) {
            return;
        }
        Toast toast = Toast.makeText(parent, msg, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Create a unique image name based on the time component.
     */
    public static String getUniqueImageName(Context cxt) {
        // Concatenates the fields in the Los Angeles zone without padding, so the length varies.
        // Day of year 45, MONTH 1, hour 9, minute 5, second 7 and millisecond 30 give "45195730".
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        
        String uniqueTimeStamp = "";
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.DAY_OF_YEAR));
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.MONTH));
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.MINUTE));
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.SECOND));
        uniqueTimeStamp += String.valueOf(rightNow.get(Calendar.MILLISECOND));

        return uniqueTimeStamp;
    }
    
    /**
     * Subtracts minutes from a time written as digits (i.e 1745 or 845).
     * @param hours the time as HHMM or HMM
     * @param minutes the minutes to be subtracted.
     * @return the resulting time as digits, i.e 1745 minus 15 becomes 1730
     */

    public static int subtractTimes(String hours, String minutes) {
        int resultHour = 0;
        int resultMinute = 0;


        if (hours != null && minutes != null) {

            // Four digits split as HH and MM, three as H and MM; any other length keeps 0:00
            // before subtracting.
            if (hours.length() == 4) {
                resultHour = Integer.parseInt(hours.substring(0, 2));
                resultMinute = Integer.parseInt(hours.substring(2, 4));


            }
            else if (hours.length() == 3){
                resultHour = Integer.parseInt(hours.substring(0, 1));
                resultMinute = Integer.parseInt(hours.substring(1, 3));

            }

            // Example: "1745" and "15" give 17:45 minus 15, which is 17:30. "805" and "10" give
            // 8:05 and minute -5, which borrows an hour to 7:55.
            resultMinute -= Integer.parseInt(minutes);

            if (resultMinute < 0) {
                resultMinute += 60;
                resultHour--;
            }
            // Before midnight the time wraps to the previous day's hours.
            if (resultHour < 0) {
                // Example: "0010" minus "15" borrows to hour -1, which wraps to 23:55 and is
                // returned as 2355.
                resultHour += 24;
            }
        }


        // Minutes under 10 get a leading zero while the hour stays unpadded, so 7:05 returns 705
        // and 0:30 parses to 30. Null input skips parsing and returns 0.
        String result = String.valueOf(resultHour) + (resultMinute == 0 ? "00" : (resultMinute > 0 && resultMinute < 10 ? "0" + resultMinute : String.valueOf(resultMinute)));



        return Integer.parseInt(result);

    }

    /**
     * The Ok listener is empty; the dialog is closed by AlertDialog's default handling when the
     * button is pressed.
     */
    public static void showAlertDialog(String title, String Message, Activity currentActivity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(currentActivity);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(Message);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertBuilder.create();

        alertDialog.show();
    }
}
