/*
 * Collects a new mosque's name, map location and optional prayer times, then posts them to the
 * server. init binds views and click targets, setListener ties a collapsible section to a rotate
 * animation, and the launcher field receives the picked coordinates and address from
 * AddMosqueLocationActivity. onClick dispatches by view id, and the submit path runs onAddMosque,
 * which checks login and input, asks for confirmation and hands a parameter map to
 * callAddMosqueAPI. The fields lat and lng and the five time labels carry state from the pickers
 * to the request.
 */
package com.velrero.salahnearby.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.util.expandablelayout.ExpandableLayout;
import com.velrero.salahnearby.util.expandablelayout.ExpandableLayoutListenerAdapter;
import com.velrero.salahnearby.util.expandablelayout.ExpandableLinearLayout;
import com.velrero.salahnearby.util.expandablelayout.Utils;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMosqueActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = this.getClass().getSimpleName();

    private String currentAddress = "";
    /**
     * Both stay 0.0 until a location result arrives, so if none is picked the request sends "0.0"
     * for each.
     */
    private double lat = 0.0, lng = 0.0;
    private TextView tvFazar, tvDuhar, tvAsr, tvJuma, tvIsha;
    private EditText edtMosqueName, edtMosqueAddress;
    private RelativeLayout buttonLayout, layoutTitle;
    private ExpandableLinearLayout expandableLayout;
    /**
     * Tracks whether the expandable section is open, and the listener sets it just before each
     * open or close animation.
     */
    private boolean expandedState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_add_mosque);
        init();
        setListener();
        L.setEvent(this, this.getClass().getSimpleName());
    }

    /* method to initialize all components of layout */
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expandableLayout = findViewById(R.id.expandable_layout);
        buttonLayout = findViewById(R.id.button);
        layoutTitle = findViewById(R.id.layout_title);

        edtMosqueName = findViewById(R.id.edt_mosque_name);

        edtMosqueAddress = findViewById(R.id.edt_mosque_address);
        // The address field starts locked so its text can first come only from the location
        // picker, and the launcher callback unlocks it once a result with data returns.
        edtMosqueAddress.setFocusable(false);
        edtMosqueAddress.setFocusableInTouchMode(false);
        edtMosqueAddress.setClickable(false);

        tvFazar = findViewById(R.id.txt_fazar);
        tvDuhar = findViewById(R.id.txt_duhar);
        tvAsr = findViewById(R.id.txt_asr);
        tvJuma = findViewById(R.id.txt_juma);
        tvIsha = findViewById(R.id.txt_isha);

        findViewById(R.id.btn_add_mosque_location).setOnClickListener(this);
        findViewById(R.id.btn_fazar).setOnClickListener(this);
        findViewById(R.id.btn_duhar).setOnClickListener(this);
        findViewById(R.id.btn_asr).setOnClickListener(this);
        findViewById(R.id.btn_juma).setOnClickListener(this);
        findViewById(R.id.btn_isha).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        expandableLayout.setInterpolator(Utils.createInterpolator(0));
        expandableLayout.setExpanded(false);
        // expandedState is still false when init runs from onCreate, so this sets the rotation to
        // 0 at start.
        layoutTitle.setRotation(expandedState ? 180f : 0f);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.title_activity_add_mosque));
    }

    public void setListener() {

        // onPreOpen and onPreClose fire before the section animates, so buttonLayout turns from 0
        // to -180 degrees on open and back on close, in step with each toggle.
        expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {

            @Override
            public void onPreOpen() {
                createRotateAnimator(buttonLayout, 0f, -180f).start();
                expandedState = true;
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(buttonLayout, -180f, 0f).start();
                expandedState = false;
            }
        });
        layoutTitle.setOnClickListener(v -> onClickButton(expandableLayout));
    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    /**
     * Rotates the target between the two given angles over 200 ms, and the caller must call start
     * on the returned animator.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(200);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires, and registering later, such as in a click handler, would
     * throw.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                // A result without data leaves the previous coordinates, the address and the
                // field's locked state unchanged.
                if (data != null) {
                    lat = data.getDoubleExtra("latitude", 0.0);
                    lng = data.getDoubleExtra("longitude", 0.0);
                    currentAddress = data.getStringExtra("address");
                    edtMosqueAddress.setText(currentAddress);
                    edtMosqueAddress.setFocusable(true);
                    edtMosqueAddress.setFocusableInTouchMode(true);
                    edtMosqueAddress.setClickable(true);
                }
            });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_mosque_location:
                // The location picker opens only while a network connection is reported, and
                // otherwise a no-internet message is shown and nothing is launched.
                if (L.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, AddMosqueLocationActivity.class);
                    activityResultLauncher.launch(intent);
                } else {
                    L.t(this, getString(R.string.msg_no_internet));
                }
                break;
            case R.id.btn_fazar:
                setTime(tvFazar);
                break;
            case R.id.btn_duhar:
                setTime(tvDuhar);
                break;
            case R.id.btn_asr:
                setTime(tvAsr);
                break;
            case R.id.btn_juma:
                setTime(tvJuma);
                break;
            case R.id.btn_isha:
                setTime(tvIsha);
                break;
            case R.id.btn_submit:
                onAddMosque(v);
                break;
        }
    }

    /**
     * Opens a picker preset to the current time, and on confirm the label gets hour:minute text
     * with the num_zero string put before each single-digit part, so hour 7 minute 5 becomes
     * num_zero, "7:", num_zero, "5", while hour 14 minute 30 becomes "14:30". Cancelling only
     * logs, so the label keeps its earlier value.
     */
    private void setTime(final TextView txtView) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance((view, hourOfDay, minute, second) ->
                        txtView.setText((hourOfDay < 10 ? getString(R.string.num_zero) + hourOfDay : "" + hourOfDay) + ":" +
                                (minute < 10 ? getString(R.string.num_zero) + (minute) : "" + minute))
                , now.get(Calendar.HOUR_OF_DAY)
                , now.get(Calendar.MINUTE)
                , false);
        tpd.setOnCancelListener(dialog -> Log.e("TimePicker", "Dialog was cancelled"));
        tpd.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    /* used to go to back activity */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the up arrow finishes the screen, and every item still reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAddMosque(final View view) {
        // Cleared first because the failure branch below reads L.errorMsg after both validations
        // and shows it.
        L.errorMsg = "";
        // An empty token skips validation entirely and shows a snackbar asking the user to log in.
        if (!UserPref.getToken(this).isEmpty()) {
            // Both results are stored before the && test so each validator runs even when the
            // first one fails.
            boolean isValidName = Validations.isValidName(edtMosqueName, getResources().getString(R.string.text_invalid_masjid_name));
            // This validates the address field, the text the request sends, which the user may
            // change after picking.
            boolean isValidAddress = Validations.isAddressValid(edtMosqueAddress.getText().toString(), getResources().getString(R.string.text_invalid_masjid_address));

            if (isValidName && isValidAddress) {
                // The request map is built only inside the OK handler, so it reads the fields as
                // they are when the user confirms, and Cancel just dismisses the dialog.
                new AlertDialog.Builder(view.getContext(), R.style.LightDialogTheme)
                        .setTitle(getResources().getString(R.string.text_confirm))
                        .setMessage(getResources().getString(R.string.msg_confirm_add_mosque))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.text_ok), (dialog, which) -> {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("name", edtMosqueName.getText().toString());
                            params.put("address", edtMosqueAddress.getText().toString());
                            // String concatenation gives Java's decimal form of the double, so
                            // 24.5 becomes "24.5".
                            params.put("latitude", "" + lat);
                            params.put("longitude", "" + lng);

                            // Each time key is added only when its label is non-empty, so an unset
                            // prayer is left out of the map instead of being sent blank.
                            if (!tvFazar.getText().toString().equals("")) {
                                params.put("fajr", tvFazar.getText().toString());
                            }
                            if (!tvDuhar.getText().toString().equals("")) {
                                params.put("dhuhr", tvDuhar.getText().toString());
                            }
                            if (!tvAsr.getText().toString().equals("")) {
                                params.put("asr", tvAsr.getText().toString());
                            }
                            if (!tvJuma.getText().toString().equals("")) {
                                params.put("juma", tvJuma.getText().toString());
                            }
                            if (!tvIsha.getText().toString().equals("")) {
                                params.put("isha", tvIsha.getText().toString());
                            }
                            callAddMosqueAPI(params);
                        })
                        .setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                // Strips one trailing newline so the toast does not end on a blank line, so
                // "a\nb\n" becomes "a\nb".
                if (L.errorMsg.endsWith("\n")) {
                    L.errorMsg = L.errorMsg.substring(0, L.errorMsg.length() - 1);
                }
                L.t(this, L.errorMsg);
            }

        } else {
            L.notifyWithSnackBar(view, getString(R.string.msg_please_login_to_update));
        }
    }

    /**
     * Sends params asynchronously through Retrofit, and the progress dialog shown just before
     * enqueue is hidden as the first step of both onResponse and onFailure.
     */
    public void callAddMosqueAPI(final Map<String, String> params) {
        GeneralInterface apiService = ApiClient.getClient(this).create(GeneralInterface.class);
        Call<JsonObject> call = apiService.addMosque(params);

        L.showProgressDialog(this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                L.hideProgressDialog();

                // The error body is read and logged before the status branch, on success codes as
                // well as on failures.
                String errorBody = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("addMosque", response, errorBody);

                // Both 200 and 201 count as success, while 401 is handled apart from every other
                // status, which gets the error body read above.
                if (response.code() == 200 || response.code() == 201) {
                    L.displayAlertAndFinish(AddMosqueActivity.this, getString(R.string.msg_success), getResources().getString(R.string.msg_successfully_add_mosque));
                } else if (response.code() == 401) {
                    L.displayAlertForAuthentication(AddMosqueActivity.this);
                } else {
                    L.handleNetworkError(AddMosqueActivity.this, errorBody, response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "addMosque : onFailure - " + t.getMessage());
                // Any transport failure, not just a missing connection, shows the no-internet
                // message.
                Toast.makeText(AddMosqueActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
