/*
 * Gathers static helpers used across the app: toasts and alert dialogs, one shared progress
 * dialog, connectivity checks, share and map intents, conversions of prayer-time strings between
 * 24-hour, 12-hour, UTC and local forms, and extraction of user-facing text from failed network
 * responses. The scheduling methods turn stored prayer times, database alarms and silent-mode
 * windows into AlarmManager broadcasts. scheduleLocalNotification and scheduleAlarm share the
 * "loginPref" preferences file, where one counter supplies request codes and two saved trigger
 * times keep repeated calls from scheduling the same moment twice. The prayer-time adjusters chain
 * subtract120, a Calendar shift and the 12-hour converters, and handleNetworkError leads to
 * displayAlertForAuthentication, which clears the session. showProgressDialog and
 * hideProgressDialog must alternate, since only one dialog is held at a time.
 */
package com.velrero.salahnearby.dialogsAndValidations;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.alarm.alert.AlarmAlertBroadcastReceiver;
import com.velrero.salahnearby.alarm.service.SilenceModeActivator;
import com.velrero.salahnearby.alarm.service.SilenceModeDeactivator;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.broadcastReciveres.NotificationReceiver;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.models.NotificationModel;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.GcmPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class L {
    /**
     * Holds the one dialog opened by showProgressDialog; while it is non-null further show calls
     * do nothing, and only hideProgressDialog sets it back to null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Reset to empty by t after each toast; parseError declares a local of the same name, so it
     * never writes this field.
     */
    public static String errorMsg = "";
    /**
     * Evaluates to "L" and serves as the log tag for most error logs here.
     */
    public static String TAG = L.class.getSimpleName();

    /**
     * Concatenating with "" turns a null message into the text "null" instead of passing null to
     * Toast.
     */
    public static void t(Context context, String message) {
        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
        errorMsg = "";
    }


    /**
     * The message argument becomes the dialog title and positiveButtonMsg becomes the body, while
     * the button itself always reads text_ok. The dialog cannot be cancelled by back or outside
     * taps, so OK is the only way out, and it finishes the activity; the context must therefore be
     * an Activity, or the cast in the click handler throws.
     */
    public static void displayAlertAndFinish(Context context, String message, String positiveButtonMsg) {
        new AlertDialog.Builder(context,R.style.LightDialogTheme)
                .setTitle(message)
                .setMessage(positiveButtonMsg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> ((Activity) context).finish()).show();
    }

    /**
     * Same title and body mapping as displayAlertAndFinish, but OK only dismisses the dialog and
     * leaves the activity running.
     */
    public static void displayAlert(Context context, String message, String positiveButtonMsg) {
        new AlertDialog.Builder(context,R.style.LightDialogTheme)
                .setTitle(message)
                .setMessage(positiveButtonMsg)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> {
                }).show();
    }

    /**
     * Returns true as soon as any active network is reported, even one still connecting;
     * isNetworkAvailable further down also requires isConnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }


    /**
     * Asks Play services whether the device location settings satisfy a high-accuracy request and,
     * if they can be fixed, shows the system dialog over the given activity. The check is
     * asynchronous: this method returns at once and the outcome arrives in the callback.
     */
    public static void showGpsAlert(Context context, FragmentActivity activity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // The interval of 10000 ms, the fastest interval of 5000 ms and high accuracy only
        // describe what the settings check must support; no location updates are requested here.
        LocationRequest locationRequest = new LocationRequest.Builder(10000).build();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Marks location as required, which changes the wording of the resolution dialog shown to
        // the user.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            // The client is disconnected inside the callback, once the check has answered, so it
            // stays connected exactly for the one request.
            googleApiClient.disconnect();
            final Status status = settingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("Select Location", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("Select Location", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // The user's answer returns to this activity as an activity result with
                        // request code 21.
                        status.startResolutionForResult(activity, 21);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("Select Location", "PendingIntent unable to execute request.");
                    }
                    break;
                // When settings cannot be changed, and for any status code not listed, nothing is
                // shown to the user; only the listed cases are logged.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("Select Location", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });
    }

    /**
     * Does nothing while a dialog is already held, even with a different context, so every show
     * needs a matching hideProgressDialog before the next one can appear. The context must be able
     * to host a window, such as an Activity.
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is still showing, but drops the reference either way, so the
     * next showProgressDialog builds a fresh dialog for its own context; with nothing held it does
     * nothing.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void notifyWithSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The toast depends only on the error type: timeouts and missing connections show the
     * no-internet text, anything else the generic error text. Logging is separate and covers four
     * types; since NoConnectionError extends NetworkError in Volley it is logged by that branch,
     * while a TimeoutError, which extends VolleyError directly, gets the toast without a log
     * entry.
     */
    public static void handleVolleyError(Context context, VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.error_something_wrong), Toast.LENGTH_LONG).show();
        }

        if (error instanceof AuthFailureError) {
            Log.e(TAG, "handleVolleyError " + error);
        } else if (error instanceof ServerError) {
            Log.e(TAG, "handleVolleyError " + error);

        } else if (error instanceof NetworkError) {
            Log.e(TAG, "handleVolleyError " + error);
        } else if (error instanceof ParseError) {
            Log.e(TAG, "handleVolleyError " + error);
        }
    }

    public static void directionBtnPressed(Context context, String lat, String lng) {
        // Latitude and longitude are joined into the query unencoded as "lat,lng"; with no app
        // able to view the URL, startActivity throws ActivityNotFoundException to the caller.
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lng)));
    }

    /**
     * Shifts a "yyyy-MM-dd HH:mm:ss" timestamp between UTC and local time and returns it as
     * "dd-MM-yyyy hh:mm a". With status true the fields are read as UTC and moved forward by the
     * device offset (UTC to local); with false they are read as local and moved back (local to
     * UTC). Text that does not match the pattern is not caught here, so Joda's
     * IllegalArgumentException reaches the caller.
     */
    public static String formatUTCToLocal(String mDate, boolean status) {

        String pattern = "yyyy-MM-dd HH:mm:ss";
        DateTimeZone zone = DateTimeZone.getDefault();
        org.joda.time.format.DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
        DateTime dt = dtf.parseDateTime(mDate);
        DateTime currentDateTime = new DateTime();
        LocalDateTime l = new LocalDateTime(currentDateTime);
        DateTimeZone gmt = DateTimeZone.UTC;
        DateTime nowAsUtc = l.toDateTime(gmt);
        long dt1 = currentDateTime.getMillis();
        long dt2 = nowAsUtc.getMillis();
        // Both instants share the same wall-clock fields, one read in the default zone and one in
        // UTC, so their difference is the device's current UTC offset. In UTC+05:00, local 10:00
        // is 05:00 UTC while 10:00 read as UTC is five hours later, giving 18000000 ms. The offset
        // in force now is used, not the one at the parsed moment; any real offset fits in an int
        // of milliseconds.
        int offsetDifference = (int) (dt2 - dt1);

        if (status) {
            // Example with offset +05:00: fields 05:30:00 are labelled UTC and become 10:30:00; in
            // the else branch fields 10:30:00 in the local zone become 05:30:00.
            dt = dt.withZoneRetainFields(DateTimeZone.UTC).plusMillis(offsetDifference);
        } else {
            dt = dt.withZoneRetainFields(zone).minusMillis(offsetDifference);
        }
        // Joda prints a UTC DateTime with a trailing "Z". That matches the literal 'Z' that
        // formatTimeStampToYMDHM expects; a "+05:00" suffix does not, so the shifted fields are
        // printed as UTC.
        return formatTimeStampToYMDHM(dt.withZoneRetainFields(DateTimeZone.UTC).toString());
    }

    /**
     * Reads the ISO form Joda's toString prints, which must include milliseconds and end in Z, and
     * rewrites it as "dd-MM-yyyy hh:mm a" with the default locale's AM/PM marker. The Z is matched
     * as a literal, so the fields are taken as written and no zone conversion happens here: a time
     * part of 10:30:00.000 comes out as 10:30 with the AM marker. Text that does not parse is
     * returned unchanged.
     */
    public static String formatTimeStampToYMDHM(String mdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault());
        try {
            return fmt.format(sdf.parse(mdate));
        } catch (ParseException e) {
            Log.e(TAG, "formatTimeStampToYMDHM" + e);
        }
        return mdate;
    }

    /**
     * Lists each prayer time on its own line in the order Fajr, Dhuhr, Asr, Maghrib, Isha, Juma,
     * skipping values that are empty or equal to "23:59". Every getter must return a non-null
     * string, because isEmpty is called on it directly. For example, Fajr "05:10", Dhuhr "23:59"
     * and the rest empty yield a single Fajr line between the greeting and the download line.
     */
    public static void shareBtnPressed(Context context, ListViewModel listViewModel) {

        String text = "";

        if (!listViewModel.getFazar().isEmpty()&& !listViewModel.getFazar().equals("23:59"))
            text += context.getString(R.string.txt_dash_fajr) + " " + listViewModel.getFazar() + "\n";
        if (!listViewModel.getDuhar().isEmpty()&& !listViewModel.getDuhar().equals("23:59"))
            text += context.getString(R.string.txt_dash_duhar) + " " + listViewModel.getDuhar() + "\n";
        if (!listViewModel.getAsar().isEmpty()&& !listViewModel.getAsar().equals("23:59"))
            text += context.getString(R.string.txt_dash_asr) + " " + listViewModel.getAsar() + "\n";
        if (!listViewModel.getMagrib().isEmpty()&& !listViewModel.getMagrib().equals("23:59"))
            text += context.getString(R.string.txt_dash_magrib) + " " + listViewModel.getMagrib() + "\n";
        if (!listViewModel.getIsha().isEmpty()&& !listViewModel.getIsha().equals("23:59"))
            text += context.getString(R.string.txt_dash_isha) + " " + listViewModel.getIsha() + "\n";
        if (!listViewModel.getJuma().isEmpty() && !listViewModel.getJuma().equals("23:59"))
            text += context.getString(R.string.txt_dash_juma) + " " + listViewModel.getJuma() + "\n";

        // The text is offered through the system chooser, so the user picks the receiving app each
        // time.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Assalam-u-alaikum,\nTime for salah at " + listViewModel.getMosqueName() + " are updated\n" + text + "If you don't have App Download now https://play.google.com/store/apps/details?id=com.velrero.salahnearby");
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Parses all three "HH:mm" strings onto the same day, so plain millisecond comparison orders
     * them by time of day. Any string that does not parse makes the method return false.
     */
    public static boolean validateTimeIntervals(String mosqueTiming, String startTime, String nowTime) {
        Date date1 = null, date2 = null, _date = null;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            date2 = timeFormat.parse(mosqueTiming);
            date1 = timeFormat.parse(startTime);
            _date = timeFormat.parse(nowTime);
        } catch (ParseException e) {
            Log.e(TAG, "validateTimeIntervals" + e);
            e.printStackTrace();
            return false;
        }

        // lower bound is the first argument, upper bound the second
        long t = date2.getTime();
        long t1 = date1.getTime();
        long now = _date.getTime();

        // Both ends are inclusive: with bounds "13:00" and "13:30", now "13:00", "13:15" and
        // "13:30" return true and "13:31" returns false. A range that crosses midnight, such as
        // "22:00" to "02:00", has its lower bound above its upper one and so never matches.
        if (t <= now &&
                now <= t1) {
            return true;
        }
        return false;

    }

    /**
     * Converts a UTC time of day given as "hh:mm:ss a" into local 24-hour "HH:mm" by adding the
     * device's current offset, computed as in formatUTCToLocal. With offset +05:00, "01:15:00 PM"
     * becomes "18:15", and "09:00:00 PM" wraps past midnight to "02:00" because only the time is
     * printed. A null, empty or "null" input returns an empty string; anything that fails to
     * parse, including an AM/PM marker not in the default locale's form, returns "N.A.".
     */
    public static String formatUTCToLocalAndTime(String time) {
        String finalTimeStr = "";
        try {
            if (isNotNull(time)) {
                String pattern = "hh:mm:ss a";
                DateTimeZone zone = DateTimeZone.getDefault();
                org.joda.time.format.DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
                DateTime dt = dtf.parseDateTime(time);
                DateTime currentDateTime = new DateTime();
                LocalDateTime l = new LocalDateTime(currentDateTime);
                DateTimeZone gmt = DateTimeZone.UTC;
                DateTime nowAsUtc = l.toDateTime(gmt);
                long dt1 = currentDateTime.getMillis();
                long dt2 = nowAsUtc.getMillis();
                int offsetDifference = (int) (dt2 - dt1);
                finalTimeStr = dt.withZoneRetainFields(DateTimeZone.UTC).plusMillis(offsetDifference).toString(DateTimeFormat.forPattern("HH:mm"));
            }
        } catch (Exception e) {
            Log.e(TAG, "formatUTCToLocalAndTime " + e);
            return "N.A.";
        }
        return finalTimeStr;
    }

    /**
     * Joins the array's entries with newlines, then drops the leading newline the loop puts before
     * the first one: ["a","b"] gives "a\nb" and an empty array gives an empty string. Any
     * exception, such as a null array, returns the generic error text instead.
     */
    public static String parseError(Context context, JSONArray errors) {
        try {
            String errorMsg = "";
            for (int i = 0; i < errors.length(); i++) {
                errorMsg += "\n" + errors.getString(i);
            }
            return errorMsg.startsWith("\n") ? errorMsg.replaceFirst("\n", "") : errorMsg;
        } catch (Exception e) {
            Log.e(TAG, "parseError" + e);
            return context.getString(R.string.error_something_wrong);
        }
    }

    /**
     * The session is cleared before the dialog is built, so stored user data is gone even if the
     * dialog is never answered; OK only dismisses, and this method starts no other screen.
     */
    public static void displayAlertForAuthentication(Context context) {
        clearSession(context);
        new AlertDialog.Builder(context,R.style.LightDialogTheme)
                .setTitle(context.getString(R.string.text_sorry))
                .setMessage(context.getString(R.string.error_you_not_auth_user_login_again))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> {
                }).show();
    }

    /**
     * Shows a dialog that closes only through OK. OK stores false through
     * GcmPref.saveGcmSentDetails, opens the app's store page and closes every activity in the task
     * via finishAffinity, so the context must be an Activity. If no app can open that page, the
     * general store page is tried instead; a failure there is not caught.
     */
    public static void forceUpdate(Context context) {
        new AlertDialog.Builder(context,R.style.LightDialogTheme)
                .setTitle(context.getString(R.string.text_update))
                .setMessage(context.getString(R.string.msg_app_version_is_depricated))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> {
                    dialog.cancel();
                    try {
                        GcmPref.saveGcmSentDetails(context, false);
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.velrero.salahnearby")));
                        ((Activity) context).finishAffinity();
                    } catch (ActivityNotFoundException anfe) {
                        GcmPref.saveGcmSentDetails(context, false);
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps")));
                        ((Activity) context).finishAffinity();
                    }
                }).show();
    }

    /**
     * Stores false through GcmPref.saveGcmSentDetails and then removes user preferences; any
     * exception is logged and swallowed, so callers such as displayAlertForAuthentication go on
     * regardless.
     */
    public static void clearSession(Context context) {
        try {
            GcmPref.saveGcmSentDetails(context, false);
            UserPref.remove(context);
        } catch (Exception e) {
            Log.e(TAG, "clearSession" + e);
        }
    }

    /**
     * Null, empty and "null" text, as isNotNull judges them, give a toast instead of the share
     * chooser.
     */
    public static void shareBtnNotification(Context context, NotificationModel notificationModel) {
        String message = notificationModel.getNotificationTxt();
        if (isNotNull(message)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Forwarded From SALAH NearBy: \n \n" + message + "\n \n" + "If you don't have App Download now https://play.google.com/store/apps/details?id=com.velrero.salahnearby");
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else {
            Toast.makeText(context, context.getString(R.string.msg_no_msg_share), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a fixed invitation with the store link; the text does not depend on any stored data.
     */
    public static void appShare(Context context) {
        String text = "To know Masjid's around you & Salah times, please ic_download this app. It will work in any city in world" + "\n https://play.google.com/store/apps/details?id=com.velrero.salahnearby";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + text);
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Shows a title-less dialog with the privacy-policy layout; no button is wired here, so it
     * closes through a back press, as a Dialog is cancelable by default.
     */
    public static void setAlertDialogPolicy(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_privacy_policy);
        TextView txtPolicyContent = dialog.findViewById(R.id.txtPolicyContent);
        txtPolicyContent.setText(context.getString(R.string.msg_about_us_full_privacy_policy));
        dialog.show();
    }

    /**
     * Turns 24-hour "H:mm" into 12-hour "hh:mm" without an AM/PM marker, so "13:05" and "01:05"
     * both give "01:05" and "9:30" gives "09:30". Null, empty or "null" gives "N.A."; unparsable
     * text, including "N.A." itself, is returned unchanged.
     */
    public static String convert12Hr(String timing) {
        if (isNotNull(timing)) {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm", Locale.getDefault());
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm", Locale.getDefault());
            Date _24HourDt = null;
            try {
                _24HourDt = _24HourSDF.parse(timing);
            } catch (ParseException e) {
                e.printStackTrace();
                return timing;
            }
            return _12HourSDF.format(_24HourDt).toLowerCase();
        } else {
            return "N.A.";
        }
    }

    /**
     * Shifts a 24-hour prayer time by the user's adjustment for the given spinner position and
     * returns it as 12-hour text without marker. The stored value is offset by 120, so subtract120
     * turns it into signed minutes: a stored "135" adds 15 minutes and turns "13:50" into "14:05",
     * shown as "02:05", while "100" subtracts 20. A missing stored value gives "0", so no shift.
     * "N.A.", empty input or any failure, such as a non-numeric stored value, returns "N.A.".
     */
    public static String adjustPrayerTime24HrTo12Hr(Context context, String timing, int spinnerPosition) {
        String newTiming = "N.A.";
        try {
            if (isNotNull(timing) && !timing.equalsIgnoreCase("N.A.")) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = format.parse(timing);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The spinner position is passed to the preference lookup as a string, so position
                // 2 is passed as "2".
                int minutesToAdd = Integer.parseInt(subtract120(AdjustPrayerTimePref
                        .getSalahTimeDuration(context, spinnerPosition+"")));
                // Calendar.add rolls the date when needed and only HH:mm is printed, so shifts
                // wrap around midnight: "23:59" plus 15 minutes becomes "00:14".
                calendar.add(Calendar.MINUTE, minutesToAdd);
                newTiming = convert12Hr(format.format(calendar.getTime()));
            }
        } catch (Exception e) {
            Log.e(TAG, "adjustPrayerTime24HrTo12Hr" + e);
        }
        return newTiming;
    }

    /**
     * Same shift as adjustPrayerTime24HrTo12Hr, but the result comes from convert24HrTo12Hr and so
     * keeps a lower-case marker: "13:50" with a stored "135" becomes "02:05 pm" in an English
     * locale. Failures are logged under their own tag and give "N.A.".
     */
    public static String adjustPT24HrTo12HrAMPM(Context context, String timing, int spinnerPosition) {
        String finalTiming = "N.A.";
        try {
            if (isNotNull(timing) && !timing.equalsIgnoreCase("N.A.")) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = format.parse(timing);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int minutesToAdd = Integer.parseInt(subtract120(AdjustPrayerTimePref
                        .getSalahTimeDuration(context, spinnerPosition+"")));
                calendar.add(Calendar.MINUTE, minutesToAdd);
                finalTiming = convert24HrTo12Hr(format.format(calendar.getTime()));
            }
        } catch (Exception e) {
            Log.e("adjustPrayerTime", "" + e);
        }

        return finalTiming;
    }

    /**
     * Parses 12-hour text with a marker, such as "02:05 PM", into "14:05". Null, empty, "null" and
     * "N.A." give "N.A."; other text that does not parse is returned unchanged.
     */
    public static String convert12Hrto24Hr(String timing) {
        if (isNotNull(timing) && !timing.equalsIgnoreCase("N.A.")) {
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date _24HourDt = null;
            try {
                _24HourDt = _12HourSDF.parse(timing);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, "convert12hrto24hrr" + e);
                return timing;

            }
            return _24HourSDF.format(_24HourDt);
        } else {
            return "N.A.";
        }
    }

    /**
     * Besides null, empty, "null" and "N.A.", a plain "0" also counts as no time and gives "N.A.".
     * "H:mm" accepts one or two hour digits, so "9:05" and "21:05" give "09:05 am" and "09:05 pm"
     * in an English locale; the marker is lower-cased.
     */
    public static String convert24HrTo12Hr(String timing) {
        if (isNotNull(timing) && !timing.equalsIgnoreCase("N.A.") && !timing.equalsIgnoreCase("0")) {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm", Locale.getDefault());
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date _24HourDt = null;
            try {
                _24HourDt = _24HourSDF.parse(timing);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, "convert24HrTo12Hr" + e);
                return timing;

            }
            return _12HourSDF.format(_24HourDt).toLowerCase();
        } else {
            return "N.A.";
        }
    }

    /**
     * The four-letter text "null" counts as absent, like a real null or an empty string; strings
     * of spaces count as present.
     */
    public static boolean isNotNull(String value) {
        return !(value == null || value.equals("null") || value.isEmpty());
    }

    /**
     * Formats the current time with getCurrentTime and parses it back through formatDateTime,
     * giving today's local date as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return formatDateTime(getCurrentTime(), "yyyy-MM-dd");
    }

    /**
     * Uses the device's default zone and a 24-hour clock, in the "yyyy-MM-dd HH:mm:ss" form
     * formatDateTime expects.
     */
    public static String getCurrentTime() {
        final Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(currentDate);
    }

    /**
     * Sets today's hour and minute from "H:mm" and compares with now; seconds and milliseconds
     * keep the values from the moment cal was created, which is no earlier than nowCal. At
     * 13:15:42, "13:14" returns true while "13:15" returns false, because cal then sits a moment
     * after now. Text without a colon or with non-numeric parts throws to the caller; anything
     * after the minute, as in "13:15:00", is ignored.
     */
    public static boolean checkSalahMissedOrNot(String salahTiming) {
        String[] parts = salahTiming.split(":");
        Calendar nowCal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        if (cal.before(nowCal)) {
            //date has passed
            return true;
        }
        return false;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string into the given pattern; if it does not parse, the
     * input comes back unchanged rather than empty.
     */
    public static String formatDateTime(String time, String format) {
        String formattedDate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(time);
            formattedDate = formatter.format(date);
        } catch (ParseException e) {
           Log.e(TAG, "formatDateTime" + e);
            return time;
        }
        return formattedDate;
    }

    /**
     * Converts a stored adjustment into signed minutes: "135" gives "15" and "100" gives "-20".
     * Null, empty or "null" gives "0", meaning no shift rather than minus 120; non-numeric text
     * throws NumberFormatException to the caller.
     */
    public static String subtract120(String value) {
        String finalValue = "0";
        if (isNotNull(value)) {
            finalValue = Integer.parseInt(value) - 120 + "";
        }
        return finalValue;
    }

    /**
     * Inverse of subtract120: "15" gives "135" and "-20" gives "100"; absent input still gives
     * "0".
     */
    public static String addition120(String value) {
        String finalValue = "0";
        if (isNotNull(value)) {
            finalValue = Integer.parseInt(value) + 120 + "";
        }
        return finalValue;
    }

    /**
     * Requires an active network that reports itself connected, unlike isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default zone; text after the minutes, such as seconds, is
     * ignored because parse does not need the whole string. On failure it returns 0, which the
     * later-than-now tests in scheduleLocalNotification never accept.
     */
    public static long getFormattedDateTimeInMillis(String time) {
        long timeInMilliseconds = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date mDate = null;
        try {
            mDate = sdf.parse(time);
            timeInMilliseconds = mDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "getFormattedDateTimeInMillis" + e);
        }

        return timeInMilliseconds;
    }


    /**
     * Cancels every notification this app has posted, not only the prayer reminders.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Schedules a broadcast for the next prayer found in the stored upcoming-times JSON, or clears
     * posted notifications when reminders are turned off. Each array entry holds a date and prayer
     * times; entries are scanned in order and, within one, fajr, dhuhr, the Asr variant picked by
     * the stored Asr type, maghrib and isha are checked in turn, the first time later than now
     * winning. A missing key or bad JSON ends in the catch with nothing scheduled.
     */
    public static void scheduleLocalNotification(Context context) {
        try {
            if (AppPref.isNotificationEnabled(context)) {
                JSONArray upcomingMosque = new JSONArray(UserPref.getUpcomingMosque(context));
                if (upcomingMosque.length() > 0) {
                    String date = "";
                    String fazarKey = context.getString(R.string.txt_fajr);
                    String duharKey = context.getString(R.string.txt_duhar);
                    String magribKey = context.getString(R.string.txt_maghrib);
                    String ishaKey = context.getString(R.string.txt_isha);
                    Calendar currentCal = Calendar.getInstance();
                    long upcomingTime = 0L;
                    String currentKey = "";
                    String currentVal = "";
                    for (int i = 0; i < upcomingMosque.length(); i++) {

                        JSONObject object = upcomingMosque.getJSONObject(i);
                        date = object.getString("date");
                        Boolean asrType = UserPref.getAsrType(context);
                        // Example at 13:00: with fajr "05:10" and dhuhr "13:20" on the first
                        // entry's date, fajr is past and dhuhr is later, so txt_duhar and that
                        // day's 13:20 in milliseconds are kept and the loop stops.
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("fajr")) > currentCal.getTimeInMillis()) {
                            currentKey = fazarKey;
                            currentVal = object.getString("fajr");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("fajr"));
                            break;
                        }
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("dhuhr")) > currentCal.getTimeInMillis()) {
                            currentKey = duharKey;
                            currentVal = object.getString("dhuhr");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("dhuhr"));
                            break;
                        }
                        // The time test comes before the Asr type test in both branches, so "asr"
                        // and "asr_shafi" are both read whenever these checks are reached and each
                        // must be present; only the branch matching the stored type can be chosen.
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("asr")) > currentCal.getTimeInMillis() && asrType == true) {
                            currentKey = context.getString(R.string.txt_asr);
                            currentVal = object.getString("asr");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("asr"));
                            break;
                        }
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("asr_shafi")) > currentCal.getTimeInMillis() && asrType == false) {
                            currentKey = context.getString(R.string.txt_asr_shafi);
                            currentVal = object.getString("asr_shafi");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("asr_shafi"));
                            break;
                        }
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("maghrib")) > currentCal.getTimeInMillis()) {
                            currentKey = magribKey;
                            currentVal = object.getString("maghrib");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("maghrib"));
                            break;
                        }
                        if (getFormattedDateTimeInMillis(date + " " + object.getString("isha")) > currentCal.getTimeInMillis()) {
                            currentKey = ishaKey;
                            currentVal = object.getString("isha");
                            upcomingTime = getFormattedDateTimeInMillis(date + " " + object.getString("isha"));
                            break;
                        }
                    }
                    //scheduled alram by using date,time in string format
                    SharedPreferences sharedPreferences = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
                    // scheduleAlarm also counts under notificationPref; the time it schedules is
                    // kept under its own key.
                    int count = sharedPreferences.getInt("notificationPref", 0);
                    long notificationTime = sharedPreferences.getLong("notificationTime", 0);

                    Log.e("notification scheduled", date + "," + currentVal + "," + currentKey);
                    Log.e("notification>>> " + notificationTime, upcomingTime + "<<<<notificationTime");
                    // Schedules only when a prayer was found and its time differs from the one
                    // saved by the previous call, so repeated calls before that prayer add no
                    // second alarm.
                    if (upcomingTime > 0 && !currentKey.equals("") && notificationTime != upcomingTime) {
                        Intent intentAlarm = new Intent(context, NotificationReceiver.class);
                        // The "upcoming_mosque" extra carries the prayer's label from the string
                        // resources, and "upcoming_time" the trigger time in milliseconds.
                        intentAlarm.putExtra("upcoming_mosque", currentKey);
                        intentAlarm.putExtra("upcoming_time", upcomingTime);
                        PendingIntent alarmIntent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // The counter is the request code, so each scheduled reminder gets its
                            // own PendingIntent and earlier ones are not replaced. From Android S
                            // on a mutability flag is required; before that FLAG_ONE_SHOT lets the
                            // PendingIntent be used once.
                            alarmIntent = PendingIntent.getBroadcast(context, count, intentAlarm, PendingIntent.FLAG_MUTABLE);
                        } else {
                            alarmIntent = PendingIntent.getBroadcast(context, count, intentAlarm, PendingIntent.FLAG_ONE_SHOT);
                        }
                        //update old value with new values
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The PendingIntent already holds the old count; the pre-increment stores
                        // count plus one for the next call.
                        editor.putInt("notificationPref", ++count);
                        editor.putLong("notificationTime", upcomingTime);
                        editor.apply();

                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC does not wake a sleeping device, so the broadcast may arrive when
                        // the device next wakes rather than exactly on time.
                        alarmManager.setExact(AlarmManager.RTC, upcomingTime, alarmIntent);
                    }
                }
            } else {
                clearNotification(context);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleLocalNotification => " + e);
        }
    }

    /**
     * Schedules a single wake-up broadcast for the next alarm from the database. If
     * getNextAlarm(false) returns none, getNextAlarm(true) is used instead. With no alarm left,
     * the scheduled one is cancelled.
     */
    public static void scheduleAlarm(Context context){
        try {
            if (MyApplication.getWritableDatabase().readAlarmCount() > 0) {

                List<Alarm> upcomingAlarm = MyApplication.getWritableDatabase().getNextAlarm(false);
                if (upcomingAlarm.isEmpty()) {
                    upcomingAlarm = MyApplication.getWritableDatabase().getNextAlarm(true);
                }
                Calendar currentCal = Calendar.getInstance();
                String timing = "";
                long upcomingTime = 0;
                String alarmName = "";
                // Each pass overwrites timing, name and time, so the values left after the loop,
                // those of the last listed alarm, are what get scheduled.
                for (int i = 0; i < upcomingAlarm.size(); i++) {
                    timing = upcomingAlarm.get(i).getTimeInString();
                    alarmName = upcomingAlarm.get(i).getAlarmName();
                    // A time already past today moves the calendar to tomorrow: at 14:00, "05:00"
                    // is set for tomorrow and "15:30" for today.
                    if(L.checkSalahMissedOrNot(timing)){
                        currentCal.add(Calendar.DAY_OF_MONTH,1);
                    }
                    String[] parts = timing.split(":");
                    currentCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
                    currentCal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
                    // Only hour and minute are set, so seconds and milliseconds stay as they were
                    // when currentCal was created, and the trigger falls that far after the
                    // minute.
                    upcomingTime = currentCal.getTimeInMillis();
                }

                SharedPreferences sharedPreferences = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt("notificationPref", 0);
                long alarmTime = sharedPreferences.getLong("alarmTime", 0);
                // An empty alarm list leaves upcomingTime at 0, so nothing is scheduled; a time
                // equal to the saved "alarmTime" is skipped too.
                if (upcomingTime > 0 && alarmTime != upcomingTime) {
                    Log.e("alarm scheduled", alarmName + "," + timing + "," + upcomingTime);
                    Intent intent =new Intent(context, AlarmAlertBroadcastReceiver.class);
                    intent.putExtra("name",alarmName);
                    intent.putExtra("upcoming_time",timing);
                    SharedPreferences.Editor editor= sharedPreferences.edit();
                    editor.putInt("notificationPref",count+1);
                    editor.putLong("alarmTime",upcomingTime);
                    editor.apply();
                    PendingIntent pendingIntent=null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        // Request code 0 is fixed, so every call targets the same PendingIntent
                        // identity; it is replaced, so it carries the alarm now scheduled.
                        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    }else {
                        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP wakes the device at the trigger time, which equals the
                    // upcomingTime just saved.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentCal.getTimeInMillis(), pendingIntent);
                }
            } else {
                // No bell is left: the alarm scheduled for the last one is cancelled, and its
                // time no longer counts as scheduled.
                PendingIntent scheduled = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmAlertBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                // FLAG_NO_CREATE returns null when no such PendingIntent exists, and matching
                // ignores extras, so this bare intent finds the one built with name and time.
                // Resetting alarmTime to 0 lets the next scheduled alarm pass the duplicate check
                // even at the same time.
                if (scheduled != null) {
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(scheduled);
                    scheduled.cancel();
                }
                context.getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit().putLong("alarmTime", 0).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleAlarm" + e);
        }
    }

    /**
     * Schedules two broadcasts for today: one at silenceTime to the silencing receiver and one at
     * normalTime to the restoring receiver, both given as "hh:mm a" in local time. Request codes
     * id and id plus 100 give each pair its own PendingIntents, and cancelAutoSilentSchedule
     * rebuilds the same ones from the same id. Both times are parsed before either alarm is set,
     * so bad text schedules nothing; the exception is printed and swallowed.
     */
    public static void scheduleSilentManager(Context context, int id, String silenceTime, String normalTime) {

        try {
            Intent silentIntent = new Intent(context, SilenceModeActivator.class);
            Intent soundIntent = new Intent(context, SilenceModeDeactivator.class);

            PendingIntent silentPendingIntent = null;
            PendingIntent soundPendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                 // Before S, FLAG_CANCEL_CURRENT replaces an existing PendingIntent with the same
                 // code; from S on the flags give only mutability, as that version requires.
                 silentPendingIntent = PendingIntent.getBroadcast(context, id,
                        silentIntent, PendingIntent.FLAG_MUTABLE);
                 soundPendingIntent = PendingIntent.getBroadcast(context, id + 100,
                        soundIntent, PendingIntent.FLAG_MUTABLE);

            } else {
                 silentPendingIntent = PendingIntent.getBroadcast(context, id,
                        silentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                 soundPendingIntent = PendingIntent.getBroadcast(context, id + 100,
                        soundIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            AlarmManager amSilent = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            DateTimeFormatter formatter = DateTimeFormat.forPattern("hh:mm a");
            DateTime silenceTimeOfDay = formatter.parseDateTime(silenceTime);
            DateTime silenceAt = new DateTime()
                    .withTime(silenceTimeOfDay.toLocalTime());
            DateTime normalTimeOfDay = formatter.parseDateTime(normalTime);
            DateTime normalAt = new DateTime()
                    .withTime(normalTimeOfDay.toLocalTime());
            amSilent.setExact(AlarmManager.RTC_WAKEUP, silenceAt.getMillis(), silentPendingIntent);
            amSilent.setExact(AlarmManager.RTC_WAKEUP, normalAt.getMillis(), soundPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the two PendingIntents with the same receiver classes and request codes as
     * scheduleSilentManager, so the id must match the one used there; both are cancelled and their
     * alarms removed.
     */
    public static void cancelAutoSilentSchedule(Context context, int id) {
        Intent silentIntent = new Intent(context, SilenceModeActivator.class);
        Intent soundIntent = new Intent(context, SilenceModeDeactivator.class);

        PendingIntent silentPendingIntent = null;
        PendingIntent soundPendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            silentPendingIntent = PendingIntent.getBroadcast(context, id,
                    silentIntent, PendingIntent.FLAG_MUTABLE);
            soundPendingIntent = PendingIntent.getBroadcast(context, id + 100,
                    soundIntent, PendingIntent.FLAG_MUTABLE);

        } else {
            silentPendingIntent = PendingIntent.getBroadcast(context, id,
                    silentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            soundPendingIntent = PendingIntent.getBroadcast(context, id + 100,
                    soundIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        AlarmManager amSilent = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        silentPendingIntent.cancel();
        soundPendingIntent.cancel();
        amSilent.cancel(silentPendingIntent);
        amSilent.cancel(soundPendingIntent);
    }


    /**
     * Builds a short weekday, the day of month without padding, a short month, a comma and the
     * year with no space after the comma, all in the default locale.
     */
    public static String getFormattedFullDate() {
        Calendar calendar = Calendar.getInstance();
        String dayOfTheWeek = new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime());
        String monthString = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime());
        return dayOfTheWeek + " " + calendar.get(Calendar.DATE) + " " + monthString + "," + calendar.get(Calendar.YEAR);
    }

    /**
     * requestWindowFeature only works before the activity's content is set, so this must be called
     * before setContentView. The flags hide the status bar and let the layout extend under it.
     */
    public static void setStatusbar(AppCompatActivity appCompatActivity) {
        appCompatActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appCompatActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The body is read completely as a string, which can be done only once and closes it, so the
     * caller must not read it again; a null body or a read failure gives an empty string.
     */
    public static String getErrorFromNetwork(ResponseBody responseBody) {
        try {
            if (responseBody != null)
                return responseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every call logs the event name "share_image", with the passed value under "activity_name";
     * failures are logged and swallowed.
     */
    public static void setEvent(Context context, String value) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("activity_name", value);
            firebaseAnalytics.logEvent("share_image", bundle);
        } catch (Exception e) {
            Log.e(TAG, "setEvent: " + e.getMessage());
        }

    }

    /**
     * Shows the user a message drawn from an error response body, chosen by status code. Parsing
     * comes before the code check, so a body that is not a JSON object falls into the catch and
     * shows the generic error even for 401. A 401 clears the session and shows the authentication
     * dialog; 422 shows "message" only when present; 404 needs "message", or the null access ends
     * in the generic error.
     */
    public static void handleNetworkError(Context context, String body, int code) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject jsonObject = (JsonObject) parser.parse(body);
            if (code == 401) {
                L.displayAlertForAuthentication(context);
            } else if (code == 422) {
                if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                    L.t(context, jsonObject.get("message").getAsString());
                }
            } else if (code == 404) {
                L.t(context, jsonObject.get("message").getAsString());
            } else {
                // For other codes the first present field among "message", "error_description" and
                // "errors" is shown. Gson's getAsString works on a primitive or a one-element
                // array, so any other "errors" value throws and falls into the generic error.
                if (L.isNotNull(body)) {
                    if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                        L.t(context, jsonObject.get("message").getAsString());
                    } else if (jsonObject.has("error_description") && !jsonObject.get("error_description").isJsonNull()) {
                        L.t(context, jsonObject.get("error_description").getAsString());

                    } else if (jsonObject.has("errors") && !jsonObject.get("errors").isJsonNull()) {
                        L.t(context, jsonObject.get("errors").getAsString());
                    } else {
                        L.t(context, context.getString(R.string.error_something_wrong));
                    }
                } else {
                    L.t(context, context.getString(R.string.error_something_wrong));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "handleNetworkError " + e);
            L.t(context, context.getString(R.string.error_something_wrong));
        }
    }

    /**
     * Only a 401 with a non-null "message" shows text from the body; a 401 without one shows
     * nothing, and every other code shows the generic error. Non-object bodies end in the catch as
     * in handleNetworkError.
     */
    public static void handleUserNotFound(Context context, String body, int code) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject jsonObject = (JsonObject) parser.parse(body);
            if (code == 401) {
                if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull()) {
                    L.t(context, jsonObject.get("message").getAsString());
                }
            } else {
                L.t(context, context.getString(R.string.error_something_wrong));
            }
        } catch (Exception e) {
            Log.e(TAG, "handleNetworkError " + e);
            L.t(context, context.getString(R.string.error_something_wrong));
        }
    }

    /**
     * Wipes local account state in order: user details saved as empties then removed, the GcmPref
     * flag cleared and removed, OAuth data cleared, the API client's cache and instance reset, and
     * deleteTable called for "Favorites". Unlike clearSession nothing is caught here, so a failure
     * stops the remaining steps.
     */
    public static void resetData(Context context) {
        GcmPref.saveGcmSentDetails(context, false);
        UserPref.saveUserDetails(context, "", "", "", "", "", 0);
        GcmPref.remove(context);
        UserPref.remove(context);
        UserPref.clearOAuthData(context);
        ApiClient.clearCache();
        ApiClient.resetRetrofit();
        MyApplication.getWritableDatabase().deleteTable("Favorites");
    }

    public static void networkLog(String apiName, Response<JsonObject> response, String logged_user_id) {
    }

    public static void networkArrayLog(String apiName, Response<JsonArray> response, String logged_user_id) {
    }
}
