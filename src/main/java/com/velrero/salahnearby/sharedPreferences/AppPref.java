/*
 * Keeps a counter, a notifications on/off flag and a widget mosque id in the "loginPref"
 * preferences file, which UserPref also uses, so UserPref.remove clears these values as well. Each
 * method reopens the file and reassigns the static sp field before using it, so no setup call is
 * needed.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
    private static SharedPreferences sp;

    /**
     * Despite its name, this writes click exactly as given and adds nothing to the stored count.
     * To raise a stored 3 to 4, pass getClickCounter plus one.
     */
    public static void increaseClickCounter(Context c , int click) {
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("shdisplayInterstitialCounter", click);
        editor.apply();
    }

    public static int getClickCounter(Context c ) {
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getInt("shdisplayInterstitialCounter", 0);
    }

    public static void setNotificationState(Context c , boolean isEnabled){
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notification_enabled", isEnabled);
        editor.apply();
    }

    /**
     * Defaults to true, so notifications count as enabled until false has been saved.
     */
    public static Boolean isNotificationEnabled(Context c ){
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getBoolean("notification_enabled",true);
    }

    public static void saveWidget1stMosque(Context c , String mosqueId) {
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("widget_1st_mosque_id", mosqueId);
        editor.apply();
    }

    /**
     * Returns an empty string when no mosque id has been saved.
     */
    public static String getWidget1stMosque(Context c ) {
        sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("widget_1st_mosque_id", "");
    }

}
