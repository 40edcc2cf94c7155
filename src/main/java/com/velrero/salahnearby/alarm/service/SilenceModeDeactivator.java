package com.velrero.salahnearby.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Fired by L.scheduleSilentManager when a prayer's auto-silent window ends: the ringer goes back
 * to normal.
 */
public class SilenceModeDeactivator extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SilenceModeActivator.setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
    }
}
