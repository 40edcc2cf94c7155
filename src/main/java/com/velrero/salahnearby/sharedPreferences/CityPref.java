/*
 * Keeps the chosen city's id, name and coordinates as strings in the "city" preferences file.
 * Three writers cover different subsets of the four keys: all four, id and name only, or
 * coordinates only. The reads are independent, so a caller can get a name and coordinates that
 * were saved by different calls. Each getter returns an empty string for a key that was never
 * written.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class CityPref {
    /**
     * Writes all four keys in one editor with one apply, so the id, name and coordinates are
     * updated together.
     */
    public static void saveCityLatLng(Context c ,String city_id ,String city ,String lat,String lng){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("city_id", city_id);
        editor.putString("city", city);
        editor.putString("lat", lat);
        editor.putString("lng", lng);
        editor.apply();
    }

    /**
     * Leaves "lat" and "lng" untouched, so coordinates saved for an earlier city stay until
     * saveLatLng or saveCityLatLng overwrites them.
     */
    public static void saveCityDetail(Context c ,String city_id ,String city){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("city_id", city_id);
        editor.putString("city", city);
        editor.apply();
    }

    /**
     * Leaves city_id and city unchanged, so only the coordinates move, for example after a
     * location fix.
     */
    public static void saveLatLng(Context c ,String lat,String lng){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lat", lat);
        editor.putString("lng", lng);
        editor.apply();
    }

    public static String getCityId(Context c ){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        return sp.getString("city_id","");
    }

    public static String getCity(Context c ){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        return sp.getString("city","");
    }

    /**
     * The coordinates come back as the text that was saved. A caller that parses them as numbers
     * must handle the empty string returned before any save.
     */
    public static String getLat(Context c ){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        return sp.getString("lat","");
    }

    public static String getLng(Context c ){
        SharedPreferences sp = c.getSharedPreferences("city", Context.MODE_PRIVATE);
        return sp.getString("lng","");
    }
}
