/*
 * Each start posts a notification on the "default" channel and enters the foreground. It then
 * applies the requested ringer mode, leaves the foreground and stops itself with its startId.
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package com.velrero.salahnearby.alarm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.service.SongServiceApiHelper;

/**
 * Sets the ringer mode given in EXTRA_RINGER_MODE (silent when a prayer's auto-silent window
 * starts, normal when it ends), briefly in the foreground, then stops.
 */
public class AutoSilenceService extends Service {
    public static final String EXTRA_RINGER_MODE = "ringer_mode";
    /**
     * The same id is used on every start, so only one notification shows.
     */
    private static final int NOTIFICATION_ID = 2222;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(SongServiceApiHelper.createNotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_small_noti_logo_48)
                .setContentTitle(getString(R.string.txt_auto_silent))
                .build();
        // From Q, the helper passes the data-sync foreground type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SongServiceApiHelper.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        try {
            AudioManager audioManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? (AudioManager) SongServiceApiHelper.getSystemService(this, AudioManager.class)
                    : (AudioManager) getSystemService(AUDIO_SERVICE);
            // A missing extra gives RINGER_MODE_NORMAL.
            audioManager.setRingerMode(intent.getIntExtra(EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL));
        } catch (SecurityException e) {
            // Without Do-Not-Disturb access Android refuses the change.
            Log.e("AutoSilenceService", "setRingerMode " + e);
        }
        // true also removes the notification.
        stopForeground(true);
        // stopSelf(startId) stops only if no later start has arrived, so a newer request still
        // runs.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
