/*
 * The "name" and "upcoming_time" extras are shown, with the time in 12-hour form. The device's
 * default alarm sound plays until the screen is destroyed.
 */
package com.velrero.salahnearby.alarm.alert;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;

/**
 * Shows the prayer and time of a fired alarm and rings until it is dismissed.
 */
public class AlarmAlertActivity extends AppCompatActivity {
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_alert);
        ((TextView) findViewById(R.id.txt_alarm_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_alarm_time)).setText(L.convert24HrTo12Hr(getIntent().getStringExtra("upcoming_time")));
        findViewById(R.id.btn_dismiss).setOnClickListener(v -> finish());
        // getRingtone may return null; the screen then opens without sound.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped here, so the sound ends on every way out, not only through Dismiss.
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }
}
