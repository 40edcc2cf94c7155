/*
 * Stores and reads the app's local data in one SQLite database: mosques, favorite mosques, alarms
 * keyed by prayer name, notifications, default and widget prayer times, and cities. Building an
 * instance opens the writable database through DatabaseHelper and stores it in a static field.
 * Every method reads that field, including the static update and create, so an instance must exist
 * before any call. Most writes compile a statement, begin a transaction, bind by position, execute
 * and commit, and on an exception they log and call endFailedTransaction so the partial write is
 * rolled back. Reads query, copy rows into model objects and close the cursor, and most return an
 * empty, false or partial result instead of throwing.
 */
package com.velrero.salahnearby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.CityModel;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.models.NotificationModel;
import com.velrero.salahnearby.models.SetCheckedModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatabaseManager {

    /**
     * Static, so every instance and the static update and create share it, and each new
     * DatabaseManager replaces it with the handle from its own helper. Until the first instance is
     * built it is null, and calls fail inside their try blocks.
     */
    private static SQLiteDatabase mDatabase;
    private static String TAG = "DatabaseManager";
    /**
     * Held per instance; only the database handle taken from it in the constructor is used
     * afterwards.
     */
    private DatabaseHelper mHelper;

    public DatabaseManager(Context context) {
        mHelper = new DatabaseHelper(context);
        // Every method below reuses this one handle instead of opening the database per call. A
        // failure to open it is not caught here and reaches whoever builds the instance.
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Ends the transaction that a failed write left open, so that later writes are committed.
     */
    private static void endFailedTransaction() {
        // Calling endTransaction without a preceding setTransactionSuccessful rolls the
        // transaction back, so a write that threw part way leaves no changes. The inTransaction
        // check covers failures in compileStatement, which runs before beginTransaction is
        // reached.
        if (mDatabase != null && mDatabase.inTransaction()) mDatabase.endTransaction();
    }

    /**
     * The null where clause removes every row while the table and its schema stay. There is no try
     * block, so an unknown table name throws to the caller.
     */
    public void deleteTable(String tableName) {
        mDatabase.delete(tableName, null, null);
    }

    // Checks whether the given mosque is stored as a favorite.
    public boolean isFavorite(String mosqueId) {
        try {
            String[] columns = new String[]{
                    "id",
                    "name"
            };
            // Only the row count is used; the two columns are named just to build the query. Any
            // exception is logged and reported as not a favorite.
            Cursor cursor = mDatabase.query("Favorites", columns, "id=?", new String[]{mosqueId}, null, null, null);

            int count = cursor.getCount();
            cursor.close();
            return count > 0;
        } catch (Exception e) {
            Log.e(TAG, "isFavorite" + e);
        }
        return false;
    }

    /**
     * Returns true whenever the statement runs, even if no favorite had that id, because execute
     * reports no row count. It returns false only when an exception was caught, such as bindString
     * rejecting a null mosqueId.
     */
    public boolean unFavoriteMosque(String mosqueId) {
        try {
            String deleteQuery = "delete from Favorites where id = ?";
            SQLiteStatement stmt = mDatabase.compileStatement(deleteQuery);
            mDatabase.beginTransaction();
            stmt.bindString(1, mosqueId);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "unFavoriteMosque" + e);
            endFailedTransaction();
            return false;
        }
    }

    public boolean deleteAlarm(int id) {
        try {
            String deleteQuery = "delete from alarm where _id = ?";
            SQLiteStatement stmt = mDatabase.compileStatement(deleteQuery);
            mDatabase.beginTransaction();
            // The int is bound as text, so 7 becomes "7". As in unFavoriteMosque, true is returned
            // even when no alarm had that _id.
            stmt.bindString(1, id + "");
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteAlarm" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * Collects which prayers have an alarm for this mosque: each matching row turns on the flag
     * whose prayer name equals its alarm_name exactly. For example, rows named Fajr and Asr set
     * the Fajr and Asr flags and leave the others as the new model holds them. A name outside the
     * six listed, or in another letter case, changes nothing.
     */
    public SetCheckedModel getCheckedItem(String mosqueId) {
        try {
            String[] columns = new String[]{"_id", "mosque_id", "alarm_time", "alarm_name"};
            Cursor cursor = mDatabase.query("alarm", columns, "mosque_id=?", new String[]{mosqueId}, null, null, null);
            SetCheckedModel checkedModel = new SetCheckedModel();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getColumnIndex finds alarm_name within this cursor's four-column projection.
                    // A null name makes equals throw, which lands in the catch below and discards
                    // any flags already set.
                    String alarmName = cursor.getString(cursor.getColumnIndex("alarm_name"));
                    if (alarmName.equals("Fajr"))
                        checkedModel.setFazar(true);
                    if (alarmName.equals("Duhur"))
                        checkedModel.setDuhar(true);
                    if (alarmName.equals("Asr"))
                        checkedModel.setAsar(true);
                    if (alarmName.equals("Maghrib"))
                        checkedModel.setMaghrib(true);
                    if (alarmName.equals("Isha"))
                        checkedModel.setIsha(true);
                    if (alarmName.equals("Juma"))
                        checkedModel.setJuma(true);
                }
            }

            cursor.close();
            return checkedModel;
        } catch (Exception e) {
            // On error a fresh model with every flag set false is returned, so callers never
            // receive null.
            SetCheckedModel checkedModel = new SetCheckedModel();
            checkedModel.setFazar(false);
            checkedModel.setDuhar(false);
            checkedModel.setAsar(false);
            checkedModel.setMaghrib(false);
            checkedModel.setIsha(false);
            checkedModel.setJuma(false);
            Log.e(TAG, "getCheckedItem" + e);
            return checkedModel;
        }
    }

    /**
     * Returns the alarm_time of the first row with this alarm name. It returns an empty string
     * when no row matches or the query fails, so callers test for emptiness rather than null.
     */
    public String isAlarmScheduledAlready(String alarmName) {
        String timeOfItem = "";
        try {
            String[] columns = new String[]{"_id", "mosque_id", "alarm_time", "alarm_name"};
            Cursor cursor = mDatabase.query("alarm", columns, "alarm_name=?", new String[]{alarmName}, null, null, null);
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so one moveToNext lands on the first
                // match; any further matches are ignored.
                cursor.moveToNext();
                // Index 2 is alarm_time in the four-column projection above.
                timeOfItem = cursor.getString(2);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "isAlarmScheduledAlready" + e);
        }
        return timeOfItem;
    }

    /**
     * True only when an alarm row stores exactly this time text. The match is a string comparison,
     * so "5:07" and "05:07" count as different times. Errors report false.
     */
    public boolean isAlarmScheduledForTime(String timeInString) {
        try {
            String[] columns = new String[]{
                    "_id",
                    "mosque_id",
                    "alarm_time",
                    "alarm_name"};
            Cursor cursor = mDatabase.query("alarm", columns, "alarm_time=?", new String[]{timeInString}, null, null, null);
            int size = cursor.getCount();
            cursor.close();
            if (size > 0)
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isAlarmScheduledForTime" + e);
        }
        return false;
    }

    /**
     * Static and keyed by alarm_name alone, so every alarm row with that name gets the new mosque
     * and time.
     */
    public static void update(String alarmName, String mosque, String newTime) {
        // Being static, it reads the shared handle, so if no DatabaseManager has been built yet it
        // logs and returns. With the handle null, endFailedTransaction also skips its rollback.
        try {
            String strFilter = "alarm_name = ?";
            // Placeholders are bound by position: mosque, then newTime, then alarmName for the
            // where clause.
            String updateQuery = "Update alarm set mosque_id = ? , alarm_time= ?" +
                    "where " + strFilter;
            SQLiteStatement stmt = mDatabase.compileStatement(updateQuery);
            mDatabase.beginTransaction();
            stmt.bindString(1, mosque);
            stmt.bindString(2, newTime);
            stmt.bindString(3, alarmName);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "update" + e);
            endFailedTransaction();
        }
    }

    /**
     * alarmName is compared with alarm_name. Only rows with both that name and that mosque are
     * removed.
     */
    public void deleteEntry(String alarmName, String mosque) {
        try {

            String whereClause = "alarm_name = ? AND mosque_id= ?;";
            String delete = "delete from alarm where " + whereClause;

            SQLiteStatement stmt = mDatabase.compileStatement(delete);
            mDatabase.beginTransaction();
            stmt.bindString(1, alarmName);
            stmt.bindString(2, mosque);
            // One execution deletes every matching row, so duplicate rows with the same name and
            // mosque are all removed.
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "deleteEntry" + e);
            endFailedTransaction();
        }
    }

    /**
     * Removes every alarm row with this name, whatever its mosque, unlike the two-argument
     * overload above. A name with no rows is a silent no-op.
     */
    public void deleteEntry(String alarmName) {
        try {

            String whereClause = "alarm_name = ?;";
            String delete = "delete from alarm where " + whereClause;

            SQLiteStatement stmt = mDatabase.compileStatement(delete);
            mDatabase.beginTransaction();
            stmt.bindString(1, alarmName);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "deleteEntry" + e);
            endFailedTransaction();
        }
    }

    /**
     * Lists every alarm in table order. An empty table gives an empty list, while any exception
     * gives null, so callers must handle both cases.
     */
    public List<Alarm> getAll() {
        List<Alarm> timerModels;
        try {

            timerModels = new ArrayList<>();

            // The projection has no _id, so setId below receives column 0, the mosque_id value
            // read as an int. Columns 1 and 2 are the time and the name.
            String[] columns = new String[]{"mosque_id", "alarm_time", "alarm_name"};
            Cursor cursor = mDatabase.query("alarm", columns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                // The loop walks exactly getCount rows after moveToFirst and advances the cursor
                // at the end of each pass.
                for (int i = 0; i < count; i++) {
                    Alarm model = new Alarm();
                    model.setId(cursor.getInt(0));
                    model.setTimeInString(cursor.getString(1));
                    model.setAlarmName(cursor.getString(2));
                    timerModels.add(model);

                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getAll" + e);
            return null;
        }
        return timerModels;
    }

    /**
     * Converts "H:M" text to minutes since midnight: "14:30" gives 14 * 60 + 30 = 870, and "5:07"
     * gives 307. Zero padding does not matter because each part is parsed as an int. Text without
     * a colon, or with non-numeric parts, throws, and getNextAlarm's catch absorbs it.
     */
    private static int toMins(String s) {
        String[] hourMin = s.split(":");
        int hour = Integer.parseInt(hourMin[0]);
        int mins = Integer.parseInt(hourMin[1]);
        return hour * 60 + mins;
    }

    /**
     * Returns a list holding at most one alarm. That is the first row, in ascending alarm_time
     * order, whose time is later than now, or simply the first row when showAllAlarms is true. If
     * nothing is later the list is empty; on error it holds whatever was added before the
     * exception.
     */
    public List<Alarm> getNextAlarm(Boolean showAllAlarms) {
        List<Alarm> timerModels = new ArrayList<>();
        try {
            String[] columns = new String[]{"mosque_id", "alarm_time", "alarm_name"};
            Cursor cursor = mDatabase.query("alarm", columns, null, null, null, null, "alarm_time ASC");
            Calendar calendar = Calendar.getInstance();
            // The current time is built without zero padding, so 9:05 becomes "9:5". That is why
            // it is compared through toMins and not as text.
            String timeNow = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    Alarm model = new Alarm();
                    model.setId(cursor.getInt(0));
                    model.setTimeInString(cursor.getString(1));
                    model.setAlarmName(cursor.getString(2));

                    // Times are compared in minutes. At 13:05 now is 785, so a row of "12:30"
                    // (750) is skipped and "13:40" (820) is added. A time equal to now does not
                    // count as later.
                    if (toMins(cursor.getString(1)) > toMins(timeNow) || showAllAlarms) {
                        timerModels.add(model);
                        // Stopping here is what limits the result to a single alarm; with
                        // showAllAlarms true that is the first row.
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getNextAlarm" + e);
        }
        return timerModels;
    }

    /**
     * Adds one notification and reports whether the insert committed. Each string is bound
     * directly, so a null argument makes bindString throw, the transaction rolls back, and false
     * is returned.
     */
    public boolean insertIntoTableNotification(String title, String type, String txt, String time, String url,
                                               String webUrl, boolean setRead, String screenType, String applicableFor,
                                               String startDate, String expiryDate) {
        try {

            Log.e(TAG, "insertIntoTableNotification: " + title + " txt " + txt + " ");
            // The statement supplies all twelve columns in table order, so it depends on the
            // Notifications column layout, and any change to that layout must be mirrored in the
            // bindings.
            String insertIntoNotification = "INSERT INTO Notifications VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertIntoNotification);

            mDatabase.beginTransaction();
            // clearBindings leaves placeholder 1 as null, so the first column gets no value from
            // the caller; bindings 2 to 12 fill the rest.
            statement.clearBindings();
            statement.bindString(2, type);
            statement.bindString(3, title);
            statement.bindString(4, txt);
            statement.bindString(5, time);
            // String concatenation stores the boolean as the text "true" or "false", not as 1 or
            // 0.
            statement.bindString(6, setRead + "");
            statement.bindString(7, url);
            statement.bindString(8, webUrl);
            statement.bindString(9, screenType);
            statement.bindString(10, applicableFor);
            statement.bindString(11, startDate);
            statement.bindString(12, expiryDate);
            statement.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertIntoTableNotification" + e);
            endFailedTransaction();
            return false;
        }
    }

    public ArrayList<NotificationModel> readNotificationList() {
        ArrayList<NotificationModel> notificationModels = new ArrayList<>();
        try {
            String[] columns = new String[]{"_id", "type", "title", "txt", "time", "url", "web_url"};
            // Sorting by _id descending returns the newest rows first. Only these seven columns
            // are copied into each model; on error the list holds the rows read before the
            // failure.
            Cursor cursor = mDatabase.query("Notifications", columns, null, null, null, null, "_id DESC");
            if (cursor.moveToFirst()) {
                do {
                    NotificationModel notificationModel = new NotificationModel();
                    notificationModel.setId(cursor.getString(0));
                    notificationModel.setType(cursor.getString(1));
                    notificationModel.setTitle(cursor.getString(2));
                    notificationModel.setNotificationTxt(cursor.getString(3));
                    notificationModel.setTime(cursor.getString(4));
                    notificationModel.setUrl(cursor.getString(5));
                    notificationModel.setWebUrl(cursor.getString(6));
                    notificationModels.add(notificationModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readNotificationList:" + e);
        }
        return notificationModels;
    }

    public int readNotificationListCount() {
        int size = 0;
        try {
            // Counts unread notifications by comparing read_type with the text 'false', so only
            // rows holding that exact text are counted. A null column list selects all columns,
            // which does not matter because only the count is used.
            Cursor cursor = mDatabase.query("Notifications", null, "read_type='false'", null, null, null, null);
            size = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readNotificationListCount" + e);
        }
        return size;
    }

    public int readAlarmCount() {
        int size = 0;
        try {
            // Counts every alarm row; 0 also comes back when the query fails.
            Cursor cursor = mDatabase.query("alarm", null, null, null, null, null, null);
            size = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readAlarmCount" + e);
        }
        return size;
    }

    public void markAllNotificationAsRead() {
        try {
            // With no where clause this marks every notification as read in one statement, which
            // the transaction commits as a whole.
            String strFilter = "read_type= 'true'";
            String updateQuery = "update Notifications set " + strFilter;
            SQLiteStatement stmt = mDatabase.compileStatement(updateQuery);
            mDatabase.beginTransaction();
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "markAllNotificationAsRead" + e);
            endFailedTransaction();
        }
    }

    public boolean deleteNotification(String id) {
        try {
            String deleteQuery = "delete from Notifications where _id = ?";
            SQLiteStatement stmt = mDatabase.compileStatement(deleteQuery);
            mDatabase.beginTransaction();
            // The id is bound as text. True means the statement ran, not that a row with that _id
            // existed.
            stmt.bindString(1, id);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteNotification" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * Stores one mosque, replacing any existing row whose unique key conflicts with the new one.
     * Each getter is joined with an empty string, so a null field is stored as the text "null"
     * instead of making bindString throw. Numbers such as distance are stored in their text form.
     */
    public boolean insertIntoMosqueList(ListViewModel model) {
        try {
            // The twenty values follow the Mosque table's column order, which is the same field
            // order readMosques maps back, so the two must change together.
            String insertIntoMosque = "INSERT OR REPLACE INTO Mosque VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertIntoMosque);
            mDatabase.beginTransaction();
            statement.clearBindings();
            statement.bindString(1, model.getId() + "");
            statement.bindString(2, model.getMosqueName() + "");
            statement.bindString(3, model.getLat() + "");
            statement.bindString(4, model.getLng() + "");
            statement.bindString(5, model.getAddress() + "");
            statement.bindString(6, model.getUpdatedBy() + "");
            statement.bindString(7, model.getUpdatedAt() + "");
            statement.bindString(8, model.getFazar() + "");
            statement.bindString(9, model.getDuhar() + "");
            statement.bindString(10, model.getAsar() + "");
            statement.bindString(11, model.getMagrib() + "");
            statement.bindString(12, model.getIsha() + "");
            statement.bindString(13, model.getShurooq() + "");
            statement.bindString(14, model.getJuma() + "");
            statement.bindString(15, model.getDistance() + "");
            statement.bindString(16, model.getAlertMsg() + "");
            statement.bindString(17, model.getJuma2() + "");
            statement.bindString(18, model.getEid1() + "");
            statement.bindString(19, model.getEid2() + "");
            statement.bindString(20, model.getInfoMessage() + "");
            statement.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertIntoMosqueList" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * Same twenty-value layout as insertIntoMosqueList, written to Favorites; readFavouriteMosques
     * reads the fav_ columns back in that field order. A row that conflicts on a unique key is
     * replaced instead of failing.
     */
    public boolean insertIntoFavouriteMosqueList(ListViewModel model) {
        try {
            String insertIntoFavorites = "INSERT OR REPLACE INTO Favorites VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertIntoFavorites);
            mDatabase.beginTransaction();
            statement.clearBindings();
            statement.bindString(1, model.getId() + "");
            statement.bindString(2, model.getMosqueName() + "");
            statement.bindString(3, model.getLat() + "");
            statement.bindString(4, model.getLng() + "");
            statement.bindString(5, model.getAddress() + "");
            statement.bindString(6, model.getUpdatedBy() + "");
            statement.bindString(7, model.getUpdatedAt() + "");
            statement.bindString(8, model.getFazar() + "");
            statement.bindString(9, model.getDuhar() + "");
            statement.bindString(10, model.getAsar() + "");
            statement.bindString(11, model.getMagrib() + "");
            statement.bindString(12, model.getIsha() + "");
            statement.bindString(13, model.getShurooq() + "");
            statement.bindString(14, model.getJuma() + "");
            statement.bindString(15, model.getDistance() + "");
            statement.bindString(16, model.getAlertMsg() + "");
            statement.bindString(17, model.getJuma2() + "");
            statement.bindString(18, model.getEid1() + "");
            statement.bindString(19, model.getEid2() + "");
            statement.bindString(20, model.getInfoMessage() + "");
            statement.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertIntoFavouriteMosqueList" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * Maps each Favorites row into a ListViewModel by column position in the projection below. An
     * empty table gives an empty list, and an error gives the rows read so far.
     */
    public ArrayList<ListViewModel> readFavouriteMosques() {
        ArrayList<ListViewModel> mosquesList = new ArrayList<>();

        try {
            String[] columns = new String[]{"id", "name", "fav_lat", "fav_lng", "fav_address", "fav_updated_by", "fav_updated_at", "fav_fazar", "fav_duhar", "fav_asr", "fav_maghrib", "fav_isha", "fav_shurooq", "fav_juma", "fav_distance", "fav_alertMessage", "fav_juma2", "fav_eid1", "fav_eid2", "fav_infoMessage"};
            Cursor cursor = mDatabase.query("Favorites", columns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ListViewModel model = new ListViewModel();
                    model.setId(cursor.getString(0));
                    model.setMosqueName(cursor.getString(1));
                    model.setLat(cursor.getString(2));
                    model.setLng(cursor.getString(3));
                    model.setAddress(cursor.getString(4));
                    model.setUpdatedBy(cursor.getString(5));
                    model.setUpdatedAt(cursor.getString(6));
                    model.setFazar(cursor.getString(7));
                    model.setDuhar(cursor.getString(8));
                    model.setAsar(cursor.getString(9));
                    model.setMagrib(cursor.getString(10));
                    model.setIsha(cursor.getString(11));
                    model.setShurooq(cursor.getString(12));
                    model.setJuma(cursor.getString(13));
                    // Distance was stored as text, and getDouble lets SQLite convert it, so "1.5"
                    // reads back as 1.5 and the text "null" reads back as 0.0.
                    model.setDistance(cursor.getDouble(14));
                    model.setAlertMsg(cursor.getString(15));
                    model.setJuma2(cursor.getString(16));
                    model.setEid1(cursor.getString(17));
                    model.setEid2(cursor.getString(18));
                    model.setInfoMessage(cursor.getString(19));
                    mosquesList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readFavouriteMosques" + e);
        }
        return mosquesList;
    }

    /**
     * Same positional mapping as readFavouriteMosques, but from the Mosque table and its
     * unprefixed column names.
     */
    public ArrayList<ListViewModel> readMosques() {
        ArrayList<ListViewModel> mosquesList = new ArrayList<>();

        try {
            String[] columns = new String[]{"mosque_id", "mosque_name", "lat", "lng", "address", "updated_by", "updated_at", "fazar", "duhar", "asr", "maghrib", "isha", "shurooq", "juma", "distance", "alertMessage", "juma2", "eid1", "eid2", "infoMessage"};
            Cursor cursor = mDatabase.query("Mosque", columns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ListViewModel model = new ListViewModel();
                    model.setId(cursor.getString(0));
                    model.setMosqueName(cursor.getString(1));
                    model.setLat(cursor.getString(2));
                    model.setLng(cursor.getString(3));
                    model.setAddress(cursor.getString(4));
                    model.setUpdatedBy(cursor.getString(5));
                    model.setUpdatedAt(cursor.getString(6));
                    model.setFazar(cursor.getString(7));
                    model.setDuhar(cursor.getString(8));
                    model.setAsar(cursor.getString(9));
                    model.setMagrib(cursor.getString(10));
                    model.setIsha(cursor.getString(11));
                    model.setShurooq(cursor.getString(12));
                    model.setJuma(cursor.getString(13));
                    model.setDistance(cursor.getDouble(14));
                    model.setAlertMsg(cursor.getString(15));
                    model.setJuma2(cursor.getString(16));
                    model.setEid1(cursor.getString(17));
                    model.setEid2(cursor.getString(18));
                    model.setInfoMessage(cursor.getString(19));
                    mosquesList.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readMosques" + e);
        }
        return mosquesList;
    }

    /**
     * Overwrites the prayer times of the mosque whose mosque_id matches and records updated_at and
     * updated_by. Values are bound as given, so a null argument throws in bindString, the catch
     * rolls back, and the row keeps its old times.
     */
    public void updateMosqueTimes(String fajr, String duhar, String asar, String maghrib, String isha, String juma, String juma2, String eid1, String eid2, String mosque, String userName) {
        try {
            String strFilter = "mosque_id = ?";
            String updateQuery = "Update Mosque set fazar = ? , duhar = ? , asr = ? , maghrib = ? , isha = ? , juma = ? , juma2 = ? , eid1 = ? , eid2 = ? , updated_at = ? , updated_by = ?  " +
                    "where " + strFilter;
            SQLiteStatement stmt = mDatabase.compileStatement(updateQuery);
            mDatabase.beginTransaction();
            stmt.bindString(1, fajr);
            stmt.bindString(2, duhar);
            stmt.bindString(3, asar);
            stmt.bindString(4, maghrib);
            stmt.bindString(5, isha);
            stmt.bindString(6, juma);
            stmt.bindString(7, juma2);
            stmt.bindString(8, eid1);
            stmt.bindString(9, eid2);
            // Placeholder 10 is updated_at and takes L.getCurrentTime(); 11 is the user name. The
            // mosque id binds last, to the where clause.
            stmt.bindString(10, L.getCurrentTime());
            stmt.bindString(11, userName);
            stmt.bindString(12, mosque);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "updateMosqueTimes" + e);
            endFailedTransaction();
        }
    }

    /**
     * Same update as updateMosqueTimes, applied to the Favorites row whose id matches and using
     * the fav_ prefixed columns. Null arguments likewise roll the whole update back.
     */
    public void updateFavoriteMosqueTimes(String fajr, String duhar, String asar, String maghrib, String isha, String juma, String juma2, String eid1, String eid2, String mosqueId, String userName) {
        try {
            String strFilter = "id = ?";
            String updateQuery = "Update Favorites set fav_fazar = ? , fav_duhar = ? , fav_asr = ? , fav_maghrib = ? , fav_isha = ? , fav_juma = ? , fav_juma2 = ? , fav_eid1 = ? , fav_eid2 = ? , fav_updated_at = ? , fav_updated_by = ?  " +
                    "where " + strFilter;
            SQLiteStatement stmt = mDatabase.compileStatement(updateQuery);
            mDatabase.beginTransaction();
            stmt.bindString(1, fajr);
            stmt.bindString(2, duhar);
            stmt.bindString(3, asar);
            stmt.bindString(4, maghrib);
            stmt.bindString(5, isha);
            stmt.bindString(6, juma);
            stmt.bindString(7, juma2);
            stmt.bindString(8, eid1);
            stmt.bindString(9, eid2);
            stmt.bindString(10, L.getCurrentTime());
            stmt.bindString(11, userName);
            stmt.bindString(12, mosqueId);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "updateMosqueTimes" + e);
            endFailedTransaction();
        }
    }

    public void updateMosqueInfoMessage(String mosqueId, String infoMessage) {
        try {
            String query = "update Mosque set infoMessage= ? WHERE mosque_id= ?";
            SQLiteStatement stmt = mDatabase.compileStatement(query);
            mDatabase.beginTransaction();
            // Joining with an empty string turns a null message or id into the text "null", so
            // bindString never receives null here.
            stmt.bindString(1, "" + infoMessage);
            stmt.bindString(2, "" + mosqueId);
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "updateMosqueInfoMessage" + e);
            endFailedTransaction();
        }
    }

    /**
     * Stores one city's default times, replacing any row that conflicts on a unique key. The nine
     * values go in table order, with city first and asr_shafi last, matching what
     * readDefaultSalatTimes reads.
     */
    public boolean insertIntoDefaultSalatTimes(ListViewModel model) {
        try {
            String insertDefaultSalatTimesTable = "INSERT OR REPLACE INTO Default_salat_times VALUES (?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertDefaultSalatTimesTable);
            mDatabase.beginTransaction();
            statement.clearBindings();
            statement.bindString(1, model.getCityName() + "");
            statement.bindString(2, model.getFazar() + "");
            statement.bindString(3, model.getDuhar() + "");
            statement.bindString(4, model.getAsar() + "");
            statement.bindString(5, model.getMagrib() + "");
            statement.bindString(6, model.getIsha() + "");
            statement.bindString(7, model.getShurooq() + "");
            statement.bindString(8, model.getJuma() + "");
            statement.bindString(9, model.getAsrShafi() + "");
            statement.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertIntoDefaultSalatTimes" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * This is a plain INSERT, unlike the Mosque and default tables. A row that conflicts on a
     * unique key makes it fail and return false instead of replacing the row;
     * updateIntoWidgetSalatTimes changes existing rows.
     */
    public boolean insertIntoWidgetSalatTimes(ListViewModel model) {
        try {
            String insertIntoWidgetSalatTimes = "INSERT INTO Widget_salat_times VALUES (?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertIntoWidgetSalatTimes);
            mDatabase.beginTransaction();
            statement.clearBindings();
            statement.bindString(1, model.getMosqueName() + "");
            statement.bindString(2, model.getFazar() + "");
            statement.bindString(3, model.getDuhar() + "");
            statement.bindString(4, model.getAsar() + "");
            statement.bindString(5, model.getMagrib() + "");
            statement.bindString(6, model.getIsha() + "");
            statement.bindString(7, model.getShurooq() + "");
            statement.bindString(8, model.getJuma() + "");
            statement.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertIntoWidgetSalatTimes" + e);
            endFailedTransaction();
            return false;
        }
    }

    /**
     * Updates every widget row whose mosque column equals the model's mosque name. The getters are
     * bound without the empty-string prefix, so any null time throws and the update is rolled
     * back.
     */
    public void updateIntoWidgetSalatTimes(ListViewModel model) {
        try {
            String strFilter = "mosque = ?";
            String updateQuery = "Update Widget_salat_times set fazar = ? , duhar = ? , asr = ? , maghrib = ? , isha = ? , shurooq = ? , juma = ?  " +
                    "where " + strFilter;
            SQLiteStatement stmt = mDatabase.compileStatement(updateQuery);
            mDatabase.beginTransaction();
            stmt.bindString(1, model.getFazar());
            stmt.bindString(2, model.getDuhar());
            stmt.bindString(3, model.getAsar());
            stmt.bindString(4, model.getMagrib());
            stmt.bindString(5, model.getIsha());
            stmt.bindString(6, model.getShurooq());
            stmt.bindString(7, model.getJuma());
            stmt.bindString(8, model.getMosqueName());
            stmt.execute();
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        } catch (Exception e) {
            Log.e(TAG, "updateMosqueTimes" + e);
            endFailedTransaction();
        }
    }

    /**
     * There is no try block, so a query failure reaches the caller. Shurooq is not projected, so
     * the models returned here get no shurooq value.
     */
    public ArrayList<ListViewModel> readWidgetSalatTimes() {
        ArrayList<ListViewModel> mosqueModels = new ArrayList<>();
        String[] columns = new String[]{"mosque", "fazar", "duhar", "asr", "maghrib", "isha", "juma"};
        Cursor cursor = mDatabase.query("Widget_salat_times", columns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ListViewModel model = new ListViewModel();
                model.setMosqueName(cursor.getString(0));
                model.setFazar(cursor.getString(1));
                model.setDuhar(cursor.getString(2));
                model.setAsar(cursor.getString(3));
                model.setMagrib(cursor.getString(4));
                model.setIsha(cursor.getString(5));
                model.setJuma(cursor.getString(6));
                mosqueModels.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mosqueModels;
    }


    /**
     * Each loop pass replaces model, so the last row read is returned, or null when the table is
     * empty. Like readWidgetSalatTimes, it has no try block, so errors reach the caller.
     */
    public ListViewModel readDefaultSalatTimes() {
        String[] columns = new String[]{"city", "fazar", "duhar", "asr", "maghrib", "isha", "asr_shafi"};
        Cursor cursor = mDatabase.query("Default_salat_times", columns, null, null, null, null, null);
        ListViewModel model = null;
        if (cursor.moveToFirst()) {
            do {
                model = new ListViewModel();
                model.setCityName(cursor.getString(0));
                model.setFazar(cursor.getString(1));
                model.setDuhar(cursor.getString(2));
                model.setAsar(cursor.getString(3));
                model.setMagrib(cursor.getString(4));
                model.setIsha(cursor.getString(5));
                model.setAsrShafi(cursor.getString(6));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return model;
    }

    /**
     * Static, so it uses the shared handle and needs a DatabaseManager to have been built first.
     * The Alarm's id is not written, and the result is the new row id from SQLiteDatabase.insert,
     * or -1 when that insert fails. An exception, such as from a null handle, returns 0 instead.
     */
    public static long create(Alarm model, String mosque) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("alarm_time", model.getTimeInString());
            cv.put("alarm_name", model.getAlarmName());
            cv.put("mosque_id", mosque);

            return mDatabase.insert("alarm", null, cv);
        } catch (Exception e) {
            Log.e(TAG, "create" + e);
            return 0;
        }
    }

    /**
     * Loads every city with its id, name, state and coordinates, all read as text. Errors give an
     * empty list, or the rows read before the failure.
     */
    public ArrayList<CityModel> readCities() {
        ArrayList<CityModel> cities = new ArrayList<>();

        try {
            String[] columns = new String[]{"_id", "name", "state", "lat", "lng"};
            Cursor cursor = mDatabase.query("Cities", columns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    CityModel model = new CityModel();
                    model.setId(cursor.getString(0));
                    model.setCity(cursor.getString(1));
                    model.setState(cursor.getString(2));
                    model.setLat(cursor.getString(3));
                    model.setLng(cursor.getString(4));
                    cities.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "readCities" + e);
        }
        return cities;
    }
}
