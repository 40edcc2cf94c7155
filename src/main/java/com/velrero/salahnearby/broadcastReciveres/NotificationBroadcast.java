/*
 * Routes taps on the player notification's buttons by intent action. Play and pause become one
 * message to PlayerConstants.PLAY_PAUSE_HANDLER carrying the matching label text. Next and
 * previous go through Controls, which changes the shared index. Delete stops SongService and hides
 * the player view. An action matching none of the five constants is ignored.
 */
package com.velrero.salahnearby.broadcastReciveres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.controls.Controls;
import com.velrero.salahnearby.service.SongService;
import com.velrero.salahnearby.util.PlayerConstants;

/**
 * The player notification's buttons: previous, play, pause, next and delete (which stops the
 * player).
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SongService.NOTIFY_PLAY.equals(action) || SongService.NOTIFY_PAUSE.equals(action)) {
            // The handler is null until SongService installs it, and in that case the tap is
            // dropped rather than queued.
            if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
                String text = context.getString(SongService.NOTIFY_PLAY.equals(action) ? R.string.play : R.string.pause);
                PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, text));
            }
        } else if (SongService.NOTIFY_NEXT.equals(action)) {
            Controls.nextControl(context);
        } else if (SongService.NOTIFY_PREVIOUS.equals(action)) {
            Controls.previousControl(context);
        } else if (SongService.NOTIFY_DELETE.equals(action)) {
            context.stopService(new Intent(context, SongService.class));
            DuaPlayerActivity.hideView();
        }
    }
}
