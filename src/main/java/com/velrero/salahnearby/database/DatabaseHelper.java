/*
 * Keeps the app's local SQLite store. The constants name each table and column so other code can
 * build queries, and the CREATE strings define the same seven tables under those names. Android
 * calls onCreate when the file does not exist yet, and onUpgrade when the stored version is lower
 * than DATABASE_VERSION. Either runs at the first getReadableDatabase or getWritableDatabase call,
 * not in the constructor. onUpgrade drops only four tables and rebuilds through onCreate, so
 * Cities, alarm and Widget_salat_times keep their rows and their old layout across version
 * changes. Every value, including prayer times and coordinates, is stored as text.
 */
package com.velrero.salahnearby.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Instance field set from getSimpleName, so it reads "DatabaseHelper" unless the class is
     * subclassed; it is used only as the log tag.
     */
    public String TAG = getClass().getSimpleName();
   public static final String DB_NAME = "SalahNearBy.db";
    /**
     * Raising this number makes Android run onUpgrade on devices with an older file, which wipes
     * favorites, mosques, default times and notifications.
     */
    private static final int DATABASE_VERSION = 7;


    /**
     * The column names below must match the literal names in the CREATE strings, because nothing
     * ties them together and a mismatch only fails when a query runs.
     */
    public  static final String tableDefaultSalatTimes = "Default_salat_times";
    public static final String tableDefaultSalatTimesCityName = "city";
    public static final String tableDefaultSalatTimesFazar = "fazar";
    public static final String tableDefaultSalatTimesDuhar = "duhar";
    public static final String tableDefaultSalatTimesAsr = "asr";
    public static final String tableDefaultSalatTimesMaghrib = "maghrib";
    public static final String tableDefaultSalatTimesIsha = "isha";
    public static final String tableDefaultSalatTimesShurooq = "shurooq";
    public static final String tableDefaultSalatTimesJuma = "juma";
    public static final String tableDefaultSalatTimesAsrShafi = "asr_shafi";


    public  static final String tableCity = "Cities";
    public static final String tableCityId = "_id";
    public static final String tableCityName = "name";
    public static final String tableCityState = "state";
    public static final String tableCityLat = "lat";
    public static final String tableCityLng = "lng";



    public  static final String tableMosque = "Mosque";
    public static final String tableMosqueId = "mosque_id";
    public static final String tableMosqueName = "mosque_name";
    /**
     * Same text as the Cities lat and lng columns; mosque rows and city rows stay apart only
     * because they live in different tables.
     */
    public static final String tableMosqueLat = "lat";
    public static final String tableMosqueLng = "lng";
    public static final String tableMosqueAddress = "address";
    public static final String tableMosqueUpdatedBy = "updated_by";
    public static final String tableMosqueUpdatedAt = "updated_at";
    public static final String tableMosqueFazar = "fazar";
    public static final String tableMosqueDuhar = "duhar";
    public static final String tableMosqueAsr = "asr";
    public static final String tableMosqueMaghrib = "maghrib";
    public static final String tableMosqueIsha = "isha";
    public static final String tableMosqueShurooq = "shurooq";
    public static final String tableMosqueJuma = "juma";
    public static final String tableMosqueJuma2 = "juma2";
    public static final String tableMosqueDistance = "distance";
    public static final String tableMosqueAlertMessage = "alertMessage";
    public static final String tableMosqueEid1 = "eid1";
    public static final String tableMosqueEid2 = "eid2";
    public static final String tableMosqueInfoMessage = "infoMessage";



    public static final String tableWidgetSalatTimes = "Widget_salat_times";
    public static final String tableWidgetSalatTimesMosqueName = "mosque";
    public static final String tableWidgetSalatTimesFazar = "fazar";
    public static final String tableWidgetSalatTimesDuhar = "duhar";
    public static final String tableWidgetSalatTimesAsr = "asr";
    public static final String tableWidgetSalatTimesMaghrib = "maghrib";
    public static final String tableWidgetSalatTimesIsha = "isha";
    public static final String tableWidgetSalatTimesShurooq = "shurooq";
    public static final String tableWidgetSalatTimesJuma = "juma";


    //Notification Table
    public static final String tableNotifications = "Notifications";
    public static final String tableNotificationsId = "_id";
    public static final String tableNotificationsType = "type";
    public static final String tableNotificationsTitle = "title";
    public static final String tableNotificationsTxt = "txt";
    public static final String tableNotificationsTime = "time";
    public static final String tableNotificationsReadType = "read_type";
    public static final String tableNotificationsUrl = "url";
    public static final String tableNotificationsWebUrl = "web_url";
    public static final String tableNotificationsScreenType = "screen_type";
    public static final String tableNotificationsApplicableFor = "applicable_for";
    public static final String tableNotificationsStartDate = "start_date";
    public static final String tableNotificationsExpiryDate = "expired_date";

    //Favorites Table
    public static final String tableFavorites = "Favorites";
    /**
     * Unlike the rest of this table, the key and name columns carry no fav_ prefix.
     */
    public static final String tableFavoritesMosqueId = "id";
    public static final String tableFavoritesMosqueName = "name";
    public static final String tableFavoritesMosqueLat = "fav_lat";
    public static final String tableFavoritesMosqueLng = "fav_lng";
    public static final String tableFavoritesMosqueAddress = "fav_address";
    public static final String tableFavoritesMosqueUpdatedBy = "fav_updated_by";
    public static final String tableFavoritesMosqueUpdatedAt = "fav_updated_at";
    public static final String tableFavoritesMosqueFazar = "fav_fazar";
    public static final String tableFavoritesMosqueDuhar = "fav_duhar";
    public static final String tableFavoritesMosqueAsr = "fav_asr";
    public static final String tableFavoritesMosqueMaghrib = "fav_maghrib";
    public static final String tableFavoritesMosqueIsha = "fav_isha";
    public static final String tableFavoritesMosqueShurooq = "fav_shurooq";
    public static final String tableFavoritesMosqueJuma = "fav_juma";
    public static final String tableFavoritesMosqueJuma2 = "fav_juma2";
    public static final String tableFavoritesMosqueDistance = "fav_distance";
    public static final String tableFavoritesMosqueAlertMessage = "fav_alertMessage";
    public static final String tableFavoritesMosqueEid1 = "fav_eid1";
    public static final String tableFavoritesMosqueEid2 = "fav_eid2";
    public static final String tableFavoritesInfoMessage = "fav_infoMessage";

    /**
     * city is the primary key, so each city holds one row, and a second plain insert for the same
     * city fails instead of replacing it.
     */
    String defaultSalatTimes = "CREATE TABLE IF NOT EXISTS Default_salat_times(city TEXT PRIMARY KEY,fazar TEXT,duhar text," +
            "asr text,maghrib text,isha text,shurooq text,juma text,asr_shafi text)";

    /**
     * There is no primary key, so repeated inserts add duplicate rows rather than overwriting one.
     */
    String widgetSalatTimes = "CREATE TABLE IF NOT EXISTS Widget_salat_times(mosque TEXT,fazar TEXT,duhar text," +
            "asr text,maghrib text,isha text,shurooq text,juma text)";


    String mosque = "CREATE TABLE IF NOT EXISTS Mosque(mosque_id TEXT PRIMARY KEY,mosque_name text," +
            "lat text,lng text,address text,updated_by text,updated_at text,fazar text,duhar text," +
            "asr text,maghrib text,isha text,shurooq text,juma text,distance text,alertMessage text,juma2 text," +
            "eid1 text,eid2 text,infoMessage text)";


    /**
     * An INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets the next id
     * assigned.
     */
    String notifications = "CREATE TABLE IF NOT EXISTS Notifications(_id INTEGER PRIMARY KEY,type text," +
            "title text,txt text,time text,read_type text,url text,web_url text," +
            "screen_type text,applicable_for text,start_date text,expired_date text)";

    String favorites = "CREATE TABLE IF NOT EXISTS Favorites(id TEXT PRIMARY KEY," +
            "name text,fav_lat text,fav_lng text,fav_address text,fav_updated_by text," +
            "fav_updated_at text,fav_fazar text,fav_duhar text,fav_asr text,fav_maghrib text," +
            "fav_isha text,fav_shurooq text,fav_juma text,fav_distance text,fav_alertMessage text,fav_juma2 text," +
            "fav_eid1 text,fav_eid2 text,fav_infoMessage text)";

    public  static final String ALARM_TABLE = "alarm";
    public static final String COLUMN_ALARM_ID = "_id";
    public static final String COLUMN_ALARM_MOSQUE_ID = "mosque_id";
    public static final String COLUMN_ALARM_TIME = "alarm_time";
    public static final String COLUMN_ALARM_NAME = "alarm_name";

    /**
     * AUTOINCREMENT keeps ids from being reused after deletes, and an insert without mosque_id
     * fails on the NOT NULL rule.
     */
    String alarmTable ="CREATE TABLE IF NOT EXISTS alarm ( _id INTEGER primary key autoincrement, mosque_id TEXT NOT NULL, " +
            "alarm_time TEXT, alarm_name TEXT)";
    /**
     * This _id is TEXT, so unlike Notifications it is not filled in automatically and every insert
     * must supply it.
     */
    String cityTable = "CREATE TABLE IF NOT EXISTS Cities(_id TEXT PRIMARY KEY," +
            "name TEXT,state TEXT,lat TEXT,lng TEXT)";

    private Context mContext;


    /**
     * Only records the name and version; the file is opened, created or upgraded later, by the
     * SQLiteOpenHelper getters.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again without error for tables it did not drop,
        // and any table that already exists keeps its old columns.
        try {
            db.execSQL(defaultSalatTimes);
            db.execSQL(mosque);
            db.execSQL(favorites);
            db.execSQL(alarmTable);
            db.execSQL(notifications);
            db.execSQL(cityTable);
            db.execSQL(widgetSalatTimes);

        }catch(Exception e){
            // A failing statement stops every statement after it. Because the exception is not
            // rethrown, the helper still records the new version, and the later tables stay
            // absent.
            Log.e(TAG, "onCreate"+e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Runs for any old version, with no per-version steps, so rows in these four tables
            // are lost on every upgrade.
            db.execSQL("drop table if exists Favorites");
            db.execSQL("drop table if exists Mosque");
            db.execSQL("drop table if exists Default_salat_times");
            db.execSQL("drop table if exists Notifications");
            // Recreates the dropped tables with the current layout.
            onCreate(db);
        }catch(Exception e){
            Log.e(TAG, "onUpgrade"+e);
        }

    }
}
