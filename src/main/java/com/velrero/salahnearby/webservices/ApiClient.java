/*
 * Lazily builds two Retrofit instances that share one OkHttp disk cache and differ only in their
 * interceptor. The first build of either one creates the cache under the app's cache directory.
 * clearCache empties that cache. resetRetrofit drops only the token client, so the next getClient
 * call rebuilds it.
 */
package com.velrero.salahnearby.webservices;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.sharedPreferences.UserPref;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the app's server, whose address is the base_url string resource.
 * getClient sends the signed-in user's token ("bearer ..." from UserPref) with each request;
 * getDefaultTokenClient is the app-level client that sends none. Both share one OkHttp cache, and
 * callbacks run on the main thread.
 */
public class ApiClient {
    private static Retrofit retrofit;
    private static Retrofit defaultRetrofit;
    private static Cache cache;

    public static Retrofit getClient(Context context) {
        if (retrofit == null) {
            // The application context is captured instead of the caller's, so the static client
            // does not hold on to an Activity.
            Context appContext = context.getApplicationContext();
            retrofit = build(appContext, chain -> {
                Request.Builder request = chain.request().newBuilder();
                // The token is read on every request rather than once at build time, so a later
                // sign-in or sign-out takes effect without a rebuild. An empty token sends no
                // header.
                String token = UserPref.getToken(appContext);
                if (!token.isEmpty()) {
                    request.header("Authorization", token);
                }
                return chain.proceed(request.build());
            });
        }
        return retrofit;
    }

    public static Retrofit getDefaultTokenClient(Context context) {
        if (defaultRetrofit == null) {
            defaultRetrofit = build(context.getApplicationContext(), chain -> chain.proceed(chain.request()));
        }
        return defaultRetrofit;
    }

    private static Retrofit build(Context context, okhttp3.Interceptor interceptor) {
        if (cache == null) {
            // 10 × 1024 × 1024 = 10,485,760 bytes is the limit for cached responses.
            cache = new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024);
        }
        OkHttpClient client = new OkHttpClient.Builder().cache(cache).addInterceptor(interceptor).build();
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static void clearCache() {
        try {
            if (cache != null) {
                // An IOException from evictAll is swallowed, and the method returns normally.
                cache.evictAll();
            }
        } catch (IOException ignored) {
        }
    }

    public static void resetRetrofit() {
        // defaultRetrofit and the cache are left untouched.
        retrofit = null;
    }
}
