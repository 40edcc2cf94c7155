/*
 * Five screens hang off one pager whose tab count comes from R.array.dashboard_pages. A weak
 * static handle lets getNotificationCount relabel the Notifications tab from outside. onCreate
 * calls loadCityData only when the stored load date is not today and the network is up. The
 * response goes to saveCityData, which writes the database and preferences. refreshMainFragment
 * pushes the stored times, and any banners, into page 0 after a load and on every resume.
 */
package com.velrero.salahnearby.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.navigationFragments.bottomView.MainFragment;
import com.velrero.salahnearby.navigationFragments.bottomView.NotificationFragment;
import com.velrero.salahnearby.navigationFragments.bottomView.SettingFragment;
import com.velrero.salahnearby.navigationFragments.favorites.MyMosqueFragment;
import com.velrero.salahnearby.navigationFragments.favorites.MyNamaazFragment;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.userLogin.SignInActivity;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: a pager whose first page is MainFragment. Once a day, or after the city
 * changes (SelectLocationActivity clears the load date), it loads the city's salah times from the
 * server and stores the default times, the coming days and sunrise/sunset that MainFragment and
 * L.scheduleLocalNotification read.
 */
public class Dashboard extends AppCompatActivity {
    /**
     * The chosen city's position, when SelectLocationActivity could look it up.
     */
    public static LatLng latLng;
    /**
     * Index of the Notifications tab. getItem, the page listener, the push-notification jump and
     * getNotificationCount all use this index, so they stay in step.
     */
    private static final int NOTIFICATIONS_PAGE = 1;
    /**
     * The Dashboard on screen, whose Notifications tab getNotificationCount labels.
     */
    private static WeakReference<Dashboard> current;
    private final String TAG = getClass().getSimpleName();
    /**
     * Kept so refreshMainFragment can post to it and find page 0.
     */
    private ViewPager viewPager;
    /**
     * Code 100 from sign-in (which empties the Favorites table) replaces this screen with a new
     * Dashboard, whose pages load the signed-in user's data, as DetailViewActivity does.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Any other code, such as a cancelled sign-in, leaves this Dashboard as it was.
                if (result.getResultCode() == 100) {
                    // The new Dashboard is started before this one finishes, so the task never
                    // goes empty.
                    startActivity(new Intent(this, Dashboard.class));
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewPager);
        // The pages rely on setUserVisibleHint to refresh when they are shown.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0, and any position without a case, gives a MainFragment.
                // refreshMainFragment depends on page 0 being one.
                switch (position) {
                    case NOTIFICATIONS_PAGE:
                        return NotificationFragment.newInstance();
                    case 2:
                        // The favorites pages get their own pager position as their argument.
                        return MyMosqueFragment.newInstance(position);
                    case 3:
                        return MyNamaazFragment.newInstance(position);
                    case 4:
                        return SettingFragment.newInstance();
                    default:
                        return MainFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // The tab count follows the array length, so an extra entry there without a case
                // in getItem shows another MainFragment.
                return getResources().getStringArray(R.array.dashboard_pages).length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.dashboard_pages)[position];
            }
        });
        // Every page is made at once: a page refreshes only when shown after its view exists, and
        // the notification list's delete button is shared with NotificationActivity's list.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount() - 1);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Notifications count as read once their page is seen.
                if (position == NOTIFICATIONS_PAGE) {
                    // Marks every stored notification read before the count is read again, so the
                    // tab label loses its number at once.
                    MyApplication.getWritableDatabase().markAllNotificationAsRead();
                    getNotificationCount();
                }
            }
        });
        // Set after the tabs exist, because getNotificationCount finds the TabLayout through this
        // reference.
        current = new WeakReference<>(this);
        // Opened from a push notification.
        if (getIntent().getBooleanExtra("keyIsNotify", false)) {
            viewPager.setCurrentItem(NOTIFICATIONS_PAGE);
        }
        // If the stored date equals today's L.getCurrentDate, no request is made. A cleared or
        // older date loads once. Offline, the old data stays until a later start.
        if (!L.getCurrentDate().equals(UserPref.getMosqueDataLoadDate(this)) && L.isNetworkAvailable(this)) {
            loadCityData();
        }
        L.setEvent(this, getClass().getSimpleName());
    }

    /**
     * Shows the number of unread notifications on the Notifications tab.
     */
    public static void getNotificationCount() {
        // Before any Dashboard is created, or after it is collected, this is null and nothing
        // happens.
        Dashboard dashboard = current == null ? null : current.get();
        if (dashboard != null) {
            // With a title T and 3 unread, the tab reads "T (3)". With 0 unread it reads just T.
            int unread = MyApplication.getWritableDatabase().readNotificationListCount();
            String title = dashboard.getResources().getStringArray(R.array.dashboard_pages)[NOTIFICATIONS_PAGE];
            ((TabLayout) dashboard.findViewById(R.id.tabLayout)).getTabAt(NOTIFICATIONS_PAGE)
                    .setText(unread > 0 ? title + " (" + unread + ")" : title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relabelled on each return, because notifications may have been read or added while other
        // screens were open.
        getNotificationCount();
        // Times follow the stored data and the prayer-time adjustments, which may have changed.
        refreshMainFragment(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menuNotifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (item.getItemId() == R.id.menuBrowse) {
            startActivity(new Intent(this, BrowseMosqueActivity.class));
        } else if (item.getItemId() == R.id.menuDuas) {
            startActivity(new Intent(this, DuaPlayerActivity.class));
        } else if (item.getItemId() == R.id.menuSignIn) {
            // Sign-in goes through the launcher so its result code can restart this screen.
            signInLauncher.launch(new Intent(this, SignInActivity.class));
        } else if (item.getItemId() == R.id.menuAddMosque) {
            startActivity(new Intent(this, AddMosqueActivity.class));
        } else if (item.getItemId() == R.id.menuBoard) {
            startActivity(new Intent(this, BoardActivity.class));
        } else if (item.getItemId() == R.id.menuAbout) {
            startActivity(new Intent(this, AboutUsActivity.class));
        }
        // The superclass result is returned whether or not an item matched.
        return super.onOptionsItemSelected(item);
    }

    private void loadCityData() {
        GeneralInterface api = ApiClient.getDefaultTokenClient(this).create(GeneralInterface.class);
        String lat = CityPref.getLat(this);
        String lng = CityPref.getLng(this);
        // The "My Location" city, compared ignoring case, sends only coordinates. Any other city
        // also sends its stored id.
        Call<JsonObject> call = CityPref.getCity(this).equalsIgnoreCase("My Location")
                ? api.getMosqueListData(lat, lng) : api.getMosqueListData(CityPref.getCityId(this), lat, lng);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                String error = L.getErrorFromNetwork(response.errorBody());
                // Only a 200 with a body is saved. Every other code goes to L.handleNetworkError
                // with the error text read above.
                if (response.code() == 200 && response.body() != null) {
                    saveCityData(response.body());
                } else {
                    L.handleNetworkError(Dashboard.this, error, response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Only logged. The load date is unchanged, so the next onCreate tries again.
                Log.e(TAG, "getMosqueListData : onFailure - " + t.getMessage());
            }
        });
    }

    private void saveCityData(JsonObject body) {
        // Gson returns null for a missing key, so any absent field ends in an exception here.
        // Steps already done stay done.
        try {
            JsonObject times = body.getAsJsonObject("salat_times");
            ListViewModel model = new ListViewModel();
            model.setCityName(CityPref.getCity(this));
            model.setFazar(times.get("fajr").getAsString());
            model.setDuhar(times.get("dhuhr").getAsString());
            model.setAsar(times.get("asr").getAsString());
            model.setAsrShafi(times.get("asr_shafi").getAsString());
            model.setMagrib(times.get("maghrib").getAsString());
            model.setIsha(times.get("isha").getAsString());
            model.setShurooq(times.get("shurooq").getAsString());
            model.setJuma(times.get("juma").getAsString());
            // Default times first, then the upcoming list and sunrise/sunset in preferences.
            MyApplication.getWritableDatabase().insertIntoDefaultSalatTimes(model);
            UserPref.saveUpcomingMosque(this, body.getAsJsonArray("upcoming").toString());
            UserPref.saveSunriseSunsetTime(this, body.get("sunrise").getAsString(), body.get("sunset").getAsString());
            // Stamped after the data is stored, so an exception earlier leaves the date unset and
            // the next start reloads.
            UserPref.saveMosqueDataLoadDate(this, L.getCurrentDate());
            // Banners come only from this response. onResume passes null, so setBannerData is not
            // called then.
            refreshMainFragment(body.getAsJsonArray("banners"));
        } catch (Exception e) {
            Log.e(TAG, "saveCityData " + e);
        }
    }

    /**
     * Posted, so it runs once the pager has created its first page.
     */
    private void refreshMainFragment(JsonArray banners) {
        viewPager.post(() -> {
            // This is FragmentPagerAdapter's tag for position 0 of this pager. If that page has
            // not been created yet, the fragment is null and nothing refreshes.
            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
            if (mainFragment != null) {
                mainFragment.setDataInTimes();
                if (banners != null) {
                    mainFragment.setBannerData(banners);
                }
            }
        });
    }
}
