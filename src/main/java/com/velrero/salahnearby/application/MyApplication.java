package com.velrero.salahnearby.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import java.util.Locale;

/**
 * The application: opens the one DatabaseManager every screen uses, keeps the device id sent to
 * the server, and applies the language chosen in the settings.
 */
public class MyApplication extends Application {
    /**
     * Locale of each entry of R.array.languageArray, in the same order.
     */
    private static final String[] LANGUAGE_CODES = {"en", "ar", "ur"};
    public static String deviceId;
    private static DatabaseManager databaseManager;

    @Override
    public void onCreate() {
        super.onCreate();
        databaseManager = new DatabaseManager(this);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        applyLanguage(this, UserPref.getLanguage(this));
    }

    public static DatabaseManager getWritableDatabase() {
        return databaseManager;
    }

    /**
     * view may be null, as a spinner's selection callback can give.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * position is the index in R.array.languageArray. Screens opened afterwards use the language.
     */
    public static void setLanguage(Activity activity, int position) {
        applyLanguage(activity.getApplicationContext(), position);
        applyLanguage(activity, position);
    }

    @SuppressWarnings("deprecation")
    private static void applyLanguage(Context context, int position) {
        Locale locale = new Locale(LANGUAGE_CODES[position]);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
