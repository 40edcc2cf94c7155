/*
 * Static helpers for the dua player. They locate and list downloaded audio files, load album art,
 * turn playback positions into percentages and timer text, and check whether a service is running
 * or the OS level allows richer notification and lock-screen controls. listOfSongs reads the same
 * folder that DownloadDuaService writes into.
 */
package com.velrero.salahnearby.util;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.velrero.salahnearby.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Helpers for the dua player.
 */
public class UtilFunctions {

    /**
     * The folder downloaded duas are kept in: Downloads/<app name>, where OnlineMediaFragment
     * looks for them.
     */
    public static File downloadFolder(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.app_name));
    }

    /**
     * The downloaded duas, by file name.
     */
    public static ArrayList<MediaItem> listOfSongs(Context context) {
        ArrayList<MediaItem> songs = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list.
        File[] files = downloadFolder(context).listFiles();
        if (files != null) {
            // Files sort by pathname, so the items, and the ids given next, follow alphabetical
            // file-name order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    MediaItem item = new MediaItem();
                    // The id is the item's position in the returned list. Only regular files are
                    // counted, so subdirectories leave no gaps.
                    item.setId(songs.size());
                    // Only a lowercase trailing .mp3 is stripped. "Morning.mp3" becomes "Morning",
                    // while "Morning.MP3" is unchanged.
                    item.setTitle(file.getName().replaceFirst("\\.mp3$", ""));
                    item.setPath(file.getAbsolutePath());
                    item.setAlbum(context.getString(R.string.app_name));
                    item.setDownloaded(true);
                    songs.add(item);
                }
            }
        }
        return songs;
    }

    /**
     * The album's art from the media store, or null when it has none.
     */
    public static Bitmap getAlbumart(Context context, long albumId) {
        Uri art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        // Any failure in opening or decoding the art becomes null.
        try (InputStream in = context.getContentResolver().openInputStream(art)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * How far playback has come, 0 to 100; 0 while the length is not known.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Multiplying before dividing keeps integer precision. For example, 30,500 of 61,000 ms
        // gives 50.
        return totalDuration <= 0 ? 0 : (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            // For example, 3,725,000 ms is 3725 s, giving "1:02:05". Below an hour, 125,000 ms
            // gives "2:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names, so className must include the package.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
