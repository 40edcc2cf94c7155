package com.velrero.salahnearby.webservices;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's server API. Every answer is a JSON object.
 */
public interface GeneralInterface {
    @POST("api/v1/devices")
    Call<JsonObject> saveUserDevice(@Body JsonObject devise);

    @POST("api/v1/favorites")
    Call<JsonObject> syncFavoriteMosque(@Body JsonObject favorite);

    @POST("api/v1/mosque_times")
    Call<JsonObject> updateMosqueTime(@Body JsonObject timing);

    @POST("api/v1/mosque_informations")
    Call<JsonObject> addMosqueInfo(@Body JsonObject information);

    @POST("api/v1/mosques")
    Call<JsonObject> addMosque(@Body Map<String, String> mosque);

    @GET("api/v1/cities")
    Call<JsonObject> getCombineCities(@Query("city_key") String cityKey);

    @POST("api/v1/issue_reports")
    Call<JsonObject> sendIssueReport(@Body Map<String, Object> report);

    @GET("api/v1/boards")
    Call<JsonObject> getBoardData();

    @GET("api/v1/force_update")
    Call<JsonObject> checkForceUpdate(@Query("platform") String platform, @Query("version_code") String versionCode);

    @GET("api/v1/users/me")
    Call<JsonObject> getCurrentUser();

    /** Mosques near the given point, with the day's salah times of that place. */
    @GET("api/v1/mosques")
    Call<JsonObject> getMosqueListData(@Query("latitude") String lat, @Query("longitude") String lng);

    /** Mosques of the city, with the city's salah times; the distance is measured from lat/lng. */
    @GET("api/v1/mosques")
    Call<JsonObject> getMosqueListData(@Query("city_id") String cityId, @Query("latitude") String lat, @Query("longitude") String lng);

    @GET("api/v1/favorites")
    Call<JsonObject> getFavoriteMosques();

    @GET("api/v1/audios")
    Call<JsonObject> getAudioData();
}
