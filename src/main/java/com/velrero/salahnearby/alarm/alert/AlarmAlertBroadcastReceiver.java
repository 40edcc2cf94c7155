package com.velrero.salahnearby.alarm.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrero.salahnearby.dialogsAndValidations.L;

/**
 * Fired by L.scheduleAlarm: opens AlarmAlertActivity, which rings for the alarm named in the
 * extras ("name" and "upcoming_time" as "HH:mm"), then schedules the next alarm.
 */
public class AlarmAlertBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alert = new Intent(context, AlarmAlertActivity.class);
        alert.putExtras(intent);
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
        L.scheduleAlarm(context);
    }
}
