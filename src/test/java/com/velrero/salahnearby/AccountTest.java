/*
 * Drives the sign-up, OTP, sign-in and forgotten-password screens through their views against the
 * server, checking the activity each one starts, its extras, its toasts and the stored session.
 * Accounts come either from the sign-up screen or from signUp, which posts straight to the server
 * and leaves the OTP unconfirmed. server.otpFor supplies the code the OTP screen must accept. Most
 * steps type with setText, click the screen's button and then wait for a toast or for the screen
 * to finish, because network answers arrive later.
 */
package com.velrero.salahnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.activities.Dashboard;
import com.velrero.salahnearby.activities.ForgotPasswordActivity;
import com.velrero.salahnearby.activities.GetOtpActivity;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.userLogin.SignInActivity;
import com.velrero.salahnearby.userLogin.SignUpActivity;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.OAuthInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

public class AccountTest extends AppTestBase {

    @Test
    public void signUpRefusesBadFieldsThenAsksForTheOtp() {
        SignUpActivity activity = start(SignUpActivity.class, new Intent());
        pause(200);
        type(activity, R.id.edt_name, "New User");
        type(activity, R.id.edt_mobile_number, "12");
        type(activity, R.id.edt_password, "short");
        // With a two-digit number and a five-letter password, the click must start nothing and
        // must report the improper-number error.
        activity.findViewById(R.id.ll_signup).performClick();
        pause(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(L.errorMsg.contains(app.getString(R.string.error_enter_proper_number)));

        // Valid values then lead to the OTP screen, with source 12 and the phone as extras, and
        // the server now holds an OTP for that phone.
        type(activity, R.id.edt_mobile_number, "9100000001");
        type(activity, R.id.edt_password, "secret123");
        activity.findViewById(R.id.ll_signup).performClick();
        Intent otp = nextStarted(activity);
        assertEquals(GetOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(12, otp.getIntExtra("source", 0));
        assertEquals("9100000001", otp.getStringExtra("phone"));
        assertTrue(server.otpFor("9100000001") != null);
    }

    @Test
    public void otpIsCheckedAndCanBeSentAgainAfterTheCountdown() throws Exception {
        signUp("9100000002");
        GetOtpActivity activity = otpScreen(12, "9100000002");
        // wrong never returns the real code, so this click must be refused with the check-your-OTP
        // toast.
        type(activity, R.id.edt_otp, wrong(server.otpFor("9100000002")));
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> app.getString(R.string.please_check_your_otp).equals(ShadowToast.getTextOfLatestToast()));

        // Advancing the main looper by 61 seconds lets the resend countdown run out, so the link
        // shows its plain resend text again and can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.txt_resend_otp), text(activity, R.id.txt_resend_otp));
        activity.findViewById(R.id.txt_resend_otp).performClick();
        waitFor(() -> "OTP sent".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.edt_otp, server.otpFor("9100000002"));
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void signInStoresTheSessionOrShowsWhyNot() throws Exception {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        shadowOf(dashboard).clickMenuItem(R.id.menuSignIn);
        SignInActivity activity = start(SignInActivity.class, nextStarted(dashboard));
        // A wrong password must leave the stored token empty; only the toast tells the user why.
        signIn(activity, "9876543210", "wrongpass1");
        waitFor(() -> "Invalid login id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserPref.getToken(app));

        signIn(activity, "9876543210", "password123");
        waitFor(activity::isFinishing);
        // Success finishes the screen with result code 100 and stores a token starting with
        // "bearer " together with the user's name.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(UserPref.getToken(app).startsWith("bearer "));
        assertEquals("Test User", UserPref.getName(app));

        // An account made through the API has not confirmed its OTP, so signing in with it opens
        // the OTP screen for that phone instead of finishing.
        signUp("9100000003");
        SignInActivity unverified = start(SignInActivity.class, new Intent());
        signIn(unverified, "9100000003", "secret123");
        Intent otp = nextStarted(unverified);
        assertEquals(GetOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9100000003", otp.getStringExtra("phone"));
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheOtp() throws Exception {
        signUp("9100000004");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.edt_mobile_number, "9100000004");
        forgot.findViewById(R.id.btn_send_otp).performClick();
        Intent next = nextStarted(forgot);
        // The forgot-password screen opens the OTP screen with source 11, and there the OTP screen
        // also asks for a new password and its confirmation.
        assertEquals(11, next.getIntExtra("source", 0));

        GetOtpActivity otp = start(GetOtpActivity.class, next);
        type(otp, R.id.edt_otp, server.otpFor("9100000004"));
        type(otp, R.id.edt_password, "newpass123");
        // A confirmation that differs by one character is refused at once, with no wait; the
        // matching one then finishes the screen, and the new password signs in.
        type(otp, R.id.edt_confirm_password, "newpass124");
        otp.findViewById(R.id.btn_done).performClick();
        assertEquals(app.getString(R.string.msg_plz_enter_all_details_properly), ShadowToast.getTextOfLatestToast());
        type(otp, R.id.edt_confirm_password, "newpass123");
        otp.findViewById(R.id.btn_done).performClick();
        waitFor(otp::isFinishing);

        SignInActivity signIn = start(SignInActivity.class, new Intent());
        signIn(signIn, "9100000004", "newpass123");
        waitFor(signIn::isFinishing);
        assertTrue(UserPref.getToken(app).startsWith("bearer "));
    }

    @Test
    public void challengeIsTheVerifiersSha256AndA401EndsTheSession() throws Exception {
        SignInActivity activity = start(SignInActivity.class, new Intent());
        signIn(activity, "9876543210", "password123");
        // codeVerifier and codeChallenge are read from the activity's private fields right after
        // the click, before the screen finishes.
        String verifier = field(activity, "codeVerifier");
        assertEquals(43, verifier.length());
        // The S256 rule: the challenge is the SHA-256 digest of the verifier's ASCII bytes in
        // unpadded base64url, and 43 characters is the shortest verifier PKCE allows.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes("US-ASCII"));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), field(activity, "codeChallenge"));
        waitFor(activity::isFinishing);

        // A 401 answer must clear both the token and the name that the sign-in above stored.
        L.handleNetworkError(activity, "{\"message\":\"expired\"}", 401);
        assertEquals("", UserPref.getToken(app));
        assertEquals("", UserPref.getName(app));
    }

    /**
     * Creates an account through the sign-up call without any screen; the server must answer 201.
     */
    private void signUp(String phone) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("full_name", "Some One");
        user.addProperty("phone", phone);
        user.addProperty("password", "secret123");
        user.addProperty("country_code", "+91");
        assertEquals(201, ApiClient.getDefaultTokenClient(app).create(OAuthInterface.class).signUp(user).execute().code());
    }

    /**
     * Opens the OTP screen with the same extras that SignUpActivity puts on it.
     */
    private static GetOtpActivity otpScreen(int source, String phone) {
        return start(GetOtpActivity.class, new Intent().putExtra("source", source).putExtra("phone", phone));
    }

    private static void signIn(SignInActivity activity, String loginId, String password) {
        type(activity, R.id.edt_mobile_number, loginId);
        type(activity, R.id.edt_password, password);
        activity.findViewById(R.id.ll_signin).performClick();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Any code other than the real one will do: for "0000" it gives "1111", and for every other
     * code "0000".
     */
    private static String wrong(String otp) {
        return otp.equals("0000") ? "1111" : "0000";
    }

    /**
     * Reads a private String field declared on the target's own class; inherited fields are not
     * found.
     */
    private static String field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(target);
    }
}
