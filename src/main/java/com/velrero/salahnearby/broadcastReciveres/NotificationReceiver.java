/*
 * Posts the prayer-time notification when its alarm fires, then calls L.scheduleLocalNotification
 * to arm the next alarm, so each alarm chains to the following prayer. The title is built from the
 * prayer label extra, and the text is the scheduled time on a 12-hour clock. Tapping the
 * notification opens Dashboard.
 */
package com.velrero.salahnearby.broadcastReciveres;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.dialogsAndValidations.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fired by L.scheduleLocalNotification at the next prayer time: posts "<prayer> time" and
 * schedules the prayer after it. Extras: "upcoming_mosque" (the prayer's label) and
 * "upcoming_time" (epoch milliseconds).
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String prayer = intent.getStringExtra("upcoming_mosque");
        // A missing time extra falls back to the moment the alarm ran.
        long time = intent.getLongExtra("upcoming_time", System.currentTimeMillis());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on. Creating a channel again with the same id
            // leaves the existing one in place.
            manager.createNotificationChannel(new NotificationChannel("default", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_small_noti_logo_48)
                .setContentTitle(context.getString(R.string.txt_prayer_time, prayer))
                .setContentText(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The id is the time in whole minutes, so two alarms for the same minute replace each
        // other while different prayers stack. For example, 1,700,000,040,000 ms gives id
        // 28,333,334.
        manager.notify((int) (time / 60000), builder.build());
        L.scheduleLocalNotification(context);
    }
}
