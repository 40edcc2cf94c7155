/*
 * The number is checked with Validations.isValidLoginId, then the trimmed text goes to
 * OAuthInterface.reSendOTP while a progress dialog shows. On 200 or 201 it opens GetOtpActivity
 * with the extras "source" 11 and "phone" and finishes, so Back does not return here. Any other
 * code goes to L.handleNetworkError. A transport failure shows the no-internet toast. Both
 * failures leave the screen open for another try.
 */
package com.velrero.salahnearby.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Forgotten password: asks for the phone number, has the server send an OTP to it, and opens
 * GetOtpActivity with source 11, where the OTP and the new password are entered.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private EditText edtMobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_forgot_password);
        edtMobileNumber = findViewById(R.id.edt_mobile_number);
        // An invalid number only shows a message; no request is made.
        findViewById(R.id.btn_send_otp).setOnClickListener(v -> {
            MyApplication.hideKeyboard(v);
            if (Validations.isValidLoginId(edtMobileNumber)) {
                callSendOTP(edtMobileNumber.getText().toString().trim());
            } else {
                L.t(this, getString(R.string.error_enter_proper_number));
            }
        });
        L.setEvent(this, getClass().getSimpleName());
    }

    private void callSendOTP(String phone) {
        Call<JsonObject> call = ApiClient.getDefaultTokenClient(this).create(OAuthInterface.class).reSendOTP(phone);
        L.showProgressDialog(this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Hidden first in both callbacks, so the dialog never outlives the request.
                L.hideProgressDialog();
                String error = L.getErrorFromNetwork(response.errorBody());
                // 201 counts as success along with 200.
                if (response.code() == 200 || response.code() == 201) {
                    Intent intent = new Intent(ForgotPasswordActivity.this, GetOtpActivity.class);
                    // 11 tells GetOtpActivity this is a password reset.
                    intent.putExtra("source", 11);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                } else {
                    L.handleNetworkError(ForgotPasswordActivity.this, error, response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "reSendOTP : onFailure - " + t.getMessage());
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
