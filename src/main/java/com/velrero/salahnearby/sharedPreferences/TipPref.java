/*
 * Keeps three independent tip flags, each in its own preferences file whose single key has the
 * same name as the file: "TipIssue", "TipFav" and "TipShare". Each getter returns false until its
 * saver stores true. There is no method to reset a flag once it is set.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TipPref {

    /**
     * Writes only the "TipIssue" file, so the other two tip flags stay as they were.
     */
    public static void saveIssueTip(Context c,boolean isShown){
        SharedPreferences sp = c.getSharedPreferences("TipIssue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("TipIssue",isShown);
        editor.apply();
    }

    /**
     * Returns false on a fresh install, which separates a tip that was never recorded from one
     * saved as true.
     */
    public static boolean getIssueTip(Context c ){
        SharedPreferences sp = c.getSharedPreferences("TipIssue", Context.MODE_PRIVATE);
        return sp.getBoolean("TipIssue",false);
    }

    public static void saveFavTip(Context c,boolean isShown){
        SharedPreferences sp = c.getSharedPreferences("TipFav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("TipFav",isShown);
        editor.apply();
    }

    public static boolean getFavTip(Context c ){
        SharedPreferences sp = c.getSharedPreferences("TipFav", Context.MODE_PRIVATE);
        return sp.getBoolean("TipFav",false);
    }

    public static void saveShareTip(Context c,boolean isShown){
        SharedPreferences sp = c.getSharedPreferences("TipShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("TipShare",isShown);
        editor.apply();
    }

    public static boolean getShareTip(Context c ){
        SharedPreferences sp = c.getSharedPreferences("TipShare", Context.MODE_PRIVATE);
        return sp.getBoolean("TipShare",false);
    }
}
