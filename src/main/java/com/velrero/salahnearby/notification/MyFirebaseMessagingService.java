/*
 * Handles Firebase Cloud Messaging pushes and device token refreshes. For a push,
 * triggerNotification reads the title, message, image path and link from the data payload and
 * stores the message in the local notification table. It then shows the notification on the
 * "default" channel and finally sends an in-process "pushNotification" broadcast. A push without
 * an image may also carry mosque prayer times, which are written to the widget table and pushed to
 * the home-screen widget. A refreshed token is saved to preferences and posted to the server with
 * device and location details, and a successful reply marks the registration as sent.
 */
package com.velrero.salahnearby.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.GcmPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.velrero.salahnearby.widget.SimpleWidgetProvider;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "" + remoteMessage.getData());
        L.setEvent(this, getClass().getSimpleName());

        triggerNotification(remoteMessage);
    }

    public void triggerNotification(RemoteMessage remoteMessage) {

        // Only the two checked exceptions thrown by Glide's get() are caught here; any runtime
        // exception propagates out of the service callback.
        try {

            // Called on every message so the channel exists before either notify call. On Android
            // O and later, creating a channel whose ID already exists does not add a second
            // channel.
            initChannels(this);

            // A key that is absent from the payload map gives null here.
            String webUrl = remoteMessage.getData().get("web_url");//for redirect url
            String imgUrl = remoteMessage.getData().get("image_url");//for banner images
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");

            if (L.isNotNull(imgUrl)) {

                // The payload carries only a path, which is joined to a fixed host. The resulting
                // full URL is both loaded here and stored with the notification record.
                String fullImageUrl = "https://prayer-times.example/" + imgUrl;
                // get() blocks until the 300x100 bitmap is ready, which works because
                // onMessageReceived runs on a background thread. If the load fails or the wait is
                // interrupted, get() throws and the catch below skips the notification, the widget
                // update and the broadcast.
                Bitmap bitmap = Glide.with(this)
                        .asBitmap()
                        .load(fullImageUrl)
                        .error(R.drawable.ic_notification)
                        .into(300, 100)
                        .get();

                sendNotificationWithImage(title, message, bitmap, webUrl, fullImageUrl);

            } else {

                // The mosque_time field is read only in this no-image branch, so a push that
                // carries both an image and mosque_time leaves the widget unchanged.
                sendNotification(title, message);

                //update widget mosque timings
                if (remoteMessage.getData().containsKey("mosque_time")) {
                    if (L.isNotNull(remoteMessage.getData().get("mosque_time"))) {
                        updateWidgetTime(remoteMessage.getData().get("mosque_time"));
                    }
                }
            }

            // Reached after either branch has shown its notification. The intent carries no
            // extras; receivers registered for this action only learn that a push arrived.
            Intent intent = new Intent("pushNotification");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } catch (InterruptedException | ExecutionException e) {
            Log.e("triggerNotification", "" + e);
            e.printStackTrace();
        }

    }

    /**
     * Returns early below API 26 because notification channels do not exist there. The ID
     * "default" has to match the channel passed to both NotificationCompat.Builder calls, or on O
     * and later the notifications are not posted to a channel that exists.
     */
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "default";
        String channelName = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription("Channel for incoming invitations");

        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Stores the message first and then builds the tap action. With a link, tapping opens it in
     * whichever app handles ACTION_VIEW for that URI. Without one, tapping opens Dashboard with
     * keyIsNotify set to true.
     */
    private void sendNotificationWithImage(String title, String textContent, Bitmap bitmap, String webUrl, String imgUrl) {

        // A missing link, or the bare "https://" placeholder, is stored as no link.
        boolean hasLink = L.isNotNull(webUrl) && !webUrl.equals("https://");
        if (!hasLink) {
            // The two inserts differ only in the link column, which is left empty when hasLink is
            // false.
            MyApplication.getWritableDatabase().insertIntoTableNotification(title,
                    "Admin Message", textContent, L.formatDateTime(L.getCurrentTime(), "dd-MM-yyyy hh:mm a"), imgUrl, "", false, "", "", "", "");
        } else {
            MyApplication.getWritableDatabase().insertIntoTableNotification(title,
                    "Admin Message", textContent, L.formatDateTime(L.getCurrentTime(), "dd-MM-yyyy hh:mm a"), imgUrl, webUrl, false, "", "", "", "");
        }

        PendingIntent resultPendingIntent;
        if (hasLink) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));

            // The link branch switches to FLAG_IMMUTABLE from API 23, while the Dashboard branch
            // below switches at API 31 and otherwise uses FLAG_ONE_SHOT. Both branches use request
            // code 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            }

        } else {
            Intent intent = new Intent(this, Dashboard.class);
            intent.putExtra("keyIsNotify", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new NotificationCompat.Builder(this, "default")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_small_noti_logo_48)
                .setContentText(textContent)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap).setBigContentTitle(title))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(
                        resultPendingIntent).build();
        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification ID 0 is shared with sendNotification, so each new push replaces the one
        // currently shown rather than stacking.
        mNotificationManager.notify(0, notification);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param body FCM message body received.
     */
    private void sendNotification(String title, String body) {

        // Stored with empty image and link fields, using the same timestamp pattern as the image
        // path, with 12-hour time and an AM/PM marker.
        MyApplication.getWritableDatabase().insertIntoTableNotification(title, "Admin Message", body, L.formatDateTime(L.getCurrentTime(), "dd-MM-yyyy hh:mm a"), "", "", false, "", "", "", "");

        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtra("keyIsNotify", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used.
        // Older versions use FLAG_ONE_SHOT, which lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.drawable.ic_small_noti_logo_48)
                        .setLargeIcon(getBitmapFromDrawable(this, R.drawable.ic_notification))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }


    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable, such as a vector, is
     * drawn onto a new ARGB_8888 bitmap at its intrinsic size. It must therefore report a positive
     * intrinsic width and height, because createBitmap rejects sizes of zero or less.
     */
    private Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Expects data to be a JSON object string. Its mosque_id is compared as text against each
     * comma-separated ID stored for the widget: "12,40" splits into "12" and "40", so a payload
     * mosque_id of 40 matches the second. A list written as "12, 40" would yield " 40", which
     * never matches. Each match writes the converted times to the widget table and then broadcasts
     * a widget update. A missing time key or malformed JSON throws and is only logged, so nothing
     * is written or broadcast.
     */
    public void updateWidgetTime(String data) {
        try {

            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.has("mosque_id")) {

                String allWidgetMosques = AppPref.getWidget1stMosque(this);
                String[] widgetMosqueIds = allWidgetMosques.split(",");

                for (String widgetMosqueId : widgetMosqueIds) {
                    if (jsonObject.get("mosque_id").toString().equals(widgetMosqueId)) {

                        ListViewModel listViewModel = new ListViewModel();

                        listViewModel.setMosqueName(jsonObject.getString("mosque_name"));

                        listViewModel.setFazar(L.convert12Hr(jsonObject.getString("fajr")));

                        listViewModel.setDuhar(L.convert12Hr(jsonObject.getString("dhuhr")));

                        listViewModel.setAsar(L.convert12Hr(jsonObject.getString("asr")));

                        listViewModel.setMagrib(L.adjustPrayerTime24HrTo12Hr(this, jsonObject.getString("maghrib"), 5));

                        listViewModel.setIsha(L.convert12Hr(jsonObject.getString("isha")));

                        listViewModel.setJuma(L.convert12Hr(jsonObject.getString("juma")));

                        MyApplication.getWritableDatabase().updateIntoWidgetSalatTimes(listViewModel);

                        Intent intent = new Intent(this, SimpleWidgetProvider.class);

                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                        // Passing every placed widget's ID makes the provider's update handler
                        // refresh all of them, not just one.
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, SimpleWidgetProvider.class)));

                        sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateWidgetTime" + e);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is saved locally before the upload, so it is kept even if the server call
        // fails.
        UserPref.setFCMToken(this, token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        try {
            // A null or empty token is neither sent nor marked as sent.
            if (token != null && token.length() > 0) {

                JsonObject object = new JsonObject();
                object.addProperty("devise_id", MyApplication.deviceId); // mobile id
                object.addProperty("fcm_key", token); // gcm reg id
                object.addProperty("os", "Android");
                object.addProperty("latitude", CityPref.getLat(this));
                object.addProperty("longitude", CityPref.getLng(this));
                object.addProperty("product", getPackageName());

                callSaveDeviceAPI(object);


            }
        } catch (Exception e) {
            Log.e(TAG, "sendTokenDeviceId" + e);
        }
    }


    // region - POST REQUESTS ( API CALLS )

    private void callSaveDeviceAPI(JsonObject object) {
        // Retrofit runs the call asynchronously; the callbacks fire later, after this method and
        // the service callback have returned.
        ApiClient.getClient(this).create(GeneralInterface.class).saveUserDevice(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {


                // Read before the status check so the network log line receives it for every
                // reply.
                String errorMessage = L.getErrorFromNetwork(response.errorBody());

                L.networkLog("MyFireBaseMessaging => saveUserDevice", response, errorMessage);

                // Both 200 and 201 count as success, but the sent flag is set only when a body was
                // parsed, so an empty success reply leaves it unset. Any other status, including
                // other 2xx codes, takes the error log branch.
                if (response.code() == 200 || response.code() == 201) {
                    if (response.body() != null) {
                        GcmPref.saveGcmSentDetails(MyFirebaseMessagingService.this, true);
                    }
                } else Log.e(TAG, "saveUserDevice : errorMessage - " + errorMessage);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A transport failure is only logged; the sent flag keeps its previous value and
                // nothing here retries.
                Log.e(TAG, "saveUserDevice : onFailure - " + t.getMessage());
            }
        });
    }

    // endregion
}
