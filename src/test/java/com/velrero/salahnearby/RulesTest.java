/*
 * Checks the helper rules other screens depend on by calling them directly with fixed inputs: time
 * string conversions, prayer time adjustments stored as offsets, form validators that collect
 * messages in L.errorMsg, the Hijri date for a fixed day, and the rows kept by the database
 * manager.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.extras.DateHijri;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The rules the jobs rest on: time conversions, form checks, the Hijri date, the tables. */
public class RulesTest extends AppTestBase {

    @Test
    public void timeConversions() {
        // convert12Hr drops the hour to 12-hour form without an am/pm suffix; the string "null"
        // becomes "N.A.".
        assertEquals("01:05", L.convert12Hr("13:05"));
        assertEquals("N.A.", L.convert12Hr("null"));
        // The 24-to-12 conversion appends a lower-case am or pm; "0" yields "N.A.".
        assertEquals("01:05 pm", L.convert24HrTo12Hr("13:05"));
        assertEquals("N.A.", L.convert24HrTo12Hr("0"));
        assertEquals("13:05", L.convert12Hrto24Hr("01:05 PM"));
        // Adjustments are stored with 120 meaning no shift: "135" is +15 minutes, and subtract120
        // gives back 15.
        assertEquals("15", L.subtract120("135"));
        assertEquals("135", L.addition120("15"));
        assertEquals("not a date", L.formatDateTime("not a date", "dd-MM-yyyy"));
        assertEquals("17-12-2026 09:30 PM", L.formatDateTime("2026-12-17 21:30:00", "dd-MM-yyyy hh:mm a"));
    }

    @Test
    public void adjustmentsShiftTheShownTime() {
        // Before any adjustment is saved, the time is returned unchanged.
        assertEquals("05:20", L.adjustPrayerTime24HrTo12Hr(app, "05:20", 2));
        AdjustPrayerTimePref.setSalahTimeDuration(app, "2", "135");
        // Key "2" is Fajr at 135, so 05:20 + 15 = 05:35.
        assertEquals("05:35", L.adjustPrayerTime24HrTo12Hr(app, "05:20", 2));
        AdjustPrayerTimePref.setSalahTimeDuration(app, "6", "100");
        // Key "6" at 100 is a 20 minute shift back: 00:25 - 20 = 00:05, shown in 12-hour form as
        // 12:05.
        assertEquals("12:05", L.adjustPrayerTime24HrTo12Hr(app, "00:25", 6));
        assertEquals("N.A.", L.adjustPrayerTime24HrTo12Hr(app, "N.A.", 6));
    }

    @Test
    public void formChecks() {
        EditText field = new EditText(app);
        // Passwords of 7 and 17 digits fail and 8 digits pass.
        field.setText("1234567");
        assertFalse(Validations.isValidPassword(field));
        field.setText("12345678");
        assertTrue(Validations.isValidPassword(field));
        field.setText("12345678901234567");
        assertFalse(Validations.isValidPassword(field));
        // Ten digits are valid both as a login id and as a mobile number; the hyphenated value
        // fails as a mobile.
        field.setText("9876543210");
        assertTrue(Validations.isValidLoginId(field));
        assertTrue(Validations.isValidMobile(app, field));
        field.setText("98-76");
        assertFalse(Validations.isValidMobile(app, field));
        field.setText("name@mail.com");
        assertTrue(Validations.isValidEmail(app, field));
        field.setText("First.Name@Mail-Box.co.uk");
        assertTrue(Validations.isValidEmail(app, field));
        // A login id also accepts an email address.
        assertTrue(Validations.isValidLoginId(field));
        field.setText("name@mail");
        assertFalse(Validations.isValidEmail(app, field));
        // A failing check appends its message to L.errorMsg rather than throwing.
        assertTrue(L.errorMsg.contains(app.getString(R.string.error_invalid_email_id)));
    }

    @Test
    public void hijriDate() {
        // The day count from today to a fixed Gregorian date keeps the expected Hijri result the
        // same whatever day the test runs.
        int offset = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2024, 6, 16));
        assertArrayEquals(new String[]{"Al-Ahad", "10", "Dhul Hijja", "1445"}, DateHijri.writeIslamicDate(app, offset));
    }

    @Test
    public void defaultTimesKeepTheLastCityAndNotificationsComeNewestFirst() {
        DatabaseManager db = MyApplication.getWritableDatabase();
        // An empty table yields null, not an empty row.
        assertNull(db.readDefaultSalatTimes());
        ListViewModel times = new ListViewModel();
        times.setCityName("London");
        times.setFazar("06:20");
        times.setAsrShafi("13:50");
        db.insertIntoDefaultSalatTimes(times);
        // The same object is changed and stored again; the read after it shows only the last city
        // kept.
        times.setCityName("Karachi");
        times.setFazar("05:40");
        db.insertIntoDefaultSalatTimes(times);
        assertEquals("Karachi", db.readDefaultSalatTimes().getCityName());
        // Asr Shafi was set once before both inserts, so it survives in the kept row.
        assertEquals("13:50", db.readDefaultSalatTimes().getAsrShafi());

        db.insertIntoTableNotification("first", "Admin Message", "one", "t1", "", "", false, "", "", "", "");
        db.insertIntoTableNotification("second", "Admin Message", "two", "t2", "", "", false, "", "", "", "");
        // The list comes back newest first.
        assertEquals("second", db.readNotificationList().get(0).getTitle());
        // The count covers unread rows only, so marking all read brings it to zero.
        assertEquals(2, db.readNotificationListCount());
        db.markAllNotificationAsRead();
        assertEquals(0, db.readNotificationListCount());
    }
}
