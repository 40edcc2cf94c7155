/*
 * Keeps the user's profile, login token fields, per-prayer time windows, prayer switches and
 * assorted cached strings in the "loginPref" preferences file through static save and get methods.
 * Every method opens the file itself from the passed Context, so there is no instance or setup
 * call. Writers use apply, which updates the in-memory copy at once and writes to disk in the
 * background. AppPref shares this file, so remove here also wipes its counter, notification flag
 * and widget mosque id. Readers fall back to per-key defaults, an empty string for most strings.
 */
package com.velrero.salahnearby.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPref {
    /**
     * All six values go into one editor and are committed by a single apply, so they land
     * together. getName, getPhone, getLoginId and getUserId read them back, getUserId giving 0
     * when nothing is saved. Email and country_code have no getter in this class.
     */
    public static void saveUserDetails(Context c , String name, String phone, String email, String login_id,String country_code , int id){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", name);
        editor.putString("phone", phone);
        editor.putString("email", email);
        editor.putString("login_id",login_id);
        editor.putString("country_code", country_code);
        editor.putInt("id",id);

        editor.apply();
    }

    /**
     * The token goes under "token", which getToken reads, and not under the "access_token" key
     * that getAccessToken uses. expires_in can be read back through getExpiresIn. created_at has
     * no getter here.
     */
    public static void setLoginData(Context c , String token, String token_type,int expires_in,int created_at) {
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.putString("token_type", token_type);
        editor.putInt("expires_in", expires_in);
        editor.putInt("created_at", created_at);
        editor.apply();
    }

    /**
     * Overwrites the token fields instead of removing them. The written values match the getters'
     * defaults, so getToken, getExpiry and getRefreshToken return an empty string and getExpiresIn
     * returns 0, exactly as if nothing had ever been saved. The "access_token" and "fcmToken"
     * keys, the profile fields and all settings keep their values. remove wipes the whole file.
     */
    public static void clearOAuthData(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = sp.edit();
        pref.putString("expiryDate", "");
        pref.putString("token", "");
        pref.putString("token_type", "");
        pref.putInt("expires_in", 0);
        pref.putInt("created_at", 0);
        pref.putString("refreshToken", "");
        pref.apply();
    }

    /**
     * Returns an empty string both before any login and after clearOAuthData.
     */
    public static String getToken(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("token","");
    }

    /**
     * The expiry is stored as the exact text given, with no date parsing, so getExpiry returns
     * that same text.
     */
    public static void saveExpiry(Context c , String expiryDate){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("expiryDate", expiryDate);
        editor.apply();
    }

    public static String getExpiry(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("expiryDate","");
    }

    public static int getExpiresIn(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getInt("expires_in", 0);
    }

    public static void saveRefreshToken(Context c , String refreshToken){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("refreshToken", refreshToken);
        editor.apply();
    }

    public static String getRefreshToken(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("refreshToken", "");
    }

    /**
     * Reads "access_token", a different key from the "token" used by getToken. Only
     * saveAccessToken writes it, and clearOAuthData leaves it in place.
     */
    public static String getAccessToken(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("access_token", "");
    }
    public static void saveAccessToken(Context c , String access_token){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("access_token", access_token);
        editor.apply();
    }

    /**
     * isUserShowIntro reads this flag and returns false until true has been saved here.
     */
    public static void saveUserShowIntro(Context c , boolean shown){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("appIntro", shown);
        editor.apply();
    }

    /**
     * Stored as text. getDateAddition returns "-1" when nothing has been saved.
     */
    public static void saveDateAddition(Context c , String value){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("dateAddition", value);
        editor.apply();
    }

    public static boolean isUserShowIntro(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getBoolean("appIntro",false);
    }

    public static String getName(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("name","");

    }

    public static String getLoginId(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("login_id","");
    }

    public static int getUserId(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getInt("id",0);
    }

    public static String getPhone(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("phone","");
    }

    /**
     * The date is kept exactly as passed. getMosqueDataLoadDate returns an empty string before the
     * first save.
     */
    public static void saveMosqueDataLoadDate(Context c , String date){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mosqueDataLoadDate", date);
        editor.apply();
    }

    public static String getMosqueDataLoadDate(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("mosqueDataLoadDate","");
    }

    /**
     * Saved under the key "upcoming_time", which getUpcomingMosque reads back.
     */
    public static void saveUpcomingMosque(Context c , String upcomingMosque){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("upcoming_time", upcomingMosque);
        editor.apply();
    }

    /**
     * The flag goes into the key "isShafi". Because the parameter is a boxed Boolean, passing null
     * makes the unboxing for putBoolean throw a NullPointerException.
     */
    public static void saveAsrType(Context c , Boolean isHanafi){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShafi", isHanafi);
        editor.apply();
    }

    /**
     * True means the Hanafi Asr time, although the key is "isShafi". Returns true when nothing
     * has been saved, so Hanafi is the default.
     */
    public static Boolean getAsrType(Context c ) {
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getBoolean("isShafi", true);
    }

    public static String getUpcomingMosque(Context c ) {
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("upcoming_time", "");
    }

    /**
     * Both times are written in one apply. getSunriseTime and getSunsetTime read them separately
     * and return an empty string before the first save.
     */
    public static void saveSunriseSunsetTime(Context c , String sunrise,String sunset){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sunrise", sunrise);
        editor.putString("sunset", sunset);
        editor.apply();
    }

    public static String getSunriseTime(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("sunrise","");
    }

    public static String getSunsetTime(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("sunset","");
    }

    /**
     * Clears every key in "loginPref", including the profile, the tokens, the switches and
     * AppPref's values. Afterwards each getter returns its default, for example getAsrType true,
     * getUserSeekNum "15", getFromFazar "00:00" and getDateAddition "-1".
     */
    public static void remove(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    /**
     * Parses the stored text, so the default "15" gives 15 and a saved "20" gives 20. If
     * saveUserSeekNum stored text that is not a whole number, including an empty string,
     * Integer.parseInt throws a NumberFormatException.
     */
    public static Integer getUserSeekNumAsInteger(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return Integer.parseInt(sp.getString("Seeknu", "15"));
    }

    /**
     * Stored as a string, so getUserSeekNum returns the exact text and getUserSeekNumAsInteger has
     * to parse it.
     */
    public static void saveUserSeekNum(Context c,String delay){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Seeknu", delay);
        editor.apply();
    }

    public static String getUserSeekNum(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("Seeknu", "15");
    }

    public static void saveNote(Context c , String note){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("note", note);
        editor.apply();
    }

    /**
     * The value is kept as one string exactly as passed. getAudios returns it unchanged, so any
     * splitting is left to the caller.
     */
    public static void saveAudioUrls(Context c , String audioUrls){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("audios", audioUrls);
        editor.apply();
    }

    public static String getNote(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("note","");
    }

    public static String getAudios(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("audios","");
    }

    public static void saveBoard(Context c , String board){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("board", board);
        editor.apply();
    }

    public static String getBoard(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("board","");
    }

    /**
     * Each prayer has a From and a To value, written by its own saver. They are stored as text
     * without any format check, and each getter returns "00:00" until its key has been saved.
     */
    public static void saveFromFazar(Context c , String FromFazar){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FromFazar", FromFazar);
        editor.apply();
    }

    public static String getFromFazar(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("FromFazar", "00:00");
    }

    public static void saveToFazar(Context c , String ToFazar){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ToFazar", ToFazar);
        editor.apply();
    }

    public static String getToFazar(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("ToFazar", "00:00");

    }

    public static void saveFromDuhar(Context c , String FromDuhar){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FromDuhar", FromDuhar);
        editor.apply();
    }

    public static String getFromDuhar(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("FromDuhar", "00:00");
    }

    public static void saveToDuhar(Context c , String ToDuhar){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ToDuhar", ToDuhar);
        editor.apply();
    }

    public static String getToDuhar(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("ToDuhar", "00:00");
    }

    public static void saveFromAsr(Context c , String FromAsr){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FromAsr", FromAsr);
        editor.apply();
    }

    public static String getFromAsr(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("FromAsr", "00:00");
    }

    public static void saveToAsr(Context c,String ToAsr){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ToAsr", ToAsr);
        editor.apply();
    }

    public static String getToAsr(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("ToAsr", "00:00");
    }

    public static void saveFromMaghrib(Context c,String FromMaghrib){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FromMaghrib", FromMaghrib);
        editor.apply();
    }

    public static String getFromMaghrib(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("FromMaghrib", "00:00");
    }

    public static void saveToMaghrib(Context c,String ToMaghrib){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ToMaghrib", ToMaghrib);
        editor.apply();
    }

    public static String getToMaghrib(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("ToMaghrib", "00:00");
    }

    public static void saveFromIsha(Context c,String FromIsha){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FromIsha", FromIsha);
        editor.apply();
    }

     public static String getFromIsha(Context c ){
         SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
         return sp.getString("FromIsha", "00:00");
     }

    public static void saveToIsha(Context c ,String ToIsha){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ToIsha", ToIsha);
        editor.apply();
    }

    public static String getToIsha(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("ToIsha", "00:00");
    }

    /**
     * The switch methods open the same "loginPref" file with MODE_MULTI_PROCESS instead of
     * MODE_PRIVATE. Each switch reads false until it has been saved.
     */
    public static void saveSwitchFazar(Context c , boolean SwitchFazar){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SwitchFazar", SwitchFazar);
        editor.apply();
    }

    public static Boolean getSwitchFazar(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("SwitchFazar", false);
    }

    public static void saveSwitchDuhar(Context c,boolean SchDuhar){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SwitchDuhar", SchDuhar);
        editor.apply();
    }

    /**
     * Returns a boxed Boolean, built from the false default when the key is absent.
     */
    public static Boolean getSwitchDuhar(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("SwitchDuhar", false);
    }

    public static void saveSwitchAsr(Context c , boolean SchASr){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SwitchAsr", SchASr);
        editor.apply();
    }

    public static Boolean getSwitchAsr(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("SwitchAsr", false);
    }

    /**
     * Saved under the key "adjustTime", which getSwitchAdjustTime reads with a default of false.
     */
    public static void saveSwitchAdjustTime(Context c , boolean switchAdjust){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("adjustTime", switchAdjust);
        editor.apply();
    }

    public static Boolean getSwitchAdjustTime(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("adjustTime", false);
    }

    /**
     * The key is "Switchmaghrib" with a lower-case m, the same spelling getSwitchMaghrib reads.
     */
    public static void saveSwitchMaghrib(Context c , Boolean SchMaghrib){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Switchmaghrib", SchMaghrib);
        editor.apply();
    }

    public static Boolean getSwitchMaghrib(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("Switchmaghrib", false);
    }

    /**
     * Takes a boxed Boolean, so null throws a NullPointerException when it is unboxed for
     * putBoolean.
     */
    public static void saveSwitchIsha(Context c, Boolean SchIsha){
        SharedPreferences sp = c.getSharedPreferences("loginPref",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SwitchIsha", SchIsha);
        editor.apply();
    }

    /**
     * Unlike the other switch getters, this one returns a primitive boolean.
     */
    public static boolean getSwitchIsha(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("SwitchIsha", false);
    }

    public static String getDateAddition(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("dateAddition","-1");
    }

    /**
     * The language is stored as an int id. getLanguage returns 0 when none has been saved.
     */
    public static void saveLanguage(Context c , int languageId){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lang", languageId);
        editor.apply();
    }

    public static int getLanguage(Context c ){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getInt("lang", 0);
    }

    /**
     * Reads "fcmToken", which setFCMToken writes. clearOAuthData does not touch it, so only remove
     * resets it to an empty string.
     */
    public static String getFCMToken(Context c){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        return sp.getString("fcmToken", "");
    }

    public static void setFCMToken(Context c,String token){
        SharedPreferences sp = c.getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fcmToken", token);
        editor.apply();
    }
}
