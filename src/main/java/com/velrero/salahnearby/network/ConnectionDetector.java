/*
 * Checks whether the device can reach the internet in two stages. It first asks the connectivity
 * service whether a Wi-Fi or mobile network is connected. Only if one is does it make a blocking
 * HTTPS request to a fixed host, and it treats an HTTP 200 reply as online.
 */
package com.velrero.salahnearby.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionDetector {

    public boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

        boolean isWifiOn = false;
        boolean isDataOn = false;

        // A network whose type name is neither WIFI nor MOBILE is ignored, so a connection of
        // another type on its own yields false.
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) isWifiOn = true;
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected()) isDataOn = true;
            }
        }

        if (!(isWifiOn || isDataOn)) return false;
        else {
            HttpURLConnection urlc = null;
            try {
                // The request runs on the calling thread. On Android's main thread, network access
                // is rejected with an exception, which lands in the catch below and returns false.
                // The same happens when the 5000 ms connect timeout expires.
                urlc = (HttpURLConnection) (new URL("https://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "delete");
                urlc.setConnectTimeout(5000);
                urlc.connect();
                // Any status other than 200 returns false.
                return (urlc.getResponseCode() == 200);
            } catch (Exception e) {
                Log.e("internet error", "" + e);
                return false;
            } finally {
                // Runs on every path, including both returns above, so the connection is always
                // released.
                if (urlc != null) urlc.disconnect();
            }
        }

    }

}
