/*
 * Shows one mosque's details and prayer times, passed in as a ListViewModel under the "data"
 * extra, and lets the user favourite it, set alarm bells, edit its info message and, when signed
 * in, propose new times. onCreate builds the screen in a fixed order: initControl fills views and
 * fields from the model, setMapTypeRadioButton adds the map type toggle, and
 * setFavMosqueAndAlarmBell restores the favourite and bell state and finds the tip views that
 * setTipScreen then shows. Time edits collect in the tmp* fields through setTime and the delete
 * buttons, and the update menu item turns them into one confirmed request. Favourite toggles, info
 * edits and time updates each go to the server through Retrofit. Each one touches the local
 * database only after a 200 or 201 reply.
 */
package com.velrero.salahnearby.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.alarm.Alarm;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.database.DatabaseManager;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.fontawesome.DrawableAwesome;
import com.velrero.salahnearby.fontawesome.TextAwesome;
import com.velrero.salahnearby.models.ListViewModel;
import com.velrero.salahnearby.models.SetCheckedModel;
import com.velrero.salahnearby.sharedPreferences.TipPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.userLogin.SignInActivity;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map readiness arrives through onMapReady, and every button and bell click goes through the
 * single onClick switch, so each clickable view in initControl registers this activity as its
 * listener.
 */
public class DetailViewActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Null until onMapReady runs; the map type listener checks for that before using it.
     */
    private GoogleMap mMap;
    /**
     * Kept in a field so parseAddEditInfo can close the dialog once the server accepts the new
     * info; the Add button itself leaves it open.
     */
    private AlertDialog addEditInfoDialog;
    private TextView txtDuhar, txtAsar, txtIsha, txtJuma, txtJuma2, txtEid1, txtEid2, txtFazar, txtMagrib;
    /**
     * The time* fields hold the stored times as read at load, with the "23:59" marker already
     * replaced, and they do not change while the user edits. The alarm bells and the delete-button
     * checks in startEditing read them. alertMessage starts empty and takes the model's alert text
     * in initControl.
     */
    private String mosqueId, timeFazar, timeDuhar, timeAsar, timeMaghrib, timeIsha, timeJuma, timeJuma2,
            timeEid1, timeEid2, mosqueName, alertMessage = "";
    /**
     * Set in onCreateOptionsMenu; showHideMenu uses it to swap the edit and update items.
     */
    private Menu optionsMenu;
    /**
     * Its id is R.id.coordinator; it anchors the snackbars and receives the window insets
     * listener.
     */
    private LinearLayout coordinatorLayout;
    /**
     * The btn* views open pickers or clear a slot and appear only in edit mode. The chk*Bell views
     * show the alarm state as a bell glyph and are hidden in edit mode.
     */
    private TextAwesome btnFazar, btnDuhar, btnAsar, btnIsha, btnJuma, btnJuma2, btnEid1, btnEid2,
            btnDelJuma2, btnDelEid1, btnDelEid2, chkFazarBell, chkDuharBell, chkAsarBell, chkMagribBell, chkIshaBell;
    /**
     * Pending edits of the five regular slots in 24-hour "HH:mm" form. An empty string means the
     * slot was not picked, which leaves it out of the update request.
     */
    private String tmpFazar = "";
    private String tmpDuhar = "";
    private String tmpAsar = "";
    private String tmpIsha = "";
    private String tmpJuma = "";
    /**
     * Pending edits of the optional slots. They start as "0", which the update request treats as
     * untouched, but initControl replaces them with the num_zero resource. A delete sets them to
     * "", which differs from "0", so a deleted slot is sent with an empty value.
     */
    private String tmpJuma2 = "0";
    private String tmpEid1 = "0";
    private String tmpEid2 = "0";
    /**
     * Text shown at load for the optional slots; sendMosqueTimeUpdateRequest compares the current
     * text with these to notice an edit or delete there.
     */
    private String defJuma2 = "";
    private String defEid1 = "";
    private String defEid2 = "";
    /**
     * The mosque as received in the intent; initControl needs it, and later steps read the id,
     * coordinates and stored times from it.
     */
    private ListViewModel model;
    private CheckBox chkFav;
    /**
     * Set from the local favourite table in setFavMosqueAndAlarmBell.
     */
    private boolean isFav = false;
    /**
     * Current info message, replaced after a successful save, so both info dialogs show the new
     * text.
     */
    private String mInfo = "";
    /**
     * Read once in onCreate and not read again. An empty token blocks editing times, editing info
     * and reporting.
     */
    private String userToken = "";
    /**
     * Tip overlays; they are assigned in setFavMosqueAndAlarmBell, so setTipScreen must run after
     * it.
     */
    private RelativeLayout tipsFavMosque, tipsSalahReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userToken = UserPref.getToken(this);
        L.setStatusbar(this);
        setContentView(R.layout.activity_detail_view);
        coordinatorLayout = findViewById(R.id.coordinator);

        CoordinatorLayout mainContent = findViewById(R.id.main_content);
        // The listener is attached to the outer layout but pads main_content. Left, top and right
        // come from the system bars plus any display cutout, and the bottom comes from the
        // navigation bar alone.
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

                Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout());
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                mainContent.setPadding(systemWindowInsets.left, systemWindowInsets.top, systemWindowInsets.right,
                        navigationBarInsets.bottom); // left, top, right, bottom

                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            }
        });
        // Order matters. initControl sets mosqueId and the bell views that
        // setFavMosqueAndAlarmBell uses, and that method assigns the tip layouts that setTipScreen
        // reads, so swapping any two calls gives a NullPointerException.
        initControl();
        setMapTypeRadioButton();
        setFavMosqueAndAlarmBell();
        setTipScreen();
        L.setEvent(this, this.getClass().getSimpleName());
    }

    private void initControl() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getSerializableExtra returns null when there is no "data" extra, and the first model
        // call below would then throw.
        model = (ListViewModel) getIntent().getSerializableExtra("data");

        // These overwrite the "0" field defaults with the num_zero resource before any edit can
        // happen.
        tmpJuma2 = getString(R.string.num_zero);
        tmpEid1 = getString(R.string.num_zero);
        tmpEid2 = getString(R.string.num_zero);
        coordinatorLayout = findViewById(R.id.coordinator);
        TextView txtMosqueName = findViewById(R.id.txt_mosque_name);
        TextView txtAddress = findViewById(R.id.txtAddress);
        txtFazar = findViewById(R.id.txt_fazar);
        txtDuhar = findViewById(R.id.txt_duhar);
        txtAsar = findViewById(R.id.txt_asr);
        txtMagrib = findViewById(R.id.txt_maghrib);
        txtIsha = findViewById(R.id.txt_isha);
        txtJuma = findViewById(R.id.txt_juma);
        txtJuma2 = findViewById(R.id.txt_juma2);
        txtEid1 = findViewById(R.id.txt_eid1);
        txtEid2 = findViewById(R.id.txt_eid2);
        TextView txtUpdatedBy = findViewById(R.id.txt_updated_by);
        TextView txtUpdatedAt = findViewById(R.id.txt_updated_at);
        TextView txtDistance = findViewById(R.id.txt_distance);
        TextView txtError = findViewById(R.id.txt_error);
        chkFav = findViewById(R.id.chk_fav);
        btnFazar = findViewById(R.id.btn_fazar);
        btnDuhar = findViewById(R.id.btn_duhar);
        btnAsar = findViewById(R.id.btn_asr);
        btnIsha = findViewById(R.id.btn_isha);
        btnJuma = findViewById(R.id.btn_juma);
        btnJuma2 = findViewById(R.id.btn_juma2);
        btnEid1 = findViewById(R.id.btn_eid1);
        btnEid2 = findViewById(R.id.btn_eid2);
        btnDelJuma2 = findViewById(R.id.btn_del_juma2);
        btnDelEid1 = findViewById(R.id.btn_del_eid1);
        btnDelEid2 = findViewById(R.id.btn_del_eid2);
        chkFazarBell = findViewById(R.id.chk_fazar_bell);
        chkAsarBell = findViewById(R.id.chk_asr_bell);
        chkDuharBell = findViewById(R.id.chk_duhar_bell);
        chkMagribBell = findViewById(R.id.chk_maghri_bell);
        chkIshaBell = findViewById(R.id.chk_isha_bell);

        // All these clicks land in onClick, which switches on the view id.
        btnFazar.setOnClickListener(this);
        btnDuhar.setOnClickListener(this);
        btnAsar.setOnClickListener(this);
        btnIsha.setOnClickListener(this);
        btnJuma.setOnClickListener(this);
        btnJuma2.setOnClickListener(this);
        btnEid1.setOnClickListener(this);
        btnEid2.setOnClickListener(this);
        btnDelJuma2.setOnClickListener(this);
        btnDelEid1.setOnClickListener(this);
        btnDelEid2.setOnClickListener(this);
        chkFazarBell.setOnClickListener(this);
        chkAsarBell.setOnClickListener(this);
        chkDuharBell.setOnClickListener(this);
        chkMagribBell.setOnClickListener(this);
        chkIshaBell.setOnClickListener(this);

        mInfo = model.getInfoMessage();
        TextView tvInfo = findViewById(R.id.tv_info);
        tvInfo.setOnClickListener(this);

        TextAwesome btnEditInfo = findViewById(R.id.btn_edit_info);
        btnEditInfo.setOnClickListener(this);
        // When L.isNotNull accepts mInfo, the label shows the info with a pencil icon for editing;
        // otherwise it invites adding info with a plus icon.
        if (L.isNotNull(mInfo)) {
            tvInfo.setText(getString(R.string.text_info).concat(" : ").concat(mInfo));
            btnEditInfo.setText(getString(R.string.fa_pencil));
        } else {
            tvInfo.setText(getString(R.string.text_add_info));
            btnEditInfo.setText(getString(R.string.fa_plus));
        }


        // The map loads asynchronously. onMapReady places the marker once the map is ready, and
        // mMap stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        mosqueId = model.getId();
        mosqueName = model.getMosqueName();
        // The assignment inside the condition stores the model's alert text in alertMessage; the
        // error view stays hidden unless L.isNotNull accepts it.
        if (L.isNotNull(alertMessage = model.getAlertMsg())) {
            txtError.setVisibility(View.VISIBLE);
            txtError.setText(alertMessage);
        }
        txtMosqueName.setText(mosqueName);
        txtAddress.setText(model.getAddress());
        // A literal "null" string is treated like a missing value, so the label is blanked rather
        // than showing it.
        if (model.getUpdatedAt() != null && !model.getUpdatedAt().isEmpty() && !model.getUpdatedAt().equals("null") ) {
            txtUpdatedAt.setText(getResources().getString(R.string.text_updated_at) + L.formatUTCToLocal(model.getUpdatedAt(),true));
        } else {
            txtUpdatedAt.setText("");
        }
        if (model.getUpdatedBy() != null && !model.getUpdatedBy().isEmpty() && !model.getUpdatedBy().equals("null")) {
            txtUpdatedBy.setText(getResources().getString(R.string.text_updated_by) + model.getUpdatedBy());
        } else {
            txtUpdatedBy.setText("");
        }

        // The model marks "no time" with "23:59". Fajr and Dhuhr then show "N.A."; the others
        // become "". The bell handler treats both as no time set.
        timeFazar = (!model.getFazar().equals("23:59")) ? model.getFazar() : "N.A.";
        timeDuhar = (!model.getDuhar().equals("23:59")) ? model.getDuhar() : "N.A.";
        timeAsar = (!model.getAsar().equals("23:59")) ? model.getAsar() : "";
        timeMaghrib = (!model.getMagrib().equals("23:59")) ? model.getMagrib() : "";
        timeIsha = (!model.getIsha().equals("23:59")) ? model.getIsha() : "";

        timeJuma = (!model.getJuma().equals("23:59")) ? model.getJuma() : "";
        timeJuma2 = (!model.getJuma2().equals("23:59")) ? model.getJuma2() : "";
        timeEid1 = (!model.getEid1().equals("23:59")) ? model.getEid1() : "";
        timeEid2 = (!model.getEid2().equals("23:59")) ? model.getEid2() : "";

        txtFazar.setText(L.convert24HrTo12Hr(timeFazar));
        txtDuhar.setText(L.convert24HrTo12Hr(timeDuhar));
        txtAsar.setText(L.convert24HrTo12Hr(timeAsar));
        txtMagrib.setText(L.adjustPT24HrTo12HrAMPM(this,timeMaghrib, 5));
        txtIsha.setText(L.convert24HrTo12Hr(timeIsha));
        txtJuma.setText(L.convert24HrTo12Hr(timeJuma));
        // Each optional slot's first text is kept in def* at the moment it is shown, for the
        // change check before an update.
        txtJuma2.setText(defJuma2 = L.convert24HrTo12Hr(timeJuma2));
        txtEid1.setText(defEid1 = L.convert24HrTo12Hr(timeEid1));
        txtEid2.setText(defEid2 = L.convert24HrTo12Hr(timeEid2));
        // Shows the distance with two decimals in the default locale, so "1.2345" becomes "1.23"
        // before the km suffix. If the value does not parse, the catch shows the raw string
        // instead.
        try {
            txtDistance
                    .setText(String.format("%.2f", Double.valueOf(model.getDistance())) + " " + getString(R.string.txt_km));
        } catch (Exception e) {
            Log.e(TAG, "Set Distance Text" + e);
            txtDistance.setText(model.getDistance() + " " + getString(R.string.txt_km));
        }

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.title_activity_detail_view));
    }

    /**
     * Shows at most one tip at a time: first the issue-report tip, then the favourite tip after
     * that one is tapped, each only while its TipPref flag is still false. The issue flag is saved
     * when the favourite tip appears, and the favourite flag when that tip is tapped. A user who
     * leaves without tapping sees the same tip again next time.
     */
    public void setTipScreen() {
        if (!TipPref.getIssueTip(this)) {
            tipsSalahReport.setVisibility(View.VISIBLE);
            tipsSalahReport.setOnClickListener(v -> {
                tipsSalahReport.setVisibility(View.GONE);
                if (!TipPref.getFavTip(this)) {
                    tipsFavMosque.setVisibility(View.VISIBLE);
                    TipPref.saveIssueTip(this, true);
                    tipsFavMosque.setOnClickListener(v1 -> {
                        tipsFavMosque.setVisibility(View.GONE);
                        TipPref.saveFavTip(this, true);
                    });
                }
            });
        } else if (!TipPref.getFavTip(this)) {
            tipsFavMosque.setVisibility(View.VISIBLE);
            TipPref.saveIssueTip(this, true);
            tipsFavMosque.setOnClickListener(v -> {
                tipsFavMosque.setVisibility(View.GONE);
                TipPref.saveFavTip(this, true);
            });
        }
    }

    private void setFavMosqueAndAlarmBell() {

        // The box is checked before the listener below is attached, so restoring the saved state
        // sends no sync request.
        if (isFav = MyApplication.getWritableDatabase().isFavorite(mosqueId)) {
            chkFav.setChecked(true);
        }

        // Every user change, and every programmatic setChecked that actually changes the state,
        // posts the new following flag with the mosque id.
        chkFav.setOnCheckedChangeListener((buttonView, isChecked) -> {
            JsonObject requestData = new JsonObject();
            requestData.addProperty("following", isChecked);
            requestData.addProperty("mosque_id", mosqueId);
            callSyncFavoriteMosque(requestData);
        });

        //push schedule
        SetCheckedModel setCheckedModel = MyApplication.getWritableDatabase().getCheckedItem(this.mosqueId);
        // The bell state is per mosque and is carried only in the glyph text;
        // scheduleAlarmForNamaaz later reads it back by comparing it with the fa_bell string.
        chkFazarBell.setText(setChecked(setCheckedModel.getFazar()));
        chkDuharBell.setText(setChecked(setCheckedModel.getDuhar()));
        chkAsarBell.setText(setChecked(setCheckedModel.getAsar()));
        chkMagribBell.setText(setChecked(setCheckedModel.getMaghrib()));
        chkIshaBell.setText(setChecked(setCheckedModel.getIsha()));
        //Tips Layout Id
        tipsFavMosque = findViewById(R.id.tips_favMosque);
        tipsSalahReport = findViewById(R.id.tips_salah_report);

    }

    /**
     * Sends the favourite change. A 200 or 201 reply with a body updates the local favourite
     * table; any other reply, or a failure, resets the box to what the database holds.
     */
    private void callSyncFavoriteMosque(JsonObject requestBody) {
        Log.e("mye", "");
        GeneralInterface apiInterface = ApiClient.getClient(this).create(GeneralInterface.class);
        apiInterface.syncFavoriteMosque(requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                String errorMsg = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("syncFavoriteMosque", response, errorMsg);

                // A 200 or 201 reply without a body counts as a failure and takes the rollback
                // branch.
                if (response.body() != null && (response.code() == 200 || response.code() == 201)) {
                    parseSyncFavoriteMosqueResponse(response.body());
                } else {
                    // This rolls the box back to the state in the database, which follows each
                    // successful sync. setChecked fires the listener again, so the rollback also
                    // sends a sync request with that state.
                    chkFav.setChecked(MyApplication.getWritableDatabase().isFavorite(mosqueId));
                    L.handleNetworkError(DetailViewActivity.this, errorMsg, response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG, "syncFavoriteMosque : onFailure - " + t.getMessage());
                Toast.makeText(DetailViewActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                chkFav.setChecked(MyApplication.getWritableDatabase().isFavorite(mosqueId));
            }
        });

    }

    /**
     * Shows the server's message, then mirrors the box into the local favourite table: a checked
     * box inserts the whole model, and an unchecked one removes it by id. It reads the box at
     * reply time, not the flag that was sent.
     */
    private void parseSyncFavoriteMosqueResponse(JsonObject responseObject) {
        Toast.makeText(DetailViewActivity.this, responseObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        if (chkFav.isChecked()) {
            MyApplication.getWritableDatabase().insertIntoFavouriteMosqueList(model);
        } else {
            MyApplication.getWritableDatabase().unFavoriteMosque(model.getId());
        }

    }


    /**
     * Builds one update from the pending edits and asks for confirmation before sending. Each
     * changed slot adds a line to the dialog text and a key to the timing object (fajr, dhuhr,
     * asr, isha, juma, juma_2, eid_1 or eid_2); Maghrib is never sent. Any exception is only
     * logged.
     */
    private void sendMosqueTimeUpdateRequest() {
        try {
            JsonObject requestBody = new JsonObject();
            JsonObject timingObject = new JsonObject();

            // Each line starts with a newline, and replaceFirst later strips the first one. With
            // Fajr and Asr edited, the text goes from "\n<fajr label> <time>\n<asr label> <time>"
            // to the same two lines without the leading newline.
            String msgHeader = "";
            if (!tmpFazar.isEmpty()) {
                msgHeader += "\n" + getString(R.string.txt_dash_fajr) + " " + L.convert24HrTo12Hr(tmpFazar);
                timingObject.addProperty("fajr", tmpFazar);
            }
            if (!tmpDuhar.isEmpty()) {
                msgHeader += "\n" + getString(R.string.txt_dash_duhar) + " " + L.convert24HrTo12Hr(tmpDuhar);
                timingObject.addProperty("dhuhr", tmpDuhar);
            }
            if (!tmpAsar.isEmpty()) {
                msgHeader += "\n" + getString(R.string.txt_dash_asr) + " " + L.convert24HrTo12Hr(tmpAsar);
                timingObject.addProperty("asr", tmpAsar);
            }
            if (!tmpIsha.isEmpty()) {
                msgHeader += "\n" + getString(R.string.txt_dash_isha) + " " + L.convert24HrTo12Hr(tmpIsha);
                timingObject.addProperty("isha", tmpIsha);
            }
            if (!tmpJuma.isEmpty()) {
                msgHeader += "\n" + getString(R.string.txt_dash_juma) + " " + L.convert24HrTo12Hr(tmpJuma);
                timingObject.addProperty("juma", tmpJuma);
            }
            if (!tmpJuma2.equals("0")) {
                msgHeader += "\n" + getString(R.string.txt_dash_juma2) + " " + L.convert24HrTo12Hr(tmpJuma2);
                timingObject.addProperty("juma_2", tmpJuma2);
            }
            if (!tmpEid1.equals("0")) {
                msgHeader += "\n" + getString(R.string.txt_dash_eid1) + " " + L.convert24HrTo12Hr(tmpEid1);
                timingObject.addProperty("eid_1", tmpEid1);
            }
            if (!tmpEid2.equals("0")) {
                msgHeader += "\n" + getString(R.string.txt_dash_eid2) + " " + L.convert24HrTo12Hr(tmpEid2);
                timingObject.addProperty("eid_2", tmpEid2);
            }
            // A signed-out user gets the login snackbar before any change check runs.
            if (!userToken.isEmpty()) {
                // A regular slot counts as changed when its tmp field is set. An optional slot
                // counts as changed when its text differs, ignoring case, from the def* text
                // recorded at load, which also catches a delete.
                if (!tmpFazar.isEmpty() || !tmpDuhar.isEmpty() || !tmpAsar.isEmpty() || !tmpIsha.isEmpty() || !tmpJuma.isEmpty() ||
                        (!txtJuma2.getText().toString().equalsIgnoreCase(defJuma2)
                                || !txtEid1.getText().toString().equalsIgnoreCase(defEid1)
                                || !txtEid2.getText().toString().equalsIgnoreCase(defEid2))) {
                    //confirm to update
                    requestBody.add("timing", timingObject);
                    requestBody.addProperty("mosque_id", mosqueId);

                    final String msg = msgHeader.replaceFirst("\n", "");
                    Log.e("update json 0: ", requestBody.toString());
                    // The OK handler sends the requestBody built here. Cancel drops it, and the
                    // pending edits stay on screen for another try.
                    new AlertDialog.Builder(this, R.style.LightDialogTheme).setTitle(getResources().getString(R.string.msg_confirmtion_update_time))
                            .setMessage(getString(R.string.txt_update_times) + "\n" +
                                    msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.text_ok), (dialog, which) -> {
                                Log.e("update json", requestBody.toString());
                                callUpdateMosqueAPI(requestBody);
                            }).setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, which) -> dialog.dismiss()).show();
                } else {
                    L.notifyWithSnackBar(coordinatorLayout, getString(R.string.msg_plz_update_time_first));
                }
            } else {
                L.notifyWithSnackBar(coordinatorLayout, getString(R.string.msg_please_login_to_update));
            }
        } catch (Exception e) {
            Log.e(TAG, "sendMosqueTimeUpdateRequest" + e);
        }
    }

    /**
     * Posts the time update behind a progress dialog, which both callbacks hide first. Only a 200
     * or 201 reaches parseUpdateMosqueTimeResponse, and the body is not read.
     */
    public void callUpdateMosqueAPI(JsonObject requestBody) {

        GeneralInterface apiInterface = ApiClient.getClient(this).create(GeneralInterface.class);
        Call<JsonObject> call = apiInterface.updateMosqueTime(requestBody);
        L.showProgressDialog(this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                L.hideProgressDialog();

                String errorMsg = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("updateMosqueTime", response, errorMsg);

                if (response.code() == 200 || response.code() == 201) {
                    parseUpdateMosqueTimeResponse();
                } else {
                    L.handleNetworkError(DetailViewActivity.this, errorMsg, response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "updateMosqueTime : onFailure - " + t.getMessage());
                Toast.makeText(DetailViewActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            double latitude = Double.parseDouble(model.getLat());
            double longitude = Double.parseDouble(model.getLng());
            LatLng latLng = new LatLng(latitude, longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f);
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_new_marker);
            // The camera jumps to the point at the current zoom, then animates in to zoom 18 on
            // the same point.
            mMap.moveCamera(
                    CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(cameraUpdate);
            mMap.addMarker(new MarkerOptions().position(latLng).title(model.getMosqueName()).icon(markerIcon)).showInfoWindow();
        } catch (Exception e) {
            Log.e(TAG, "onMapReady" + e);
        }
    }

    /**
     * true shows Edit and hides Update, and false does the reverse. startEditing passes false, and
     * a successful update passes true.
     */
    private void showHideMenu(boolean visible) {
        // optionsMenu is null until onCreateOptionsMenu runs, so calls made before then do nothing.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menuEdit).setVisible(visible);
            optionsMenu.findItem(R.id.menuUpdate).setVisible(!visible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_view, menu);
        // Kept for showHideMenu, which can toggle items only after this method has run.
        optionsMenu = menu;
        new DrawableAwesome(R.string.fa_pencil, 24, Color.WHITE, true, false, 0, 0, 0, Color.WHITE, this);
        new DrawableAwesome(R.string.fa_upload, 24, Color.WHITE, true, false, 0, 0, 0, Color.WHITE, this);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each time button passes the text currently shown, so the picker opens at that time. Each
        // name string passed to setTime must match a case in its switch.
        switch (v.getId()) {
            case R.id.btn_fazar:
                setTime("Fajr", txtFazar, txtFazar.getText().toString());
                break;
            case R.id.btn_duhar:
                setTime("Duhur", txtDuhar, txtDuhar.getText().toString());
                break;
            case R.id.btn_asr:
                setTime("Asr", txtAsar, txtAsar.getText().toString());
                break;
            case R.id.btn_isha:
                setTime("Isha", txtIsha, txtIsha.getText().toString());
                break;
            case R.id.btn_juma:
                setTime("Juma", txtJuma, txtJuma.getText().toString());
                break;
            case R.id.btn_juma2:
                setTime("Juma2", txtJuma2, txtJuma2.getText().toString());
                break;
            case R.id.btn_eid1:
                setTime("Eid1", txtEid1, txtEid1.getText().toString());
                break;
            case R.id.btn_eid2:
                setTime("Eid2", txtEid2, txtEid2.getText().toString());
                break;
            // A delete clears the pending value and shows "N.A.", which changeSetSalahType also
            // uses to hide the delete button.
            case R.id.btn_del_juma2:
                tmpJuma2 = "";
                changeSetSalahType(txtJuma2, "N.A.", btnDelJuma2);
                break;
            case R.id.btn_del_eid1:
                tmpEid1 = "";
                changeSetSalahType(txtEid1, "N.A.", btnDelEid1);
                break;
            case R.id.btn_del_eid2:
                tmpEid2 = "";
                changeSetSalahType(txtEid2, "N.A.", btnDelEid2);
                break;
            case R.id.chk_fazar_bell:
                // The bells use the stored times read at load (time*), not times picked during
                // editing. An empty or "N.A." stored time leads to the snackbar at the end of
                // scheduleAlarmForNamaaz.
                scheduleAlarmForNamaaz((TextAwesome) v, "Fajr", R.id.chk_fazar_bell, timeFazar);
                break;
            case R.id.chk_duhar_bell:
                scheduleAlarmForNamaaz((TextAwesome) v, "Duhur", R.id.chk_duhar_bell, timeDuhar);
                break;
            case R.id.chk_asr_bell:
                scheduleAlarmForNamaaz((TextAwesome) v, "Asr", R.id.chk_asr_bell, timeAsar);
                break;
            case R.id.chk_maghri_bell:
                scheduleAlarmForNamaaz((TextAwesome) v, "Maghrib", R.id.chk_maghri_bell, timeMaghrib);
                break;
            case R.id.chk_isha_bell:
                scheduleAlarmForNamaaz((TextAwesome) v, "Isha", R.id.chk_isha_bell, timeIsha);
                break;
            // Adding or editing info needs a token, while viewing the full text through tv_info
            // does not.
            case R.id.btn_edit_info:
                if (!userToken.isEmpty()) {
                    showAddEditInfoDialog();
                } else {
                    L.t(this, getString(R.string.msg_please_login_to_update_info));
                }
                break;
            case R.id.tv_info:
                showDisplayInfoDialog();
                break;
        }
    }

    /**
     * Builds the add/edit info dialog, prefilled with mInfo when L.isNotNull accepts it. Add sends
     * the text but does not close the dialog; parseAddEditInfo closes it on success, so after an
     * error the typed text is still there.
     */
    private void showAddEditInfoDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // No parent is passed because the view is handed to the dialog through setView.
        View dialogView = inflater.inflate(R.layout.layout_dialog_edit_info, null);
        addEditInfoDialog = new AlertDialog.Builder(this).create();
        addEditInfoDialog.setCancelable(true);

        EditText edtInfo = dialogView.findViewById(R.id.edt_info);
        TextView tvLabelInfo = dialogView.findViewById(R.id.tv_label_info);

        if (L.isNotNull(mInfo)) {
            edtInfo.setText(mInfo);
            tvLabelInfo.setText(getString(R.string.text_edit_info));
        } else {
            tvLabelInfo.setText(getString(R.string.text_add_info));
        }

        Button btnAdd = dialogView.findViewById(R.id.btn_add);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        btnAdd.setOnClickListener(v -> createAddEditInfoRequest(edtInfo));

        btnCancel.setOnClickListener(v -> addEditInfoDialog.cancel());

        addEditInfoDialog.setView(dialogView);
        addEditInfoDialog.show();

    }

    private void showDisplayInfoDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_dialog_display_full_info_message, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);

        TextView tvInfo = dialogView.findViewById(R.id.tv_info);
        // The movement method lets long info text scroll inside the TextView.
        tvInfo.setMovementMethod(new ScrollingMovementMethod());
        if (L.isNotNull(mInfo)) {
            tvInfo.setText(mInfo);
        } else {
            tvInfo.setText("");
        }

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Refuses to send while offline. The text goes as typed, so an empty box sends an empty
     * information value.
     */
    private void createAddEditInfoRequest(EditText edtInfo) {
        if (L.isNetworkConnected(this)) {
            try {
                JsonObject requestData = new JsonObject();
                requestData.addProperty("information", edtInfo.getText().toString());
                requestData.addProperty("mosque_id", mosqueId);

                addMosqueInfoAPI(requestData);

            } catch (Exception e) {
                Log.e(TAG, "createAddEditInfoRequest" + e);
            }
        } else {
            L.t(this, getString(R.string.msg_no_internet));
        }

    }

    /**
     * Saves the info on the server. The text passed to parseAddEditInfo is read back from
     * requestData, so it is exactly the value that was sent.
     */
    private void addMosqueInfoAPI(JsonObject requestData) {

        Call<JsonObject> call = ApiClient.getClient(this).create(GeneralInterface.class).addMosqueInfo(requestData);
        L.showProgressDialog(this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                L.hideProgressDialog();
                String errorMsg = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("addMosqueInfo", response, errorMsg);

                if (response.code() == 200 || response.code() == 201) {
                    // A null body with a 200 or 201 makes parseAddEditInfo throw inside its try,
                    // which only prints the stack trace, so nothing local changes.
                    parseAddEditInfo(response.body(), requestData.get("information").getAsString());
                } else {
                    L.handleNetworkError(DetailViewActivity.this, errorMsg, response.code());
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "addMosqueInfo : onFailure - " + t.getMessage());
                Toast.makeText(DetailViewActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a time in an optional slot together with its delete button, or "N.A." with the button
     * hidden. "N.A." is matched ignoring case, and a value that L.isNotNull rejects is handled the
     * same way.
     */
    public void changeSetSalahType(TextView txtView, String time, TextAwesome btnDelId) {
        if (!time.equalsIgnoreCase("N.A.") && L.isNotNull(time)) {
            btnDelId.setVisibility(View.VISIBLE);
            txtView.setText(time);
        } else {
            txtView.setText("N.A.");
            btnDelId.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the alarm for one prayer based on the bell glyph. A valid stored time is first moved
     * earlier by the user's seek minutes. It is then saved as a new alarm, or offered as a
     * replacement for one already saved under the same name; if the bell is on, the alarm is
     * removed after confirmation instead.
     */
    public void scheduleAlarmForNamaaz(TextAwesome bellButton, String alarmName, int checkBoxId, String time) {
        if (!time.isEmpty() && !time.equals("N.A.")) {
            try {
                // The seek value is negated, so the alarm comes before the prayer. With time
                // "05:30" and seek "10" the result is "05:20"; with "00:05" and seek "10" Calendar
                // rolls back a day, and the formatted time is "23:55".
                int seekMin = -Integer.parseInt(UserPref.getUserSeekNum(this));
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.MINUTE, seekMin);
                time = sdf.format(cal.getTime());
            } catch (ParseException e) {
                Log.e(TAG, "scheduleAlarmForNamaaz" + e);
            }

            Alarm alarm = new Alarm();
            // A bell showing anything other than fa_bell counts as off, so this branch turns it
            // on.
            if (!getResources().getString(R.string.fa_bell).contentEquals(bellButton.getText())) {
                try {
                    alarm.setTimeInString(time);
                    alarm.setAlarmName(alarmName);
                    // The lookup takes only the prayer name. An empty result means nothing is
                    // saved under it, and the alarm is created right away.
                    String prefTime = MyApplication.getWritableDatabase().isAlarmScheduledAlready(alarmName);

                    if (prefTime.isEmpty()) {
                        TextAwesome bell = findViewById(checkBoxId);
                        bell.setText(setChecked(true));
                        MyApplication.getWritableDatabase();
                        DatabaseManager.create(alarm, this.mosqueId);
                        scheduleService();
                    } else {
                        //set to false until not replaced
                        TextAwesome bell = findViewById(checkBoxId);
                        bell.setText(setChecked(false));
                        // time is reassigned above, so the lambda needs this effectively final
                        // copy.
                        String finalTime = time;
                        new AlertDialog.Builder(bellButton.getContext(), R.style.LightDialogTheme)
                                .setTitle(getString(R.string.txt_replace_alarm))
                                .setMessage(getString(R.string.txt_alram_ready_schedule) + " " + alarmName + " " + getString(R.string.txt_at) + " " + prefTime)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text_ok), (dialog, which) -> {
                                    TextAwesome bellOnReplace = findViewById(checkBoxId);
                                    bellOnReplace.setText(setChecked(true));
                                    MyApplication.getWritableDatabase();
                                    // Replacing rewrites the saved alarm for this name and mosque
                                    // with the new time instead of adding a second one.
                                    DatabaseManager.update(alarmName, this.mosqueId, finalTime);
                                    scheduleService();
                                    Toast.makeText(this, getString(R.string.txt_alarm_schedule), Toast.LENGTH_LONG).show();
                                }).setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, which) -> dialog.dismiss()).show();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "scheduleAlarmForNamaaz :: setAlarm" + e);
                }
            } else {
                //bell is on: ask before disabling the alarm
                new AlertDialog.Builder(bellButton.getContext(), R.style.LightDialogTheme)
                        .setTitle(getResources().getString(R.string.text_are_you_sure))
                        .setMessage(getResources().getString(R.string.msg_alarm_disable_now))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.text_ok), (dialog, which) -> {
                            TextAwesome bellOnDisable = findViewById(checkBoxId);
                            bellOnDisable.setText(setChecked(false));
                            // Disabling removes the row for this prayer and mosque, then calls
                            // scheduleService as every other alarm change here does.
                            MyApplication.getWritableDatabase().deleteEntry(alarmName, this.mosqueId);
                            scheduleService();
                        }).setNegativeButton(getResources().getString(R.string.text_cancle), (dialog, which) -> dialog.dismiss()).show();
            }
        } else {
            // Reached for an empty or "N.A." time, for example Asr stored as "23:59" at load.
            Snackbar.make(findViewById(R.id.coordinator), getResources().getString(R.string.text_set_time_first_for) + alarmName, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The one call every alarm change makes after updating the database.
     */
    protected void scheduleService() {
        L.scheduleAlarm(DetailViewActivity.this);
    }

    /**
     * Returns the glyph text for a bell state: fa_bell when on, fa_bell_o when off. The bells keep
     * no other state, so this string is what scheduleAlarmForNamaaz compares against.
     */
    public String setChecked(boolean flag) {
        if (flag) {
            return getResources().getString(R.string.fa_bell);
        }
        return getResources().getString(R.string.fa_bell_o);
    }


    /**
     * Opens a time picker for one slot; a pick shows the time and stores it in the matching tmp
     * field. timeType must be one of the switch labels, because any other value updates the text
     * but stores nothing.
     */
    private void setTime(String timeType, TextView txtView, String time) {
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // Starts from the current time of day; these values are replaced when the shown text
        // parses.
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        try {
            // The picker starts at the time currently shown, as "hh:mm am/pm", when it parses.
            // Otherwise it opens at the current time.
            Date date = sdf.parse(time);
            if (date != null) {
                Calendar shownTime = Calendar.getInstance();
                shownTime.setTime(date);
                hour = shownTime.get(Calendar.HOUR_OF_DAY);
                minute = shownTime.get(Calendar.MINUTE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setTime" + e);
        }


        // The final false selects a 12-hour picker, while the callback still receives hourOfDay
        // from 0 to 23.
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance((view, hourOfDay, minute1, second1) -> {

            // Hours and minutes below 10 get the num_zero string in front, giving the fixed-width
            // "HH:mm" form stored in the tmp fields; hour 17 and minute 45 give "17:45".
            String hr = (hourOfDay < 10) ? getString(R.string.num_zero) + hourOfDay : hourOfDay + "";
            String mn = (minute1 < 10) ? getString(R.string.num_zero) + minute1 : minute1 + "";
            String mTime = hr + ":" + mn;
            txtView.setText(L.convert24HrTo12Hr(mTime));
            switch (timeType) {
                case "Fajr":
                    tmpFazar = mTime;
                    break;
                case "Duhur":
                    tmpDuhar = mTime;
                    break;
                case "Juma":
                    tmpJuma = mTime;
                    break;
                case "Asr":
                    tmpAsar = mTime;
                    break;
                case "Isha":
                    tmpIsha = mTime;
                    break;
                case "Juma2":
                    // Optional slots also go through changeSetSalahType, so the delete button
                    // appears once a time is picked.
                    changeSetSalahType(txtView, L.convert24HrTo12Hr(mTime), btnDelJuma2);
                    tmpJuma2 = mTime;
                    break;
                case "Eid1":
                    changeSetSalahType(txtView, L.convert24HrTo12Hr(mTime), btnDelEid1);
                    tmpEid1 = mTime;
                    break;
                case "Eid2":
                    changeSetSalahType(txtView, L.convert24HrTo12Hr(mTime), btnDelEid2);
                    tmpEid2 = mTime;
                    break;
            }
        }, hour, minute, false);
        tpd.show(getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * For a signed-in user, switches the screen into edit mode: bells are hidden, picker buttons
     * are shown, and the menu swaps Edit for Update. Without a token it shows a message and
     * launches sign-in through resultLauncher.
     */
    private void startEditing() {
        if (!userToken.isEmpty()) {
            chkFazarBell.setVisibility(View.GONE);
            chkDuharBell.setVisibility(View.GONE);
            chkAsarBell.setVisibility(View.GONE);
            chkMagribBell.setVisibility(View.GONE);
            chkIshaBell.setVisibility(View.GONE);

            btnFazar.setVisibility(View.VISIBLE);
            btnDuhar.setVisibility(View.VISIBLE);
            btnAsar.setVisibility(View.VISIBLE);
            btnIsha.setVisibility(View.VISIBLE);
            btnJuma.setVisibility(View.VISIBLE);
            btnJuma2.setVisibility(View.VISIBLE);
            btnEid1.setVisibility(View.VISIBLE);
            btnEid2.setVisibility(View.VISIBLE);
            // A delete button appears only when the load-time value is present, so a slot that was
            // "23:59" at load, and is therefore empty, gets none.
            if (L.isNotNull(timeJuma2) && !timeJuma2.equalsIgnoreCase("N.A.")) {
                btnDelJuma2.setVisibility(View.VISIBLE);
            }
            if (L.isNotNull(timeEid1) && !timeEid1.equalsIgnoreCase("N.A.")) {
                btnDelEid1.setVisibility(View.VISIBLE);
            }
            if (L.isNotNull(timeEid2) && !timeEid2.equalsIgnoreCase("N.A.")) {
                btnDelEid2.setVisibility(View.VISIBLE);
            }
            showHideMenu(false);
        } else {
            L.t(this, getResources().getString(R.string.msg_signin_for_update_time));
            resultLauncher.launch(new Intent(getApplicationContext(), SignInActivity.class));
        }
    }

    /**
     * Applies a saved info message: shows the server's message, then updates mInfo, the model, the
     * local mosque row and the label, and closes the edit dialog.
     */
    private void parseAddEditInfo(JsonObject responseData, String information) {
        try {
            L.t(this, responseData.get("message").getAsString());
            // The screen and the Mosque table show the new info from now on.
            mInfo = information;
            model.setInfoMessage(information);
            MyApplication.getWritableDatabase().updateMosqueInfoMessage(mosqueId, information);
            ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.text_info).concat(" : ").concat(mInfo));
            ((TextView) findViewById(R.id.btn_edit_info)).setText(getString(R.string.fa_pencil));
            if (addEditInfoDialog.isShowing()) {
                addEditInfoDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the server accepts an update. It rewrites the local mosque row, and the favourite
     * row when the mosque is a favourite, with the current user as updater, then returns result 2
     * and closes. If anything throws, a snackbar appears and the screen stays open.
     */
    private void parseUpdateMosqueTimeResponse() {
        try {
            // Stored values are rebuilt from the on-screen 12-hour text, not from the tmp fields.
            // Whatever each TextView shows is what gets saved, including untouched prayers.
            // Maghrib, shown with the user's adjustment and never edited here, keeps its stored
            // time.
            MyApplication.getWritableDatabase().updateMosqueTimes(L.convert12Hrto24Hr(txtFazar.getText().toString()), L.convert12Hrto24Hr(txtDuhar.getText().toString()),
                    L.convert12Hrto24Hr(txtAsar.getText().toString()), model.getMagrib(), L.convert12Hrto24Hr(txtIsha.getText().toString()),
                    L.convert12Hrto24Hr(txtJuma.getText().toString()), L.convert12Hrto24Hr(txtJuma2.getText().toString()),
                    L.convert12Hrto24Hr(txtEid1.getText().toString()), L.convert12Hrto24Hr(txtEid2.getText().toString()), mosqueId, UserPref.getName(this));
            // The favourite copy is rewritten only when isFavorite reports the mosque as one.
            if (MyApplication.getWritableDatabase().isFavorite(mosqueId)) {
                MyApplication.getWritableDatabase().updateFavoriteMosqueTimes(L.convert12Hrto24Hr(txtFazar.getText().toString()), L.convert12Hrto24Hr(txtDuhar.getText().toString()),
                        L.convert12Hrto24Hr(txtAsar.getText().toString()), model.getMagrib(), L.convert12Hrto24Hr(txtIsha.getText().toString()),
                        L.convert12Hrto24Hr(txtJuma.getText().toString()), L.convert12Hrto24Hr(txtJuma2.getText().toString()),
                        L.convert12Hrto24Hr(txtEid1.getText().toString()), L.convert12Hrto24Hr(txtEid2.getText().toString()), mosqueId, UserPref.getName(this));
            }
            showHideMenu(true);
            L.t(this, getResources().getString(R.string.msg_time_has_been_updated));
            // Result 2 is the same code sent on back and home, so the caller gets one code for
            // every normal exit.
            setResult(2);
            finish();
        } catch (Exception e) {
            L.notifyWithSnackBar(coordinatorLayout, getString(R.string.error_something_wrong));
            Log.e(TAG, "parseUpdateMosqueTimeResponse" + e);
        }
    }

    /**
     * Adds a row of radio buttons, one per entry of the map_type array, to layout_mode. Index 0
     * selects the normal map and every other index the satellite map.
     */
    public void setMapTypeRadioButton() {

        RelativeLayout radiogrp = findViewById(R.id.layout_mode);
        List<String> typeList = Arrays.asList(getResources().getStringArray(R.array.map_type));
        RadioButton[] rb = new RadioButton[typeList.size()];
        RadioGroup rg = new RadioGroup(this); //create the RadioGroup
        rg.setOrientation(RadioGroup.HORIZONTAL);
        // Each button's id is its index, so the first entry has id 0, which the listener maps to
        // the normal map.
        for (int i = 0; i < typeList.size(); i++) {
            rb[i] = new RadioButton(this);
            rb[i].setSingleLine(true);
            rb[i].setMinWidth(120);
            rb[i].setTextSize(12);
            rb[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            rb[i].setText(typeList.get(i));
            rb[i].setId(i);
            // An empty StateListDrawable removes the radio circle; the background drawable and the
            // text colour state list mark the checked button.
            rb[i].setButtonDrawable(new StateListDrawable());
            rb[i].setPadding(8, 6, 8, 6);
            rb[i].setBackground(ContextCompat.getDrawable(this, R.drawable.background_radio_button));
            rb[i].setTextColor(ContextCompat.getColorStateList(this, R.color.radio_text_changer));
            // The first button is checked before the listener is attached, so nothing is set
            // during setup and the map keeps its default normal type.
            if (i == 0) {
                rb[i].setChecked(true);
            }
            rg.addView(rb[i]);
        }
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            // mMap is assigned only in onMapReady; until then the choice is left to the map's
            // default. Any other id selects satellite.
            if (mMap == null) return;
            if (checkedId == 0) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });
        radiogrp.addView(rg);
    }

    /**
     * Back returns result 2, like the home button.
     */
    @Override
    public void onBackPressed() {
        setResult(2);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuEdit:
                startEditing();
                break;
            case R.id.menuReport:
                if (!userToken.isEmpty()) {
                    // The coordinates are parsed here because the report screen receives them as
                    // doubles.
                    Intent intent = new Intent(DetailViewActivity.this, IssueReportingActivity.class);
                    intent.putExtra("id", mosqueId);
                    intent.putExtra("latitude", Double.parseDouble(model.getLat()));
                    intent.putExtra("longitude", Double.parseDouble(model.getLng()));
                    intent.putExtra("name", model.getMosqueName());
                    startActivity(intent);
                } else {
                    L.t(this, getResources().getString(R.string.msg_signin_for_report_masjid));
                    resultLauncher.launch(new Intent(getApplicationContext(), SignInActivity.class));
                }
                break;

            case R.id.menuUpdate:
                sendMosqueTimeUpdateRequest();
                break;

            case android.R.id.home:
                setResult(2);
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Registered in a field initializer, before the activity starts, as the Activity Result API
     * requires. A result code of 100 replaces this screen with Dashboard; other codes leave it as
     * is.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == 100) {
                    startActivity(new Intent(this, Dashboard.class));
                    finish();
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            startActivity(new Intent(this, Dashboard.class));
            finish();
        }
    }


}
