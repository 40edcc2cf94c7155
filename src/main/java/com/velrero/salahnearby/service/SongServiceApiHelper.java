/*
 * Static pass-throughs that keep calls to APIs newer than the minimum level inside @RequiresApi
 * methods. Each forwards its arguments unchanged to one platform constructor or method and returns
 * the result, and the overloads are typed to the concrete service or activity that calls them.
 */
package com.velrero.salahnearby.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.alarm.alert.AlarmAlertActivity;
import com.velrero.salahnearby.alarm.service.AutoSilenceService;

import java.util.concurrent.Executor;

/**
 * Wrappers for platform calls that need a newer API level; callers check the SDK version first.
 */
public final class SongServiceApiHelper {

    public static void noOp(){ }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startForeground(
          AutoSilenceService service,
          int id,
          Notification notification,
          int foregroundServiceType) {
         // The three-argument startForeground, which takes a foreground service type, exists only
         // from Q on.
         service.startForeground(id, notification, foregroundServiceType);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void startForeground(
            SongService service,
            int id,
            Notification notification,
            int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    @RequiresApi(26)
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int audioFocusGain) {
        // AudioFocusRequest and its builder exist only from API 26 on.
        return new AudioFocusRequest.Builder(audioFocusGain);
    }
    @RequiresApi(26)
    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        // Notification channels exist only from API 26 on.
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(26)
    public static Intent registerReceiver(
            DuaPlayerActivity activity,
            BroadcastReceiver receiver,
            IntentFilter filter,
            int flags) {
        // The overload of registerReceiver with a flags argument exists only from API 26 on.
        return activity.registerReceiver(receiver, filter, flags);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    public static Executor getMainExecutor(AlarmAlertActivity activity) {
        // Activity.getMainExecutor exists only from P on.
        return activity.getMainExecutor();
    }

    @RequiresApi(Build.VERSION_CODES.M)
    public static Object getSystemService(AutoSilenceService service, Class serviceClass) {
        // The overload of getSystemService that takes a Class exists only from M on.
        return service.getSystemService(serviceClass);
    }
}
