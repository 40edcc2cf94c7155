/*
 * Drives the home screen: today's Gregorian and Hijri dates, sunrise and sunset, the five prayer
 * times from the default row in the local database, an Asr toggle between two choices, and an
 * auto-advancing banner slider. initViews fills only the dates and the city. Prayer times and
 * banners arrive later through the public setDataInTimes, updateDateList and setBannerData, called
 * from outside once data is ready. The Asr choice is saved in UserPref and read back by
 * setDataInTimes, and each change clears and reschedules local notifications. The banner page
 * index is shared between the page listener and a Timer whose lifetime is tied to the view.
 */
package com.velrero.salahnearby.navigationFragments.bottomView;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.SelectLocationActivity;
import com.velrero.salahnearby.adapters.BannerSliderAdapter;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.extras.DateHijri;
import com.velrero.salahnearby.models.BannerModel;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.sharedPreferences.CityPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "MainFragment";
    private TextView txtFazar, txtDuhar, txtAsar, txtMagrib, txtIsha, txtMonth, txtDate, txtDayName, txtYear,
            txtTulu, txtGurub, txtIslamikDate, txtIslamikMonth, txtIslamikYear, txtIslamikDayName, txtCity;
    private TextView tvRbShafi, tvRbHanafi;
    private ViewPager viewPager;
    private CardView cardSliderContainer;
    private BannerSliderAdapter viewPagerAdapter;
    private final ArrayList<BannerModel> arrayListBanner = new ArrayList<>();
    /**
     * Index of the page the auto pager shows next; changed both by manual swipes and by the
     * timer's runnable.
     */
    private int currentPage = 0;
    /**
     * The auto pager's timer, replaced on each start and cancelled with the view.
     */
    private Timer swipeTimer;


    public MainFragment() {
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the timer thread from posting pager updates after the view is gone.
        if (swipeTimer != null) swipeTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return initViews(inflater.inflate(R.layout.fragment_main, container, false));
    }

    private View initViews(View viewRoot) {
        // find views
        viewRoot.findViewById(R.id.txtCityPicker).setOnClickListener(this);
        txtCity = viewRoot.findViewById(R.id.txt_city);
        // OR-ing the underline flag keeps the paint flags already set.
        txtCity.setPaintFlags(txtCity.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtCity.setText(CityPref.getCity(requireActivity()));
        txtCity.setOnClickListener(this);
        txtFazar = viewRoot.findViewById(R.id.txt_fazar);
        txtDuhar = viewRoot.findViewById(R.id.txt_duhar);
        txtAsar = viewRoot.findViewById(R.id.txt_asar);
        txtMagrib = viewRoot.findViewById(R.id.txt_magrib);
        txtIsha = viewRoot.findViewById(R.id.txt_isha);
        tvRbShafi = viewRoot.findViewById(R.id.tv_rb_shafi);
        tvRbShafi.setOnClickListener(this);
        tvRbHanafi = viewRoot.findViewById(R.id.tv_rb_hanafi);
        tvRbHanafi.setOnClickListener(this);
        txtIslamikDate = viewRoot.findViewById(R.id.txt_islamik_date);
        txtIslamikMonth = viewRoot.findViewById(R.id.txt_islamik_month);
        txtIslamikDayName = viewRoot.findViewById(R.id.txt_islamik_day_name);
        txtIslamikYear = viewRoot.findViewById(R.id.txt_islamik_year);
        txtMonth = viewRoot.findViewById(R.id.txt_month);
        txtDate = viewRoot.findViewById(R.id.txt_date);
        txtDayName = viewRoot.findViewById(R.id.txt_day_name);
        txtYear = viewRoot.findViewById(R.id.txt_year);
        txtTulu = viewRoot.findViewById(R.id.txt_tulu);
        txtGurub = viewRoot.findViewById(R.id.txt_gurub);

        setHijriDateTime();
        // The full formatted date goes into txtMonth, and the separate date, day name and year
        // fields are cleared.
        txtMonth.setText(L.getFormattedFullDate());
        txtDate.setText("");
        txtDayName.setText("");
        txtYear.setText("");

        L.setEvent(getContext(), getClass().getSimpleName());
        setupViewPagerSlider(viewRoot);

        return viewRoot;
    }

    private void setupViewPagerSlider(View view) {
        cardSliderContainer = view.findViewById(R.id.card_slider_container);
        // The adapter starts with the empty banner list; setBannerData fills it later.
        viewPagerAdapter = new BannerSliderAdapter(requireActivity(), arrayListBanner);
        viewPager = view.findViewById(R.id.viewPageSlider);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPage in sync lets the auto pager continue from where the user
                // swiped.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Calls the converter twice. The first call uses the day offset stored in UserPref and
     * supplies the date, month and year. The second uses an offset of 0 and supplies only the day
     * name, so the weekday stays today's while the date shifts. The stored offset must parse as an
     * integer, or Integer.parseInt throws.
     */
    private void setHijriDateTime() {
        String[] hijriDate =
                DateHijri.writeIslamicDate(
                        requireActivity(),
                        Integer.parseInt(UserPref.getDateAddition(requireActivity()))
                );
        String[] unadjustedHijriDate =
                DateHijri.writeIslamicDate(
                        requireActivity(), 0
                );
        txtIslamikDayName.setText(unadjustedHijriDate[0]);
        txtIslamikDate.setText(hijriDate[1]);
        txtIslamikMonth.setText(hijriDate[2]);
        txtIslamikYear.setText(hijriDate[3]);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch, so city clicks also read the database. A null result means no
        // default row; the Asr label then keeps its text while the preference and notifications
        // still update.
        ListViewModel listViewModel = MyApplication.getWritableDatabase().readDefaultSalatTimes();
        switch (view.getId()) {
            case R.id.txt_city:
            case R.id.txtCityPicker:
                Intent intent = new Intent(requireActivity(), SelectLocationActivity.class);
                intent.putExtra("source", "Dashboard");
                startActivity(intent);
                // The current activity is finished after location selection is launched, so it
                // leaves the back stack.
                requireActivity().finish();
                break;

            case R.id.tv_rb_shafi:
                if (listViewModel != null) {
                    txtAsar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getAsrShafi(), 4));
                }
                // false stores the Shafi choice and true the Hanafi one; setDataInTimes reads the
                // same flag to pick getAsrShafi or getAsar.
                UserPref.saveAsrType(requireActivity(), false);
                // Notifications are cleared and rescheduled only after the new Asr choice has been
                // saved.
                L.clearNotification(requireActivity());
                L.scheduleLocalNotification(requireActivity());
                tvRbShafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_activated_));
                tvRbHanafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_de_activated));
                break;

            case R.id.tv_rb_hanafi:
                if (listViewModel != null) {
                    txtAsar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getAsar(), 4));
                }
                UserPref.saveAsrType(requireActivity(), true);
                L.clearNotification(requireActivity());
                L.scheduleLocalNotification(requireActivity());
                tvRbHanafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_activated_));
                tvRbShafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_de_activated));
                break;

        }
    }

    /**
     * Schedules notifications, then refreshes the Hijri labels and the times; setDataInTimes
     * clears and schedules again when a default row exists.
     */
    public void updateDateList() {
        L.scheduleLocalNotification(requireActivity());
        setHijriDateTime();
        setDataInTimes();
    }

    public void setDataInTimes() {
        // Returns when detached, since every step below needs the activity.
        if (getActivity() == null) {
            return;
        }

        // Sunrise and sunset come from preferences and are shown even when the database has no
        // default row.
        txtTulu.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), UserPref.getSunriseTime(requireActivity()), 0));
        txtGurub.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), UserPref.getSunsetTime(requireActivity()), 1));
        ListViewModel listViewModel = MyApplication.getWritableDatabase().readDefaultSalatTimes();

        // Without a default row, the prayer labels keep their previous text and notifications are
        // not rescheduled here.
        if (listViewModel != null) {
            txtFazar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getFazar(), 2));
            txtDuhar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getDuhar(), 3));
            // true selects the Hanafi time from getAsar and highlights its button; false selects
            // getAsrShafi, matching onClick.
            if (UserPref.getAsrType(requireActivity())) {
                txtAsar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getAsar(), 4));
                tvRbHanafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_activated_));
                tvRbShafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_de_activated));
            } else {
                txtAsar.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getAsrShafi(), 4));
                tvRbShafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_activated_));
                tvRbHanafi.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.background_textview_de_activated));
            }
            L.clearNotification(requireActivity());
            L.scheduleLocalNotification(requireActivity());
            txtMagrib.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getMagrib(), 5));
            txtIsha.setText(L.adjustPrayerTime24HrTo12Hr(requireActivity(), listViewModel.getIsha(), 6));
        }
    }

    public void setBannerData(JsonArray bannerArray) {
        if (getActivity() == null) {
            return;
        }

        // The card is shown only when online with a non-null, non-empty array; otherwise it is
        // hidden.
        if (L.isNetworkConnected(requireActivity()) && bannerArray != null && bannerArray.size() > 0) {
            // Each object needs "image_url" and "web_url" string fields, or the get calls throw.
            // Items are appended to arrayListBanner, which is not cleared here, so a second call
            // adds to the earlier banners.
            for (int i = 0; i < bannerArray.size(); i++) {
                JsonObject object = bannerArray.get(i).getAsJsonObject();
                String uri = object.get("image_url").getAsString();
                String linkUrl = object.get("web_url").getAsString();
                BannerModel model = new BannerModel(uri, linkUrl);
                arrayListBanner.add(model);
            }
            viewPagerAdapter.setBannerSliderList(arrayListBanner);
            cardSliderContainer.setVisibility(View.VISIBLE);
            // Every call replaces the timer.
            setupAutoPager();
        } else {
            cardSliderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The Timer runs on its own thread and only posts to a Handler bound to the calling thread's
     * looper, where the pager is moved. The runnable shows currentPage, then advances it and wraps
     * to 0 after the last banner. With 3 banners the ticks show 0, 1, 2, 0 and so on; page 0 is
     * set without animation and the others with a smooth scroll.
     */
    private void setupAutoPager() {
        final Handler handler = new Handler();
        final Runnable update = () -> {
            viewPager.setCurrentItem(currentPage, currentPage != 0);
            if (currentPage == arrayListBanner.size() - 1) {
                currentPage = 0;
            } else {
                currentPage++;
            }
        };

        // Cancelling the previous timer leaves only one schedule running after repeated
        // setBannerData calls. The first tick comes after 500 ms, then one every 3000 ms.
        if (swipeTimer != null) swipeTimer.cancel();
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 500, 3000);
    }
}
