/*
 * Signs a user in with a login id and password through an OAuth authorization-code exchange
 * protected by a PKCE challenge, then loads and stores the signed-in user's profile. A sign-in tap
 * validates both fields, builds a fresh verifier and challenge, and posts the credentials with the
 * challenge to the authorize endpoint. It then trades the returned code plus the verifier for
 * tokens, saves the tokens and fetches the current user. The PKCE and client fields are shared
 * across these steps, so the authorize call must come before the token call within one attempt.
 * Success ends with result code 100; a 403 from authorize sends the user to OTP verification
 * instead.
 */
package com.velrero.salahnearby.userLogin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.ForgotPasswordActivity;
import com.velrero.salahnearby.activities.GetOtpActivity;
import com.velrero.salahnearby.application.MyApplication;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.dialogsAndValidations.Validations;
import com.velrero.salahnearby.sharedPreferences.GcmPref;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;
import com.velrero.salahnearby.webservices.OAuthInterface;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    private EditText edtMobileNumber, edtPassword;
    /**
     * Holds the random verifier for the current attempt; the token request in parseOauthAuthorize
     * must send this same value, whose SHA-256 went out earlier as codeChallenge.
     */
    private String codeVerifier = "";
    private String codeChallenge = "";
    /**
     * Client credentials and redirect URI stay empty until setAllAuthenticationBeforeSignIn fills
     * them, and both the authorize and token requests read them.
     */
    private String clientId = "";
    private String clientSecret = "";
    private String redirectUri = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_sign_in);
        init();
        L.setEvent(this, this.getClass().getSimpleName());
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here only because the toolbar was installed as the support
        // action bar on the line above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.title_activity_sign_in));

        edtMobileNumber = findViewById(R.id.edt_mobile_number);
        edtPassword = findViewById(R.id.edt_password);

        // All three clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.ll_signin).setOnClickListener(this);
        findViewById(R.id.btnSignUp).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before dispatching, so the snackbar or next
        // screen is not covered.
        MyApplication.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.ll_signin:
                onSignIn(v);
                break;
            case R.id.btnSignUp:
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forgot_password:
                Intent forgotPasswordIntent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotPasswordIntent);
                break;
        }
    }

    public void onSignIn(View v) {
        MyApplication.hideKeyboard(v);
        // Both checks are computed before the combined test, so the password is still checked when
        // the login id fails.
        boolean isValidLoginId = Validations.isValidLoginId(edtMobileNumber);
        boolean isValidPassword = Validations.isValidPassword(edtPassword);

        if (!isValidLoginId || !isValidPassword) {
            showSnack(getString(R.string.error_enter_correct_details));
        } else {
            setAllAuthenticationBeforeSignIn();
        }
    }

    /*PKCE Authentication signIn*/
    private void setAllAuthenticationBeforeSignIn() {
        // 32 random bytes give 43 base64url characters without padding: ten 3-byte groups make 40
        // characters and the last 2 bytes make 3 more. A new verifier is drawn on every attempt,
        // so a retry never reuses an old pair.
        SecureRandom sr = new SecureRandom();
        byte[] code = new byte[32];
        sr.nextBytes(code);
        codeVerifier = Base64.encodeToString(code, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        try {
            // A base64url string is plain ASCII, so US-ASCII yields exactly one byte per character
            // to hash.
            byte[] bytes = codeVerifier.getBytes("US-ASCII");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] digest = messageDigest.digest();
            // The 32-byte SHA-256 digest also encodes to 43 characters; the server recomputes this
            // from the verifier sent in the token request and compares.
            codeChallenge = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // On either exception codeChallenge is left unchanged and the flow still goes on to
            // the request below.
            Log.e(TAG, "" + e);
        }
        clientId = "YOUR_CLIENT_ID";
        clientSecret = "YOUR_CLIENT_SECRET";
        redirectUri = "urn:ietf:wg:oauth:2.0:oob";

        // Must run last, because doSignInWithOauth reads the verifier, challenge and client fields
        // set above.
        doSignInWithOauth();
    }

    private void doSignInWithOauth() {
        // Credentials are read from the fields at call time rather than passed in, so they reflect
        // the text when the request is built.
        String loginId = edtMobileNumber.getText().toString();
        String password = edtPassword.getText().toString();
        if (L.isNetworkConnected(SignInActivity.this)) {
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.addProperty("login_id", loginId);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("response_type", "code");
                jsonObject.addProperty("scope", "read write");
                jsonObject.addProperty("client_id", clientId);
                jsonObject.addProperty("redirect_uri", redirectUri);
                jsonObject.addProperty("code_challenge", codeChallenge);
                // S256 tells the server that code_challenge is the base64url SHA-256 of the
                // verifier rather than the verifier itself.
                jsonObject.addProperty("code_challenge_method", "S256");
                Log.e(TAG, "oauthAuthorize");
                OAuthInterface apiService = ApiClient.getDefaultTokenClient(SignInActivity.this).create(OAuthInterface.class);
                Call<JsonObject> call = apiService.oauthAuthorize(jsonObject);
                // The dialog is shown just before enqueue, and each callback path hides it.
                L.showProgressDialog(SignInActivity.this);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        L.hideProgressDialog();
                        String error = L.getErrorFromNetwork(response.errorBody());
                        L.networkLog("oauthAuthorize ", response, error);
                        // Only a 200 with a body moves on to the token exchange; 401 and 404 go to
                        // the same not-found handler with their own code.
                        if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            parseOauthAuthorize(jsonObject);
                        } else if (response.code() == 401) {
                            L.handleUserNotFound(SignInActivity.this, error, response.code());
                        } else if (response.code() == 404) {
                            L.handleUserNotFound(SignInActivity.this, error, response.code());
                        } else if (response.code() == 403) {
                            // A 403 error body is parsed as JSON and its message shown; the user
                            // is then sent to GetOtpActivity with source 12 and the typed phone,
                            // and this screen closes.
                            JsonObject jsonObject = (JsonObject) new JsonParser().parse(error);
                            L.t(SignInActivity.this, jsonObject.get("message").getAsString());
                            Intent intent = new Intent(SignInActivity.this, GetOtpActivity.class);
                            intent.putExtra("source", 12);
                            intent.putExtra("phone", edtMobileNumber.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            L.handleNetworkError(SignInActivity.this, error, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        L.hideProgressDialog();
                        Toast.makeText(SignInActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                // Covers only building and enqueuing the request; the callbacks run after enqueue
                // returns and are outside this block.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(SignInActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseOauthAuthorize(JsonObject jsonObject) {
        // The authorization code from the authorize response is the only input taken from it; a
        // missing code key throws here before any network check.
        String code = jsonObject.get("code").getAsString();
        if (L.isNetworkConnected(SignInActivity.this)) {
            JsonObject tokenRequest = new JsonObject();
            try {
                tokenRequest.addProperty("client_id", clientId);
                tokenRequest.addProperty("redirect_uri", redirectUri);
                tokenRequest.addProperty("client_secret", clientSecret);
                tokenRequest.addProperty("grant_type", "authorization_code");
                tokenRequest.addProperty("code", code);
                // Sends the verifier kept from setAllAuthenticationBeforeSignIn, which hashes to
                // the challenge posted with the authorize request.
                tokenRequest.addProperty("code_verifier", codeVerifier);
                Log.e(TAG, "oauthToken");
                OAuthInterface apiService = ApiClient.getDefaultTokenClient(SignInActivity.this).create(OAuthInterface.class);
                Call<JsonObject> call = apiService.oauthToken(tokenRequest);
                L.showProgressDialog(SignInActivity.this);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        String error = L.getErrorFromNetwork(response.errorBody());
                        L.networkLog("oauthToken ", response, error);
                        L.hideProgressDialog();
                        // Any 200 is passed on; 401 goes to the not-found handler and every other
                        // code to the general network error handler.
                        if (response.isSuccessful() && response.code() == 200) {
                            JsonObject tokenResponse = response.body();
                            parseOauthToken(tokenResponse);
                        } else if (response.code() == 401) {
                            L.handleUserNotFound(SignInActivity.this, error, response.code());
                        } else {
                            L.handleNetworkError(SignInActivity.this, error, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        L.hideProgressDialog();
                        Toast.makeText(SignInActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(SignInActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseOauthToken(JsonObject jsonObject) {
        try {
            // The access token is stored with a "bearer " prefix along with type, lifetime and
            // creation time; any missing key or wrong type throws and is logged by the catch, and
            // callCurrentUserData is then never reached.
            UserPref.setLoginData(SignInActivity.this, "bearer " + jsonObject.get("access_token").getAsString(), jsonObject.get("token_type").getAsString(),
                    jsonObject.get("expires_in").getAsInt(), jsonObject.get("created_at").getAsInt());
            // Expiry is now minus 30 days plus the expires_in read back from UserPref; with an
            // expires_in of 2592000 seconds, which is 30 days, the saved expiry comes out at about
            // the current time.
            DateTime dateTime = (new DateTime().minusDays(30)).plusSeconds(UserPref.getExpiresIn(SignInActivity.this));
            UserPref.saveExpiry(SignInActivity.this, dateTime.toString());
            UserPref.saveAccessToken(SignInActivity.this, jsonObject.get("access_token").getAsString());
            UserPref.saveRefreshToken(SignInActivity.this, jsonObject.get("refresh_token").getAsString());
            GcmPref.remove(SignInActivity.this);
            callCurrentUserData();
        } catch (Exception e) {
            Log.e(TAG, "parseOauthToken " + e);
        }
    }

    private void callCurrentUserData() {
        // The reset comes before getClient, so the client used for this call is built after the
        // new tokens were saved.
        ApiClient.resetRetrofit();
        L.showProgressDialog(SignInActivity.this);
        GeneralInterface apiService = ApiClient.getClient(SignInActivity.this).create(GeneralInterface.class);
        Call<JsonObject> call = apiService.getCurrentUser();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String error = L.getErrorFromNetwork(response.errorBody());
                L.networkLog("getCurrentUser ", response, error);
                L.hideProgressDialog();
                // Accepts a 200 with a body without checking isSuccessful; anything else goes to
                // the general network error handler.
                if (response.body() != null && response.code() == 200) {
                    JsonObject jsonObject = response.body();
                    parseCurrentUser(jsonObject);
                } else {
                    L.handleNetworkError(SignInActivity.this, error, response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                L.hideProgressDialog();
                Toast.makeText(SignInActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Stores the profile, returns result code 100 to the caller, empties the Favorites table and
     * closes.
     */
    private void parseCurrentUser(JsonObject jsonObject) {
        GcmPref.saveGcmSentDetails(SignInActivity.this, false);
        String name = jsonObject.get("full_name").getAsString();
        String contactNo = jsonObject.get("phone").getAsString();
        // An account without an email may give it as null.
        String email = jsonObject.get("email").isJsonNull() ? "" : jsonObject.get("email").getAsString();
        String countryCode = jsonObject.get("country_code").getAsString();
        int userId = jsonObject.get("id").getAsInt();
        Intent i = new Intent();
        // The fourth value saved is the email when present, otherwise the phone; for example, a
        // null email gives the phone in both the contact and login-id slots.
        if (email.isEmpty()) {
            UserPref.saveUserDetails(SignInActivity.this, name, contactNo, email, contactNo, countryCode, userId);
        } else {
            UserPref.saveUserDetails(SignInActivity.this, name, contactNo, email, email, countryCode, userId);
        }
        setResult(100, i);
        // The Favorites table is emptied on each successful sign-in.
        MyApplication.getWritableDatabase().deleteTable("Favorites");
        finish();
    }

    private void showSnack(String msg) {
        // The snackbar is anchored on the root layout and restyled with a white background and
        // green text.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_root), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.greenBase));
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the call still falls through to super.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
