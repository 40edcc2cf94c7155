/*
 * Collects a 4-character one-time code for the phone number passed in the launching intent, sends
 * it to the server for confirmation, and closes the screen once the confirmation returns a body.
 * When the intent's "source" extra is 11, password and confirm-password fields are shown, checked
 * before sending, and sent along with the code. A one-minute countdown keeps the resend label
 * disabled. When the countdown finishes, the label becomes clickable, and each click requests a
 * new code and restarts the countdown. The countdown is cancelled in onDestroy, so its callbacks
 * stop with the screen.
 */
package com.velrero.salahnearby.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.OAuthInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetOtpActivity extends AppCompatActivity {

    private String TAG = getClass().getSimpleName();
    private TextView txtResendOtp;
    private String phone;
    private EditText edtOtp, edtPassword, edtConfirmPassword;
    /**
     * Read once in init. The value 11 switches on the password path in init, in the Done click, in
     * onSendRequest and in callConfirmOTP.
     */
    private int source;
    private CountDownTimer countDownTimer;
    /**
     * 1 * 60 * 1000 = 60,000 ms, so with the 1,000 ms tick the resend label starts its count at 60
     * seconds.
     */
    private final long OTP_DURATION = 1 * 60 * 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(GetOtpActivity.this);
        setContentView(R.layout.activity_get_otp);
        // init must run before startTimer, because every tick writes to txtResendOtp, which init
        // assigns. setListener also reads source and the fields that init sets.
        init();
        startTimer();
        setListener();
        L.setEvent(this, getClass().getSimpleName());
    }

    public void init() {

        txtResendOtp = findViewById(R.id.txt_resend_otp);
        TextView txtEnteredNumber = findViewById(R.id.txt_entered_number);
        CardView cardPassword = findViewById(R.id.card_password);
        CardView cardConfirmPassword = findViewById(R.id.card_confirm_password);

        // The intent must carry extras with an int "source" and a String "phone". getInt gives 0
        // when "source" is absent, which takes the no-password path.
        Bundle bundle = getIntent().getExtras();
        source = bundle.getInt("source");
        // Only for source 11 are the password cards made visible; otherwise they keep the
        // visibility set by the layout.
        if (source == 11) {
            cardPassword.setVisibility(View.VISIBLE);
            cardConfirmPassword.setVisibility(View.VISIBLE);
        }
        phone = bundle.getString("phone");

        edtOtp = findViewById(R.id.edt_otp);
        edtPassword = findViewById(R.id.edt_password);
        edtConfirmPassword = findViewById(R.id.edt_confirm_password);

        txtEnteredNumber.setText(phone);
    }

    public void setListener() {

        findViewById(R.id.btn_done).setOnClickListener(view -> {
            if (source == 11) {
                // All three checks run before the combined test, so each one is evaluated even
                // when an earlier one fails. Any failure shows one toast and sends nothing.
                boolean isPasswordMatch = Validations.isPasswordMatch(edtPassword, edtConfirmPassword);
                boolean isValidConfirmPassword = Validations.isValidPassword(edtConfirmPassword);
                boolean isValidPassword = Validations.isValidPassword(edtPassword);
                if (!isValidPassword || !isValidConfirmPassword || !isPasswordMatch)
                    L.t(GetOtpActivity.this, getResources().getString(R.string.msg_plz_enter_all_details_properly));
                else onSendRequest();
            } else onSendRequest();
        });
    }

    private void onSendRequest() {
        // Only a code of exactly 4 characters goes on: "123" or "12345" gets the enter-OTP toast.
        // The length counts characters, not digits.
        if (edtOtp.getText().toString().length() == 4) {
            try {
                // The token itself, once the fetch has given one.
                Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
                // getToken returns a Task at once, and isSuccessful is true only if it has already
                // completed successfully. Otherwise deviceToken is null.
                String deviceToken = tokenTask.isSuccessful() ? tokenTask.getResult() : null;

                JsonObject mainObj = new JsonObject();
                mainObj.addProperty("login_id", phone);
                mainObj.addProperty("otp", edtOtp.getText().toString());

                //device information
                JsonObject deviceObj = new JsonObject();
                deviceObj.addProperty("devise_id", MyApplication.deviceId);
                // fcm_key is added only for a non-null, non-empty token; the other device keys are
                // always present.
                if (deviceToken != null && !deviceToken.isEmpty()) {
                    deviceObj.addProperty("fcm_key", deviceToken);
                }
                deviceObj.addProperty("os", "Android");
                deviceObj.addProperty("product", getPackageName());
                mainObj.add("devise", deviceObj);

                // The password pair goes into the body only on the source-11 path, matching the
                // fields shown in init.
                if (source == 11) {
                    mainObj.addProperty("password", edtPassword.getText().toString());
                    mainObj.addProperty("password_confirmation", edtConfirmPassword.getText().toString());
                }

                // The password text is passed on every path, but callConfirmOTP uses it only when
                // source is 11.
                callConfirmOTP(phone, edtOtp.getText().toString(), edtPassword.getText().toString());

            } catch (Exception e) {
                Log.e(TAG, "onSendRequest" + e);
            }
        } else L.t(GetOtpActivity.this, getString(R.string.msg_plz_enter_otp));
    }

    /**
     * Chooses between the two confirmOTP request forms by source, then sends the request
     * asynchronously.
     */
    private void callConfirmOTP(String phone, String otp, String password) {

        Call<JsonObject> call;
        if (source == 11)
            call = ApiClient.getDefaultTokenClient(GetOtpActivity.this).create(OAuthInterface.class).confirmOTP(phone, otp, password);
        else call = ApiClient.getDefaultTokenClient(GetOtpActivity.this).create(OAuthInterface.class).confirmOTP(phone, otp);

        // The progress dialog is shown before enqueue and hidden first thing in both callbacks, so
        // it closes on every outcome.
        L.showProgressDialog(GetOtpActivity.this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                L.hideProgressDialog();
                // The error body is read before branching so that networkLog records it for every
                // status.
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("confirmOTP", response, error);
                // 200 and 201 count as confirmed. 401 is treated as a wrong code with its own
                // toast, and any other status goes to the shared network-error handler.
                if (response.code() == 200 || response.code() == 201) {
                    parseOtpConfirm(response.body());
                } else if (response.code() == 401)
                    L.t(GetOtpActivity.this, getString(R.string.please_check_your_otp));
                else L.handleNetworkError(GetOtpActivity.this, error, response.code());

            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "confirmOTP : onFailure - " + t.getMessage());
                Toast.makeText(GetOtpActivity.this, getString(R.string.msg_no_internet),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void callReSendOTP() {
        // Uses the phone number stored by init, so the same number gets the new code.
        Call<JsonObject> call = ApiClient.getDefaultTokenClient(GetOtpActivity.this).create(OAuthInterface.class).reSendOTP(phone);
        L.showProgressDialog(GetOtpActivity.this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                L.hideProgressDialog();
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("reSendOTP", response, error);
                if (response.code() == 200 || response.code() == 201) {
                    // On success, the toast text is the "message" string from the response body.
                    L.t(GetOtpActivity.this, response.body().get("message").getAsString());
                } else L.handleNetworkError(GetOtpActivity.this, error, response.code());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "reSendOTP : onFailure - " + t.getMessage());
                Toast.makeText(GetOtpActivity.this, getString(R.string.msg_no_internet),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void parseOtpConfirm(JsonObject body) {
        // A null body leaves the screen open with no message; a non-null body closes it.
        if (body != null) {
            try {
                finish();
            } catch (Exception e) {
                Log.e(TAG, "parseOtpConfirm" + e);
                L.t(GetOtpActivity.this, getString(R.string.error_something_wrong));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    private void startTimer() {
        // Any running timer is cancelled first, so a restart from the resend click never leaves
        // two timers writing the label.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(OTP_DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick keeps the label unclickable, including after a restart from the resend
                // click.
                txtResendOtp.setClickable(false);
                txtResendOtp.setText(getString(R.string.msg_you_can_another_otp) + " " + millisUntilFinished / 1000 + " " + getString(R.string.txt_seconds));
            }

            public void onFinish() {
                txtResendOtp.setClickable(true);
                txtResendOtp.setText(getString(R.string.txt_resend_otp));
                // The click listener is attached only when a countdown finishes. Each click sends
                // a resend request and restarts the timer, whose ticks make the label unclickable
                // again until the next minute passes.
                txtResendOtp.setOnClickListener(view -> {
                    callReSendOTP();
                    startTimer();
                });
            }
        }.start();
    }
}
