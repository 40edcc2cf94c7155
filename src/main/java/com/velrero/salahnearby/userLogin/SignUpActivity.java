/*
 * Registers a new account from a form with name, password, phone, email and a dial code picked
 * from a spinner. The spinner is filled from the bundled countries.json asset and preselected to
 * the SIM's country. The chosen code decides which contact field is required: "+91" requires the
 * mobile number with optional email, any other code requires the email with optional mobile. A
 * valid form is posted to the sign-up endpoint; on 200 or 201 the server message is shown, the
 * user moves to OTP verification keyed by the required field, and this screen closes.
 */
package com.velrero.salahnearby.userLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.GetOtpActivity;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.OAuthInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtEmail, edtPassword, edtName, edtMobileNumber;
    private String TAG = getClass().getSimpleName();
    /**
     * SIM country ISO code, compared case-insensitively with each country's alpha-2 code to pick
     * the initial spinner row.
     */
    private String systemCountryCode = "";
    /**
     * Parallel to the spinner entries: index i holds the dial code of spinner item i.
     */
    private String[] countryCodeName;
    /**
     * Set from the spinner listener and compared with "+91" to choose the validation rules and the
     * OTP identifier.
     */
    private String countryCode = "";
    /**
     * Index of the SIM's country in the list; stays 0, the first entry, when no row matches.
     */
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);
        init();
        L.setEvent(SignUpActivity.this,this.getClass().getSimpleName());
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Spinner spinnerCountryCode = findViewById(R.id.spinner_countries);
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        edtName = findViewById(R.id.edt_name);
        edtMobileNumber = findViewById(R.id.edt_mobile_number);

        findViewById(R.id.ll_signup).setOnClickListener(this);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_sign_up));

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is lowercase and may be empty when unavailable, in which case no row
        // matches and pos stays 0.
        systemCountryCode = manager.getSimCountryIso();

        // parseCountryCodes must run before setSelection, since it fills both pos and
        // countryCodeName.
        spinnerCountryCode.setAdapter(new ArrayAdapter<>(SignUpActivity.this, R.layout.custom_spinner_item, parseCountryCodes()));
        spinnerCountryCode.setSelection(pos);
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A Spinner also reports its initial selection after layout, so countryCode is
                // filled before any tap.
                countryCode = countryCodeName[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reads the whole asset into a buffer sized by available() in one read, decodes it as UTF-8,
     * and returns null on an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public ArrayList<String> parseCountryCodes() {
        ArrayList<String> countryNames = new ArrayList<>();
        try {
            String json = loadJSONFromAsset();
            JSONArray jsonArray = new JSONArray(json);
            countryCodeName = new String[jsonArray.length()];
            // Each row yields a label "phone-code name"; for example, a row with phone-code "+91"
            // and name "India" shows as "+91 India". On a JSONException the list keeps the rows
            // read so far, and their indices still match countryCodeName.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                countryNames.add(row.getString("phone-code") + " " + row.getString("name"));
                countryCodeName[i] = row.getString("phone-code");
                if (systemCountryCode.equalsIgnoreCase(row.getString("alpha-2"))){
                    pos = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countryNames;
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up view is registered with this listener.
        switch (v.getId()) {
            case R.id.ll_signup:
                onSignUp(v);
                break;
        }
    }

    public void onSignUp(View v) {
        // All four checks are computed before the combined test; which contact field is optional
        // depends on the selected dial code.
        boolean isValidMobileNumber = false, isValidEmail = false;
        if (countryCode.equals("+91")) {
            isValidMobileNumber = Validations.isValidMobile(SignUpActivity.this, edtMobileNumber);
            isValidEmail = Validations.isValidEmailOptional(SignUpActivity.this, edtEmail);
        } else {
            isValidMobileNumber = Validations.isValidMobileOptional(SignUpActivity.this, edtMobileNumber);
            isValidEmail = Validations.isValidEmail(SignUpActivity.this, edtEmail);
        }
        boolean isValidPassword = Validations.isValidPassword(edtPassword);
        boolean isValidName = Validations.isValidName(edtName);

        if (isValidEmail && isValidPassword && isValidName && isValidMobileNumber) {
            try {
                JsonObject jsonObject = new JsonObject();
                // The email key is added only when L.isNotNull accepts the text, so a blank
                // optional email is left out of the request.
                if (L.isNotNull(edtEmail.getText().toString()))
                    jsonObject.addProperty("email", edtEmail.getText().toString());
                jsonObject.addProperty("full_name", edtName.getText().toString());
                jsonObject.addProperty("password", edtPassword.getText().toString());
                jsonObject.addProperty("phone", edtMobileNumber.getText().toString());
                jsonObject.addProperty("country_code", countryCode);
                callSignUpService(jsonObject);
            } catch (Exception e) {
                L.t(SignUpActivity.this, getString(R.string.error_something_wrong));
            }
        } else {
            showSnack(getString(R.string.error_enter_correct_details));
        }
    }

    /*signUp service calling*/
    private void callSignUpService(JsonObject jsonObject) {
        // Uses the same default token client as the sign-in authorize call, since no user token
        // exists yet.
        OAuthInterface apiService = ApiClient.getDefaultTokenClient(SignUpActivity.this).create(OAuthInterface.class);
        Call<JsonObject> call = apiService.signUp(jsonObject);
        L.showProgressDialog(SignUpActivity.this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                L.hideProgressDialog();
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("signUp", response, error);
                // Both 200 and 201 count as success; parseSignup catches any failure reading the
                // body.
                if (response.code() == 200 || response.code() == 201) {
                    JsonObject jsonObject = response.body();
                    parseSignup(jsonObject);
                } else {
                    L.handleNetworkError(SignUpActivity.this, error, response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                L.hideProgressDialog();
                Log.e(TAG, "signUp : onFailure - " + t.getMessage());
                Toast.makeText(SignUpActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void parseSignup(JsonObject jsonObject) {
        try {
            L.t(SignUpActivity.this, jsonObject.get("message").getAsString());
            Intent intent = new Intent(this, GetOtpActivity.class);
            // Source 12 is the same value the sign-in screen sends when authorize returns 403.
            intent.putExtra("source", 12);
            // The OTP identifier is the field that was required for the chosen code: the mobile
            // number for "+91", otherwise the email.
            if (countryCode.equals("+91")) {
                intent.putExtra("phone", edtMobileNumber.getText().toString());
            } else {
                intent.putExtra("phone", edtEmail.getText().toString());
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            L.t(SignUpActivity.this, getString(R.string.error_something_wrong));
            Log.e(TAG, "parseSignup" + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void showSnack(String msg) {
        // Same styling as the sign-in snackbar: anchored on the root layout with a white
        // background and green text.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_root), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(SignUpActivity.this, R.color.white));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(SignUpActivity.this, R.color.greenBase));
        snackbar.show();
    }

}
