package com.velrero.salahnearby.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

/**
 * Fired by L.scheduleSilentManager when a prayer's auto-silent window starts: the ringer goes
 * silent.
 */
public class SilenceModeActivator extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * AutoSilenceService makes the change.
     */
    static void setRingerMode(Context context, int mode) {
        ContextCompat.startForegroundService(context, new Intent(context, AutoSilenceService.class)
                .putExtra(AutoSilenceService.EXTRA_RINGER_MODE, mode));
    }
}
