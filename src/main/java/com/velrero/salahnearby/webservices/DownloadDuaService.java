/*
 * Constructing the object starts the download at once on a new background thread. The thread
 * copies the item's URL into <title>.mp3 inside UtilFunctions.downloadFolder. It then posts back
 * to the main thread to hide the progress dialog. On success it marks the item downloaded and
 * refreshes the adapter; otherwise it shows an error toast.
 */
package com.velrero.salahnearby.webservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.adapters.DuaAdapter;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a dua's audio_url into Downloads/<app name>/<title>.mp3 off the main thread. Then
 * the item shows as downloaded, and it is listed with the downloaded duas.
 */
public class DownloadDuaService {

    public DownloadDuaService(Context context, String title, MediaItem item, int position, DuaAdapter adapter) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File folder = UtilFunctions.downloadFolder(context);
            File file = new File(folder, title + ".mp3");
            boolean done = false;
            try {
                // If the folder cannot be made, opening the output file throws and is handled by
                // the catch below.
                folder.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(item.getPath()).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                        out.write(buffer, 0, read);
                    }
                }
                done = true;
            } catch (Exception e) {
                Log.e("DownloadDuaService", "download " + e);
                // Removing the partial file keeps listOfSongs from listing it as a downloaded dua.
                file.delete();
            }
            // Copied into an effectively final local so the posted lambda can read it.
            boolean downloaded = done;
            main.post(() -> {
                L.hideProgressDialog();
                if (downloaded) {
                    item.setDownloaded(true);
                    adapter.notifyDataSetChanged();
                } else {
                    L.t(context, context.getString(R.string.error_something_wrong));
                }
            });
        }).start();
    }
}
