/*
 * Stores string values under caller-chosen keys in the "AdjustPrayerTimePref" preferences file.
 * Every method reassigns the static sp field before using it, so that field only ever holds the
 * instance the running call just opened.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AdjustPrayerTimePref {
    private static String Pref = "AdjustPrayerTimePref";
    private static SharedPreferences sp;

    public static void setSalahTimeDuration(Context c , String key, String time) {
        sp = c.getSharedPreferences(Pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, time);
        editor.apply();
    }

    /**
     * A key that was never saved, or that removePref has wiped, reads back as the string "120".
     */
    public static String getSalahTimeDuration(Context c ,String salat) {
        sp = c.getSharedPreferences(Pref, Context.MODE_PRIVATE);
        return sp.getString(salat, "120");
    }

    public static void removePref(Context c ) {
        sp = c.getSharedPreferences(Pref, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
    
}
