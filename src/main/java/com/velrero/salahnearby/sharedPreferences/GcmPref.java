/*
 * Saves one flag in a preferences file named "gcmPref", under a key that is also "gcmPref". The
 * flag reads false until true is saved, and it reads false again after remove.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmPref {
    public static void saveGcmSentDetails(Context c ,boolean isSent){
        SharedPreferences sp = c.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("gcmPref",isSent);
        editor.apply();
    }

    public static boolean getGcmSentDetails(Context c ){
        SharedPreferences sp = c.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
        return sp.getBoolean("gcmPref",false);
    }

    /**
     * Clears the whole file, so getGcmSentDetails falls back to false.
     */
    public static void remove(Context c ){
        SharedPreferences sp = c.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }
}
