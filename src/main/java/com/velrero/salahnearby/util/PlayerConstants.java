package com.velrero.salahnearby.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The player's shared state: the list being played, the item playing, whether it is paused, and
 * the handlers SongService installs to change the item and to play or pause (msg.obj is the
 * R.string.play or R.string.pause text).
 */
public class PlayerConstants {
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<>();
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = true;
    public static Handler SONG_CHANGE_HANDLER;
    public static Handler PLAY_PAUSE_HANDLER;
}
