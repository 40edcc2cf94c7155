/*
 * Converts today's date, shifted by a day offset, to a Julian day number. From that number it
 * derives a Gregorian day, month and year, a weekday, and a tabular Hijri day, month and year.
 * kuwaiticalendar does all the arithmetic and returns the values packed in a double array.
 * writeIslamicDate calls it and maps the weekday and Hijri month to localized strings, while gmod
 * gives a modulo that stays non-negative.
 */
package com.velrero.salahnearby.extras;

import android.content.Context;

import com.velrero.salahnearby.R;

import java.util.Calendar;

public class DateHijri {
    static double[] kuwaiticalendar(Context mContext, boolean CK, int daysOffset) {

        Calendar today = Calendar.getInstance();

        // A negative daysOffset moves the date back and a positive one moves it forward, so
        // callers can show another day's Hijri date.
        today.add(Calendar.DAY_OF_MONTH, daysOffset);


        boolean adjust = !CK;
        long longdays = 86400000;

        if (CK) {
            today.setTimeInMillis(today.getTimeInMillis() + (adjust ? 1 : 0) * longdays);

        }

        int iYear, iMonth, iDay;

        iYear = today.get(Calendar.YEAR);
        iMonth = today.get(Calendar.MONTH);
        iDay = today.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so this makes January 1 and December 12.
        iMonth++;

        double Cl = iDay, Cm = iMonth, Cy = iYear, Ce = 0, totalDays;

        // January and February count as months 13 and 14 of the previous year, so February 2024
        // becomes Cm 14 and Cy 2023.
        if (Cm < 3) {
            Cy -= 1;
            Cm += 12;
        }
        double A = Math.floor(Cy / 100.);
        // Gregorian century correction: for Cy 2023, A is 20 and B is 2 - 20 + 5 = -13.
        double B = 2 - A + Math.floor(A / 4.);

        // Years before 1583 get no correction, and October 1582 gets it only after the 4th.
        if (Cy < 1583) B = 0;
        if (Cy == 1582) {
            if (Cm > 10) B = -10;
            if (Cm == 10) {
                B = 0;
                if (Cl > 4) B = -10;
            }
        }

        double julianDate = Math.floor(365.25 * (Cy + 4716)) + Math.floor(30.6001 * (Cm + 1)) + Cl + B - 1524;

        // Past this day number a second century correction Ce is applied before the day number is
        // turned back into a Gregorian date.
        if (julianDate > 2299160) {
            A = Math.floor((julianDate - 1867216.25) / 36524.25);
            Ce = 1 + A - Math.floor(A / 4.);
        }

        double calculatedJD = julianDate + Ce + 1524;

        Cy = Math.floor((calculatedJD - 122.1) / 365.25);
        Cm = Math.floor((calculatedJD - Math.floor(365.25 * Cy)) / 30.6001);
        Cl = (calculatedJD - Math.floor(365.25 * Cy)) - Math.floor(30.6001 * Cm);

        double westernMonth = Cm - 1;
        // Cm above 13 means January or February, which belong to the following year after the
        // earlier shift.
        if (Cm > 13) {
            Cy += 1;
            westernMonth = Cm - 13;
        }

        Cy -= 4716;

        double westernDay = Cl;

        // gmod keeps the value in 0..6 and one is added here; the output subtracts it again to
        // give a zero-based index into the weekday names.
        double weekDay = gmod(julianDate + 1, 7) + 1;

        totalDays = julianDate - 1948084;

        // Whole 30-year Hijri cycles of 10631 days are removed, so only the remainder goes through
        // the year and month formulas.
        double cycle = Math.floor(totalDays / 10631.);

        totalDays = totalDays - 10631 * cycle;

        double W = Math.floor((totalDays - 0.1335) / (10631. / 30));

        double hijriYear = 30 * cycle + W;

        totalDays = totalDays - Math.floor(W * (10631. / 30) + 0.1335);

        // The month comes from the remaining days at about 29.5 days a month; a 355th day gives
        // (355 + 28.5001) / 29.5 = 13.0, which the next step clamps to 12.
        Cm = Math.floor((totalDays + 28.5001) / 29.5);

        if (Cm == 13) Cm = 12;


        // The day within the month is what remains after the days of the earlier months.
        Cl = totalDays - Math.floor(29.5001 * Cm - 29);

        // western day, month, year, julian day, weekday index, hijri day, hijri month index, hijri year
        double[] toWestern = {westernDay, westernMonth - 1, Cy, julianDate - 1, weekDay - 1, Cl, Cm - 1, hijriYear};


        return toWestern;
    }

    /**
     * Returns four strings: the weekday name, the Hijri day number, the Hijri month name and the
     * Hijri year. adjustDate is passed through as the day offset, so 1 gives tomorrow's date.
     */
    public static String[] writeIslamicDate(Context mContext, int adjustDate) {
        String[] array = new String[4];
        String weekday[] = {
                mContext.getString(R.string.text_ahad),
                mContext.getString(R.string.text_ithnin),
                mContext.getString(R.string.text_thulatha),
                mContext.getString(R.string.text_arbaa),
                mContext.getString(R.string.text_khams),
                mContext.getString(R.string.text_jumuah),
                mContext.getString(R.string.text_sabt)
        };
        String month[] = {mContext.getString(R.string.text_muharram),
                mContext.getString(R.string.text_safar),
                mContext.getString(R.string.text_rabi_ul_awwal),
                mContext.getString(R.string.text_rabi_ul_akhir),
                mContext.getString(R.string.text_Jumadal_ula),
                mContext.getString(R.string.text_jumadal_akhira),
                mContext.getString(R.string.text_rajab),
                mContext.getString(R.string.text_shaban),
                mContext.getString(R.string.text_ramdan),
                mContext.getString(R.string.text_shawwal),
                mContext.getString(R.string.text_dhul_qaada),
                mContext.getString(R.string.text_dhul_hijja)
        };

        double arrayData[] = kuwaiticalendar(mContext, true, adjustDate);
        // The indices follow the order in kuwaiticalendar's result, and the doubles are truncated
        // to int so the day and year print without decimals.
        array[0] = weekday[(int) (arrayData[4])];
        array[1] = (int) arrayData[5] + "";
        array[2] = month[(int) (arrayData[6])];
        array[3] = (int) arrayData[7] + "";

        return array;
    }

    /**
     * Gives a modulo whose result has the sign of m: gmod(-3, 7) is ((-3 % 7) + 7) % 7 = 4, where
     * plain % would give -3.
     */
    static double gmod(double n, double m) {
        return ((n % m) + m) % m;
    }
}
