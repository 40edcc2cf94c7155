package com.velrero.salahnearby.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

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
     * Without Do-Not-Disturb access Android refuses the change; that is only logged.
     */
    static void setRingerMode(Context context, int mode) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        } catch (SecurityException e) {
            Log.e("SilenceMode", "setRingerMode " + e);
        }
    }
}
