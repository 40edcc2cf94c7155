/*
 * Index arithmetic for the player's next and previous buttons, acting on the list, index and pause
 * flag shared in PlayerConstants.
 */
package com.velrero.salahnearby.controls;

import android.content.Context;

import com.velrero.salahnearby.util.PlayerConstants;

/**
 * Next and previous over PlayerConstants.SONGS_LIST, wrapping round at either end; SongService
 * plays the new item.
 */
public class Controls {

    public static void nextControl(Context context) {
        change(PlayerConstants.SONG_NUMBER + 1);
    }

    public static void previousControl(Context context) {
        change(PlayerConstants.SONG_NUMBER - 1);
    }

    private static void change(int number) {
        int size = PlayerConstants.SONGS_LIST.size();
        // This guard prevents a modulo by zero on an empty list.
        if (size == 0 || PlayerConstants.SONG_CHANGE_HANDLER == null) {
            return;
        }
        // Adding size before the modulo keeps the index non-negative. With 5 items, previous from
        // 0 gives (-1+5)%5 = 4.
        PlayerConstants.SONG_NUMBER = (number + size) % size;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
    }
}
