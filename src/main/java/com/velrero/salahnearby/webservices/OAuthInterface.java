/*
 * Declares the Retrofit calls for creating an account, confirming or resending its OTP, and the
 * OAuth authorize and token steps. The OTP calls send form-encoded fields, the others a JSON body,
 * and each answer is read as a Gson JsonObject.
 */
package com.velrero.salahnearby.webservices;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sign-up, OTP and OAuth (authorization code with PKCE) calls.
 */
public interface OAuthInterface {
    @FormUrlEncoded
    @POST("api/v1/users/confirm_otp")
    Call<JsonObject> confirmOTP(@Field("login_id") String loginId, @Field("otp") String otp, @Field("password") String password);

    /**
     * Overload of the same endpoint that leaves out the password field, so only the login id and
     * the OTP are posted.
     */
    @FormUrlEncoded
    @POST("api/v1/users/confirm_otp")
    Call<JsonObject> confirmOTP(@Field("login_id") String loginId, @Field("otp") String otp);

    @FormUrlEncoded
    @POST("api/v1/users/resend_otp")
    Call<JsonObject> reSendOTP(@Field("login_id") String loginId);

    @POST("oauth/authorize")
    Call<JsonObject> oauthAuthorize(@Body JsonObject authorize);

    @POST("oauth/token")
    Call<JsonObject> oauthToken(@Body JsonObject token);

    @POST("api/v1/users")
    Call<JsonObject> signUp(@Body JsonObject user);
}
