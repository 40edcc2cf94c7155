/*
 * Startup screen that initializes Firebase, sets the title fonts and then runs a chain of
 * asynchronous steps before leaving. When online, it first asks the server whether this build must
 * or may update. It then checks the phone-state permission, fetches the messaging token, registers
 * the device with the server, and finally opens either location selection or the dashboard. Errors
 * along the way lead on to the next step rather than stopping. The chain does not continue past a
 * force-update answer or the update dialog's OK button. On the first launch, it also stores and
 * posts a local welcome notification.
 */
package com.velrero.salahnearby.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.appIntro.DefaultIntro;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.GcmPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeSplash extends AppCompatActivity {


    private String TAG = this.getClass().getSimpleName();
    /**
     * Set in onCreate to the instance being created; nothing in this class clears it.
     */
    public static Activity mActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(HomeSplash.this);
        setContentView(R.layout.activity_home_splash);
        mActivity = this;
        init();
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on the splash screen
    }

    public void init() {
        // Firebase is initialized here, ahead of the later token fetch in sendTokenDeviceId.
        FirebaseApp.initializeApp(HomeSplash.this);
        TextView txtLaunch = findViewById(R.id.txt_lauch);
        TextView txtSalah = findViewById(R.id.txt_salah);

        Typeface font = Typeface.createFromAsset(getAssets(), "font_Prida_Bold.otf");
        txtSalah.setTypeface(font);
        txtLaunch.setTypeface(font);

        // This preference file holds only the first-launch flag used below.
        SharedPreferences preferences = getSharedPreferences("ApplicationPref", Context.MODE_PRIVATE);

        // When offline, the update check is skipped and the chain starts at the permission step.
        if (L.isNetworkAvailable(HomeSplash.this))
            checkForForceUpdate();
        else checkPermission();

        //use of in app notification
        boolean isFirstTimeLogin = (preferences.getBoolean("my_first_time", true));
        // "my_first_time" defaults to true, so a fresh install gets the welcome notification once.
        // The flag is then set to false, and apply writes it asynchronously.
        if (isFirstTimeLogin) {
            notification(getResources().getString(R.string.text_welcome_to_salah_nearby), getResources().getString(R.string.inAppNotification));
            preferences.edit().putBoolean("my_first_time", false).apply();
        }

        L.setEvent(this, getClass().getSimpleName());
    }

    private void checkForForceUpdate() {
        // Sends the platform name and a fixed build string. The server's answer arrives in
        // parseJSONResponse.
        Call<JsonObject> call = ApiClient.getDefaultTokenClient(HomeSplash.this).create(GeneralInterface.class)
                .checkForceUpdate("android", "47");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("checkForceUpdate", response, error);
                // Only 200 is parsed. Any other status, 201 included, goes to the error branch,
                // which still continues to the permission check.
                if (response.isSuccessful() && response.code() == 200)
                    parseJSONResponse(response.body());
                else {
                    L.handleNetworkError(HomeSplash.this, error, response.code());
                    checkPermission();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e("mye", "onFailure " + t.getMessage());
                checkPermission();
            }
        });
    }

    public void parseJSONResponse(JsonObject responseBody) {
        try {

            // A data value of 1 continues, 0 hands off to the force-update handler, 2 shows the
            // optional update dialog, and any other number continues. A null body or a missing or
            // non-numeric "data" throws, is caught, and also continues.
            int data = responseBody.get("data").getAsInt();
            if (data == 1)
                checkPermission();
            else if (data == 0)
                L.forceUpdate(HomeSplash.this);
            else if (data == 2) {
                update();
            } else {
                checkPermission();
            }

        } catch (Exception e) {
            Log.e(TAG, "parseJSONResponse" + e);
            checkPermission();
        }
    }

    public void checkPermission() {

        // Below Android M (API 23), permissions are granted at install time, so no runtime request
        // is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callNextActivity();
        } else {
            if (ContextCompat.checkSelfPermission(HomeSplash.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request uses code 152, which onRequestPermissionsResult matches before
                // deciding whether to move on.
                ActivityCompat.requestPermissions(HomeSplash.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        152);
            } else
                callNextActivity();
        }

    }

    //re-check the permission once the request has been answered
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-running checkPermission moves on once the permission is granted; a denial moves on
        // without it. An empty result, as from an interrupted request, is ignored.
        if (grantResults.length > 0 && (requestCode == 152 || requestCode == 153)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                checkPermission();
            else callNextActivity();
        }
    }

    private void callNextActivity() {
        // The background thread waits 100 ms and then starts the token fetch. Because the fetch
        // sits in finally, it still runs when the sleep is interrupted.
        Thread background = new Thread() {
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: " + e.getMessage());
                } finally {
                    //FCM code
                    sendTokenDeviceId();
                }
            }
        };
        background.start();
    }

    private void openNextActivity() {

        Intent intent;
        // An empty or missing "city" preference means no city has been chosen yet, so location
        // selection opens with a "source" of "HomeSplash"; otherwise the dashboard opens.
        String city = getSharedPreferences("city", Context.MODE_PRIVATE).getString("city", "");
        if (city.isEmpty()) {
            intent = new Intent(HomeSplash.this, SelectLocationActivity.class);
            intent.putExtra("source", "HomeSplash");
        } else {
            intent = new Intent(HomeSplash.this, Dashboard.class);
        }
        startActivity(intent);
        // The splash finishes right after starting the target. If the intro has not been shown, it
        // is then started on top, so closing it returns to the target screen.
        finish();
        if (!UserPref.isUserShowIntro(HomeSplash.this)) {
            intent = new Intent(HomeSplash.this, DefaultIntro.class);
            startActivity(intent);
        }
    }

    /*************************FCM Implementation**************************/
    private void sendTokenDeviceId() {
        // Play services Task listeners added without an executor run on the main thread, so the
        // later startActivity calls happen there, not on the background thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A failed token fetch, or a null or empty token, sends no save request and opens the
            // next screen.
            if (!task.isSuccessful()) {
                Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                openNextActivity();
                return;
            }
            // Get new FCM registration token
            Log.e(TAG, "sendTokenDeviceId:" + "FCM token => " + task.getResult());
            String fcmKey = task.getResult();

            if (fcmKey != null && !fcmKey.isEmpty()) {

                String deviceId = MyApplication.deviceId;
                JsonObject deviceObj = new JsonObject();
                deviceObj.addProperty("devise_id", deviceId);
                deviceObj.addProperty("fcm_key", fcmKey);
                deviceObj.addProperty("os", "Android");
                // Latitude and longitude come from the saved city and are sent with the device
                // record.
                deviceObj.addProperty("latitude", CityPref.getLat(HomeSplash.this));
                deviceObj.addProperty("longitude", CityPref.getLng(HomeSplash.this));
                deviceObj.addProperty("product", getPackageName());
                callSaveDeviceAPI(deviceObj);

            } else openNextActivity();
        });
    }

    private void callSaveDeviceAPI(JsonObject deviceObj) {
        Log.e("mye", "deviceObj " + deviceObj);
        Call<JsonObject> call = ApiClient.getClient(HomeSplash.this).create(GeneralInterface.class)
                .saveUserDevice(deviceObj);
        // Every outcome of the save request, whether success, error status or failure, ends in
        // openNextActivity, so the splash always moves on from here.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("saveUserDevice", response, error);

                if (response.code() == 200 || response.code() == 201) {
                    // The sent flag is stored only for a 200 or 201 with a non-null body.
                    if (response.body() != null)
                        GcmPref.saveGcmSentDetails(HomeSplash.this, true);
                    openNextActivity();
                } else {
                    Log.e(TAG, "saveUserDevice : errorMessage - " + error);
                    L.handleNetworkError(HomeSplash.this, error, response.code());
                    openNextActivity();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG, "saveUserDevice : onFailure - " + t.getMessage());
                openNextActivity();
            }
        });
    }

    /**
     * Records the message in the local notification table with a formatted timestamp, then posts a
     * system notification that opens the dashboard. It then saves the next notification id and
     * broadcasts "pushNotification". Any exception is caught and logged, so a failure here does
     * not stop the splash.
     */
    private void notification(String title, String msg) {
        try {
            initChannels(this);

            MyApplication.getWritableDatabase().insertIntoTableNotification(title, "Admin Message", msg,
                    L.formatDateTime(L.getCurrentTime(), "dd-MM-yyyy hh:mm a"), "", "", false, "", "", "", "");

            Intent intent = new Intent(this, Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // From Android 12 (API 31), a PendingIntent must declare its mutability, so
            // FLAG_MUTABLE is used there; earlier versions use FLAG_ONE_SHOT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            SharedPreferences notificationPref = getSharedPreferences("notificationPref", Context.MODE_PRIVATE);
            // The stored counter starts at 0 and is incremented after each post, so successive
            // notifications get ids 0, 1, 2, and so on, and none replaces an earlier one.
            int notificationId = notificationPref.getInt("notificationPref", 0);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id "default" must match the channel created in initChannels on Android O
            // and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setSmallIcon(R.drawable.ic_small_noti_logo_48);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            notificationBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notificationBuilder.build());

            SharedPreferences.Editor mEditor = notificationPref.edit();
            mEditor.putInt("notificationPref", ++notificationId);
            mEditor.apply();

            Intent notificationIntent = new Intent();
            notificationIntent.setAction("pushNotification");
            // The broadcast carries only the "pushNotification" action, with no extras.
            sendBroadcast(notificationIntent);

        } catch (Exception e) {
            Log.e(TAG, "notification" + e);
        }
    }

    private void initChannels(Context context) {
        // Notification channels exist only from Android O (API 26). Creating a channel with an
        // existing id again does not add a duplicate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel for incoming invitations");
        nm.createNotificationChannel(channel);
    }


    public void update() {
        // The dialog cannot be dismissed by back or outside touch, so one of the two buttons
        // decides the flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeSplash.this, R.style.LightDialogTheme)
                .setTitle(getResources().getString(R.string.text_update))
                .setMessage(getResources().getString(R.string.msg_new_update_available_info))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, id) -> {
                    dialog.cancel();
                    // Cancel declines the optional update and resumes the chain at the permission
                    // step.
                    checkPermission();
                })
                .setPositiveButton(getResources().getString(R.string.text_ok), (dialog, id) -> {
                    dialog.cancel();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.velrero.salahnearby")));
                        // finishAffinity closes this task's activities after the store page opens.
                        // If no app can handle the listing link, the general store link is tried
                        // instead.
                        finishAffinity();
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps")));
                        finishAffinity();
                    }
                });

        builder.show();
    }
}
