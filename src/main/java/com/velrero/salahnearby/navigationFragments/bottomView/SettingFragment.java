/*
 * Builds the settings screen, which loads user preferences and saves them back, and switches
 * automatic silencing on and off for each prayer. init finds every view, fills the views from
 * UserPref and AppPref, and then attaches the listeners. Saved switch states are restored before
 * the five prayer switches get their listener, so opening the screen schedules nothing. Tapping a
 * from or to time sets one boolean flag, and the shared time picker callback uses that flag to
 * choose which preference to write. Each prayer switch schedules or cancels a silence window under
 * a fixed request code, but on Android M and later only once Do Not Disturb access is granted. The
 * screen also steps a Hijri day offset that stops at -3 and 3, changes the language by restarting
 * Dashboard, and asks a web service whether an upgrade is needed.
 */
package com.velrero.salahnearby.navigationFragments.bottomView;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.AdjustPrayerTimeActivity;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.extras.DateHijri;
import com.velrero.salahnearby.fontawesome.ButtonAwesome;
import com.velrero.salahnearby.sharedPreferences.AdjustPrayerTimePref;
import com.velrero.salahnearby.sharedPreferences.AppPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the time labels and buttons and as the checked-change listener
 * for the five prayer switches, so both callbacks branch on the view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView txtDurationTime, txtFromFazar, txtToFazar, txtFromDuhar, txtToDuhar, txtFromAsr, txtToAsr, txtFromMaghrib, txtToMaghrib, txtFromIsha, txtToIsha, txtAdjustPrayerTime, txtHijriDate, txtDateAddition;
    /**
     * Markup for the duration label, built again from the seek bar value each time the label is
     * set.
     */
    private String durationHtml;
    private String TAG = getClass().getSimpleName();
    private SeekBar seekBarDuration;
    /**
     * Holds the seek bar's latest progress so onStopTrackingTouch can save it; it is the progress,
     * which is one less than the minutes shown and stored.
     */
    private int seekProgress = 0;
    private Switch switchFazar, switchDuhar, switchAsr, switchMaghrib, switchIsha, switchAdjustPrayerTime;
    private RelativeLayout relAdjustPrayerTime;
    /**
     * Flags for the pending time picker: onClick clears all ten and sets exactly one, and the
     * picker callback writes the preference for the first true flag, checked from fromFazar
     * through toIsha.
     */
    private boolean fromFazar = false;
    private boolean toFazar = false;
    private boolean fromDuhar = false;
    private boolean toDuhar = false;
    private boolean fromAsr = false;
    private boolean toAsr = false;
    private boolean fromMaghrib = false;
    private boolean toMaghrib = false;
    private boolean fromIsha = false;
    private boolean toIsha = false;
    /**
     * Used on Android M and later to check Do Not Disturb policy access before a prayer switch may
     * schedule silencing; it is fetched at the start of init, before any listener exists.
     */
    private NotificationManager notificationManager;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached, and init finds and wires every view
        // before the view is returned.
        View v = inflater.inflate(R.layout.activity_setting, container, false);
        return init(v);
    }

    private View init(View v) {
        notificationManager = (NotificationManager) requireActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String[] languageArray = getResources().getStringArray(R.array.languageArray);
        seekBarDuration = v.findViewById(R.id.seek_bar1);
        TextView txtVersion = v.findViewById(R.id.txt_current_version);
        // The version shown is a fixed string appended to the localized label, not a value read
        // from the package.
        txtVersion.setText(getString(R.string.txt_version) + " 3.1.3");
        txtDurationTime = v.findViewById(R.id.text_seek);
        txtFromFazar = v.findViewById(R.id.txt_fFazar);
        txtToFazar = v.findViewById(R.id.txt_tFazar);
        txtFromDuhar = v.findViewById(R.id.txt_fduhar);
        txtToDuhar = v.findViewById(R.id.txt_tduhar);
        txtFromAsr = v.findViewById(R.id.txt_fasr);
        txtToAsr = v.findViewById(R.id.txt_tasr);
        txtFromMaghrib = v.findViewById(R.id.txt_fmaghrib);
        txtToMaghrib = v.findViewById(R.id.txt_tmaghrib);
        txtFromIsha = v.findViewById(R.id.txt_fisha);
        txtToIsha = v.findViewById(R.id.txt_tisha);
        txtAdjustPrayerTime = v.findViewById(R.id.txt_adjust_prayer_time);
        txtHijriDate = v.findViewById(R.id.txt_hijri_date);
        txtDateAddition = v.findViewById(R.id.txt_date_addition);
        ButtonAwesome btnIncrement = v.findViewById(R.id.btn_increment);
        ButtonAwesome btnDecrement = v.findViewById(R.id.btn_decrement);
        ButtonAwesome btnCheckUpdate = v.findViewById(R.id.btn_check_for_update);
        relAdjustPrayerTime = v.findViewById(R.id.rel_adjust_prayer_time);
        Spinner spinnerLanguage = v.findViewById(R.id.spinner_language);
        // The spinner lists the languageArray resource in order, so a position also serves as the
        // language index stored by UserPref and passed to MyApplication.setLanguage.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, languageArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(adapter);

        switchFazar = v.findViewById(R.id.switch_fazar);
        switchDuhar = v.findViewById(R.id.switch_duhar);
        switchAsr = v.findViewById(R.id.switch_asr);
        switchMaghrib = v.findViewById(R.id.switch_maghrib);
        switchIsha = v.findViewById(R.id.switch_isha);
        switchAdjustPrayerTime = v.findViewById(R.id.switch_disa_time);
        Switch switchDisableNotification = v.findViewById(R.id.switch_disa_noti);
        // Shows the stored notification state; the listener attached later writes every toggle
        // straight back to AppPref, with no permission check.
        switchDisableNotification.setChecked(AppPref.isNotificationEnabled(requireActivity()));
        //set current Hijri date time
        setHijriDateTime();

        //set listener
        txtFromFazar.setOnClickListener(this);
        txtAdjustPrayerTime.setOnClickListener(this);
        txtToFazar.setOnClickListener(this);
        txtFromDuhar.setOnClickListener(this);
        txtToDuhar.setOnClickListener(this);
        txtFromAsr.setOnClickListener(this);
        txtToAsr.setOnClickListener(this);
        txtFromMaghrib.setOnClickListener(this);
        txtToMaghrib.setOnClickListener(this);
        txtFromIsha.setOnClickListener(this);
        txtToIsha.setOnClickListener(this);

        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);
        btnCheckUpdate.setOnClickListener(this);


        //set details
        int seekBarNumber = Integer.parseInt(UserPref.getUserSeekNum(requireActivity()));
        // The stored value must parse as an int. Saves store progress plus one, so the progress
        // is the stored value minus one.
        seekBarDuration.setProgress(seekBarNumber - 1);
        // Example: a stored "5" gives progress 4, and the label starts with a bold 5 followed by
        // the minute and before-salah strings.
        seekProgress = seekBarNumber - 1;
        durationHtml = "<b>" + seekBarNumber + "</b>" + "<b> " + getString(R.string.txt_min) + " " + "</b>" + getString(R.string.txt_before_salah_time);
        txtDurationTime.setText(Html.fromHtml(durationHtml));

        // The offset is shown exactly as stored; the increment and decrement handlers parse this
        // text back to an int, so it must hold a plain integer.
        txtDateAddition.setText(UserPref.getDateAddition(requireActivity()));
        // setSelection runs before the listener is attached, but a Spinner can still report this
        // selection once after layout.
        spinnerLanguage.setSelection(UserPref.getLanguage(requireActivity()));
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a restart loop: an initial selection callback, or picking the
                // current language again, matches the stored index and does nothing. Only a
                // different position applies the locale, saves it and restarts.
                if (position != UserPref.getLanguage(requireActivity())) {
                    MyApplication.setLanguage(requireActivity(), position);
                    UserPref.saveLanguage(requireActivity(), position);
                    restartActivity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This listener is attached before setDefaultValues, so restoring a saved true state fires
        // this lambda, which shows the adjust section and saves true again.
        switchAdjustPrayerTime.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                relAdjustPrayerTime.setVisibility(View.VISIBLE);
            } else {
                // Turning adjustment off clears notifications through L, removes all stored
                // adjustments and hides the section; the new state is saved in both branches.
                L.clearNotification(requireActivity());
                AdjustPrayerTimePref.removePref(requireActivity());
                relAdjustPrayerTime.setVisibility(View.GONE);
            }
            UserPref.saveSwitchAdjustTime(requireActivity(), isChecked);
        });
        switchDisableNotification.setOnCheckedChangeListener((compoundButton, isChecked) -> AppPref.setNotificationState(requireActivity(), isChecked));

        // Order matters: setDefaultValues must run before setSwitchChangeListener so the
        // setChecked calls that restore saved prayer switches do not trigger scheduling or toasts.
        seekBarListener();
        setDefaultValues();
        // Reports this screen's class name through L.setEvent each time the view is created.
        L.setEvent(requireActivity(), getClass().getSimpleName());
        setSwitchChangeListener();
        return v;

    }

    /**
     * Seekbar min maxt time listner
     */
    public void seekBarListener() {
        // Progress is only cached while the user drags; saving and relabeling wait until the touch
        // ends, so one drag writes one value.
        seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekProgress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored as progress plus one: releasing at progress 0 saves "1" and labels 1
                // minute, the inverse of the minus one in init.
                UserPref.saveUserSeekNum(requireActivity(), String.valueOf(seekProgress + 1));
                durationHtml = "<b>" + (seekProgress + 1) + "</b>" + "<b> " + getString(R.string.txt_min) + " " + "</b>" + getString(R.string.txt_before_salah_time);
                txtDurationTime.setText(Html.fromHtml(durationHtml));

            }
        });
    }

    /**
     * Fills the time labels and switches from UserPref. It is called before the prayer switch
     * listeners exist, so setChecked here only updates the views.
     */
    public void setDefaultValues() {
        txtFromFazar.setText(UserPref.getFromFazar(requireActivity()));
        txtToFazar.setText(UserPref.getToFazar(requireActivity()));
        txtFromDuhar.setText(UserPref.getFromDuhar(requireActivity()));
        txtToDuhar.setText(UserPref.getToDuhar(requireActivity()));
        txtFromAsr.setText(UserPref.getFromAsr(requireActivity()));
        txtToAsr.setText(UserPref.getToAsr(requireActivity()));
        txtFromMaghrib.setText(UserPref.getFromMaghrib(requireActivity()));
        txtToMaghrib.setText(UserPref.getToMaghrib(requireActivity()));
        txtFromIsha.setText(UserPref.getFromIsha(requireActivity()));
        txtToIsha.setText(UserPref.getToIsha(requireActivity()));
        switchFazar.setChecked(UserPref.getSwitchFazar(requireActivity()));
        switchDuhar.setChecked(UserPref.getSwitchDuhar(requireActivity()));
        switchAsr.setChecked(UserPref.getSwitchAsr(requireActivity()));
        switchMaghrib.setChecked(UserPref.getSwitchMaghrib(requireActivity()));
        switchIsha.setChecked(UserPref.getSwitchIsha(requireActivity()));
        // Only a true value is applied, so for false the adjust switch keeps its layout state;
        // setting true fires the listener already attached in init.
        if (UserPref.getSwitchAdjustTime(requireActivity())) {
            switchAdjustPrayerTime.setChecked(true);
        }
    }


    /**
     * Before Android M there is no notification policy access to check, so changes go straight
     * through. From M on, a change passes only when access is granted; otherwise turning a switch
     * on is reverted and the user is asked to grant access.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Create notification policy access intent and launch it to take Do Not Disturb permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setAutoSilenceSwitch(buttonView, isChecked);
        } else {
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                setAutoSilenceSwitch(buttonView, isChecked);
            } else {
                if (isChecked) {
                    // Reverting to false runs this method again with isChecked false; access is
                    // still missing, so that call does nothing and no schedule is touched.
                    buttonView.setChecked(false);
                    displayPermissionAlert(requireActivity(), getString(R.string.txt_permission), getString(R.string.txt_plz_give_all_permision));
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed without pressing OK. OK opens the system Do Not Disturb
     * access settings through launcher, so the result callback can report the outcome.
     */
    public void displayPermissionAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context, R.style.LightDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.text_ok), (dialog, which) -> {

                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    launcher.launch(intent);

                })
                .show();
    }

    /**
     * Registered in a field initializer so that registration happens while the fragment is
     * constructed, before it is created. On return the result code is ignored and access is
     * checked again directly; nothing is scheduled here, so the user must still turn the switch
     * on.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.isNotificationPolicyAccessGranted()) {
            Toast.makeText(requireActivity(), "Now, you can enable auto silent.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireActivity(), "Auto-silent not permitted on your device please allow permission.", Toast.LENGTH_SHORT).show();
        }
    });

    /**
     * set auto silent manager timings
     *
     * @param buttonView switch whose state changed
     * @param isChecked  current state of switch
     */
    private void setAutoSilenceSwitch(CompoundButton buttonView, boolean isChecked) {
        // Returns early when the fragment is detached, because every branch needs requireActivity.
        if (getActivity() == null) {
            return;
        }
        // Each prayer pairs its switch with a fixed request code, 1001 through 1005 from Fazar to
        // Isha. The same code must be used to schedule and to cancel, and an id not listed here
        // has no effect.
        switch (buttonView.getId()) {

            case R.id.switch_fazar:
                if (isChecked) {
                    Toast.makeText(requireActivity(), getString(R.string.prayer_enabled), Toast.LENGTH_SHORT).show();
                    UserPref.saveSwitchFazar(requireActivity(), true);
                    // The window passed is the saved from and to strings at the moment the switch
                    // turns on; a later time change goes through the picker, which turns this
                    // switch off.
                    L.scheduleSilentManager(requireActivity(), 1001, UserPref.getFromFazar(requireActivity()), UserPref.getToFazar(requireActivity()));
                } else {
                    UserPref.saveSwitchFazar(requireActivity(), false);
                    L.cancelAutoSilentSchedule(requireActivity(), 1001);
                    Toast.makeText(requireActivity(), getString(R.string.prayer_disabled), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.switch_duhar:
                if (isChecked) {
                    Toast.makeText(requireActivity(), getString(R.string.prayer_enabled), Toast.LENGTH_SHORT).show();
                    UserPref.saveSwitchDuhar(requireActivity(), true);
                    L.scheduleSilentManager(requireActivity(), 1002, UserPref.getFromDuhar(requireActivity()), UserPref.getToDuhar(requireActivity()));
                } else {
                    UserPref.saveSwitchDuhar(requireActivity(), false);
                    Toast.makeText(requireActivity(), getString(R.string.prayer_disabled), Toast.LENGTH_SHORT).show();
                    L.cancelAutoSilentSchedule(requireActivity(), 1002);
                }
                break;
            case R.id.switch_asr:
                if (isChecked) {
                    Toast.makeText(requireActivity(), getString(R.string.prayer_enabled), Toast.LENGTH_SHORT).show();
                    UserPref.saveSwitchAsr(requireActivity(), true);
                    L.scheduleSilentManager(requireActivity(), 1003, UserPref.getFromAsr(requireActivity()), UserPref.getToAsr(requireActivity()));
                } else {
                    UserPref.saveSwitchAsr(requireActivity(), false);
                    Toast.makeText(requireActivity(), getString(R.string.prayer_disabled), Toast.LENGTH_SHORT).show();
                    L.cancelAutoSilentSchedule(requireActivity(), 1003);
                }
                break;
            case R.id.switch_maghrib:
                if (isChecked) {
                    Toast.makeText(requireActivity(), getString(R.string.prayer_enabled), Toast.LENGTH_SHORT).show();
                    UserPref.saveSwitchMaghrib(requireActivity(), true);
                    L.scheduleSilentManager(requireActivity(), 1004, UserPref.getFromMaghrib(requireActivity()), UserPref.getToMaghrib(requireActivity()));
                } else {
                    UserPref.saveSwitchMaghrib(requireActivity(), false);
                    Toast.makeText(requireActivity(), getString(R.string.prayer_disabled), Toast.LENGTH_SHORT).show();
                    L.cancelAutoSilentSchedule(requireActivity(), 1004);
                }
                break;
            case R.id.switch_isha:
                if (isChecked) {
                    Toast.makeText(requireActivity(), getString(R.string.prayer_enabled), Toast.LENGTH_SHORT).show();
                    UserPref.saveSwitchIsha(requireActivity(), true);
                    L.scheduleSilentManager(requireActivity(), 1005, UserPref.getFromIsha(requireActivity()), UserPref.getToIsha(requireActivity()));
                } else {
                    UserPref.saveSwitchIsha(requireActivity(), false);
                    Toast.makeText(requireActivity(), getString(R.string.prayer_disabled), Toast.LENGTH_SHORT).show();
                    L.cancelAutoSilentSchedule(requireActivity(), 1005);
                }
                break;


        }

    }

    /**
     * Attached last in init, after saved states are restored, so only user or picker changes reach
     * onCheckedChanged.
     */
    public void setSwitchChangeListener() {
        switchFazar.setOnCheckedChangeListener(this);
        switchDuhar.setOnCheckedChangeListener(this);
        switchAsr.setOnCheckedChangeListener(this);
        switchMaghrib.setOnCheckedChangeListener(this);
        switchIsha.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each time label clears every flag, opens the picker and then sets its own flag; setting
        // the flag after show() is enough, because the picker callback runs only when the user
        // confirms.
        switch (v.getId()) {
            case R.id.txt_fFazar:
                clearTimeFlags();
                showTimePicker();
                fromFazar = true;
                break;
            case R.id.txt_tFazar:
                clearTimeFlags();
                showTimePicker();
                toFazar = true;
                break;
            case R.id.txt_fduhar:
                clearTimeFlags();
                showTimePicker();
                fromDuhar = true;
                break;
            case R.id.txt_tduhar:
                clearTimeFlags();
                showTimePicker();
                toDuhar = true;
                break;
            case R.id.txt_fasr:
                clearTimeFlags();
                showTimePicker();
                fromAsr = true;
                break;
            case R.id.txt_tasr:
                clearTimeFlags();
                showTimePicker();
                toAsr = true;

                break;
            case R.id.txt_fmaghrib:
                clearTimeFlags();
                showTimePicker();
                fromMaghrib = true;
                break;
            case R.id.txt_tmaghrib:
                clearTimeFlags();
                showTimePicker();
                toMaghrib = true;
                break;

            case R.id.txt_fisha:
                clearTimeFlags();
                showTimePicker();
                fromIsha = true;
                break;
            case R.id.txt_tisha:
                clearTimeFlags();
                showTimePicker();
                toIsha = true;
                break;
            case R.id.txt_adjust_prayer_time:
                startActivity(new Intent(requireActivity(), AdjustPrayerTimeActivity.class));
                break;
            case R.id.btn_decrement:
                // Parses the displayed offset; decrement and increment stop at -3 and 3.
                int intSubtraction = Integer.parseInt(txtDateAddition.getText().toString());
                decrement(txtDateAddition, intSubtraction);
                break;
            case R.id.btn_increment:
                int intAddition = Integer.parseInt(txtDateAddition.getText().toString());
                increment(txtDateAddition, intAddition);
                break;
            case R.id.btn_check_for_update:
                // The update check is sent only when L reports a network; otherwise the
                // no-internet message shows and no request is made.
                if (L.isNetworkAvailable(requireActivity())) {
                    checkForForceUpdate();
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    private void checkForForceUpdate() {
        // Builds the service from ApiClient's default token client and sends fixed platform and
        // code arguments; the callback arrives asynchronously.
        GeneralInterface apiService = ApiClient.getDefaultTokenClient(requireActivity()).create(GeneralInterface.class);
        Call<JsonObject> call = apiService.checkForceUpdate("android", "47");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The response can arrive after the fragment is detached, so the method returns
                // before any requireActivity call.
                if (!isAdded()) return;
                // The error body is read and logged for every response; a successful 200 then
                // passes the body to parseJSONResponse, and anything else goes to
                // L.handleNetworkError with the code.
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("checkForceUpdate", response, error);
                if (response.isSuccessful() && response.code() == 200) {
                    parseJSONResponse(response.body());
                } else {
                    L.handleNetworkError(requireActivity(), error, response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("mye", "onFailure " + t.getMessage());
                // A failure logs the throwable's message under the tag mye and shows the
                // no-internet message only while the fragment is attached.
                if (getActivity() != null && isAdded())
                    Toast.makeText(requireActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets all ten flags so that a flag left by an earlier, dismissed picker cannot redirect the
     * next chosen time.
     */
    private void clearTimeFlags() {
        fromFazar = false;
        toFazar = false;
        fromDuhar = false;
        toDuhar = false;
        fromAsr = false;
        toAsr = false;
        fromMaghrib = false;
        toMaghrib = false;
        fromIsha = false;
        toIsha = false;

    }

    private void showTimePicker() {
        // The picker opens at the current hour and minute and follows the device's 24-hour
        // setting.
        final Calendar c = Calendar.getInstance();
        TimePickerDialog mTimePicker = new TimePickerDialog(requireActivity(), R.style.AlertDialogTheme, (timePicker, selectedHour, selectedMinute) -> {
            if (getActivity() == null) {
                return;
            }
            // Only the hour and minute are set on today's calendar; the format below drops the
            // date.
            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
            datetime.set(Calendar.MINUTE, selectedMinute);
            // Times are saved as 12-hour text with a marker; for example 18:05 becomes "06:05 PM"
            // in an English locale. The strings passed to scheduling take this form.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            // The first true flag wins. Its label is reloaded from UserPref and the matching
            // switch is set off. If that switch was on and the device is below M or access is
            // granted, onCheckedChanged cancels that prayer's schedule, so the new time takes
            // effect only after the switch is turned on again.
            if (fromFazar) {
                UserPref.saveFromFazar(requireActivity(), sdf.format(datetime.getTime()));
                txtFromFazar.setText(UserPref.getFromFazar(requireActivity()));
                switchFazar.setChecked(false);
            } else if (toFazar) {
                UserPref.saveToFazar(requireActivity(), sdf.format(datetime.getTime()));
                txtToFazar.setText(UserPref.getToFazar(requireActivity()));
                switchFazar.setChecked(false);
            } else if (fromDuhar) {
                UserPref.saveFromDuhar(requireActivity(), sdf.format(datetime.getTime()));
                txtFromDuhar.setText(UserPref.getFromDuhar(requireActivity()));
                switchDuhar.setChecked(false);
            } else if (toDuhar) {
                UserPref.saveToDuhar(requireActivity(), sdf.format(datetime.getTime()));
                txtToDuhar.setText(UserPref.getToDuhar(requireActivity()));
                switchDuhar.setChecked(false);

            } else if (fromAsr) {
                UserPref.saveFromAsr(requireActivity(), sdf.format(datetime.getTime()));
                txtFromAsr.setText(UserPref.getFromAsr(requireActivity()));
                switchAsr.setChecked(false);

            } else if (toAsr) {
                UserPref.saveToAsr(requireActivity(), sdf.format(datetime.getTime()));
                txtToAsr.setText(UserPref.getToAsr(requireActivity()));
                switchAsr.setChecked(false);
            } else if (fromMaghrib) {
                UserPref.saveFromMaghrib(requireActivity(), sdf.format(datetime.getTime()));
                txtFromMaghrib.setText(UserPref.getFromMaghrib(requireActivity()));
                switchMaghrib.setChecked(false);
            } else if (toMaghrib) {
                UserPref.saveToMaghrib(requireActivity(), sdf.format(datetime.getTime()));
                txtToMaghrib.setText(UserPref.getToMaghrib(requireActivity()));
                switchMaghrib.setChecked(false);


            } else if (fromIsha) {
                UserPref.saveFromIsha(requireActivity(), sdf.format(datetime.getTime()));
                txtFromIsha.setText(UserPref.getFromIsha(requireActivity()));
                switchIsha.setChecked(false);

            } else if (toIsha) {
                UserPref.saveToIsha(requireActivity(), sdf.format(datetime.getTime()));
                txtToIsha.setText(UserPref.getToIsha(requireActivity()));
                switchIsha.setChecked(false);
            }

        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireActivity()));
        mTimePicker.setTitle(getString(R.string.txt_select_time));
        mTimePicker.show();
    }


    private void setHijriDateTime() {
        //Hijri Date time
        String[] arrIslamicDate = DateHijri.writeIslamicDate(requireActivity(), Integer.parseInt(UserPref.getDateAddition(requireActivity())));
        // Joins entries 1, 2 and 3 of the array from DateHijri, computed with the stored day
        // offset, as "entry1 entry2, entry3h"; entry 0 is not used. Example: a stored offset of
        // "2" passes 2 to writeIslamicDate.
        String islamicDate = arrIslamicDate[1] + " " + arrIslamicDate[2] + ", " + arrIslamicDate[3] + "h";
        txtHijriDate.setText(islamicDate);
    }

    private void increment(TextView counterText, int i) {
        // Upper bound: at 3 nothing changes; otherwise, for example, 2 becomes 3, is shown, is
        // saved as "3", and the Hijri label is recomputed.
        if (i == 3) {
            return;
        }
        i = i + 1;
        counterText.setText(String.valueOf(i));
        UserPref.saveDateAddition(requireActivity(), String.valueOf(i));
        setHijriDateTime();
        //update main fragment
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // Looks up the fragment tagged for page 0 of viewPager and, cast to MainFragment, has it
        // rebuild its date list with the new offset; if no fragment has that tag, nothing is
        // refreshed.
        if (fragment != null) {
            ((MainFragment) fragment).updateDateList();
        }
    }

    private void decrement(TextView counterText, int i) {
        // Lower bound mirrors increment: at -3 nothing changes, and -2 becomes -3.
        if (i == -3) {
            return;
        }

        i = i - 1;
        counterText.setText(String.valueOf(i));
        UserPref.saveDateAddition(requireActivity(), String.valueOf(i));
        setHijriDateTime();

        //update main fragment
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // Same page-0 lookup and refresh as in increment.
        if (fragment != null) {
            ((MainFragment) fragment).updateDateList();
        }

    }

    private void parseJSONResponse(JsonObject responseObject) {
        try {

            // Reads data as an int: 1 means the app is already the latest version, 0 and 2 both
            // ask for an upgrade, and any other number shows nothing. A missing key, a non-numeric
            // value or a null body throws, and the exception is only logged.
            int isUpdate = responseObject.get("data").getAsInt();
            if (isUpdate == 1) {
                Toast.makeText(requireActivity(), getString(R.string.msg_already_latest_version), Toast.LENGTH_SHORT).show();
            } else if (isUpdate == 0) {
                Toast.makeText(requireActivity(), getString(R.string.msg_please_upgrade_to_latest), Toast.LENGTH_SHORT).show();
            } else if (isUpdate == 2) {
                Toast.makeText(requireActivity(), getString(R.string.msg_please_upgrade_to_latest), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Log.e(TAG, "parseJSONResponse" + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Starts a fresh Dashboard and finishes every activity in this task, so the whole interface is
     * rebuilt under the newly set language.
     */
    private void restartActivity() {
        Intent intent = new Intent(requireActivity(), Dashboard.class);
        requireActivity().startActivity(intent);
        requireActivity().finishAffinity();
    }
}
