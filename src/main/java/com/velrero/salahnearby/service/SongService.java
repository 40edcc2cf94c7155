/*
 * Plays the item at PlayerConstants.SONG_NUMBER of PlayerConstants.SONGS_LIST on the static
 * MediaPlayer mp as a foreground service, with a media-style notification and, where the device
 * supports it, a MediaSessionCompat for lock screen and media button control. onStartCommand plays
 * the current item and then installs two Handlers in PlayerConstants, through which other code
 * changes the track or toggles play and pause. Both handlers read the shared statics SONG_NUMBER
 * and SONG_PAUSED at the moment a message arrives. Once a track is prepared, mUpdateTimeTask
 * reposts itself every 100 ms to push the position to the session and broadcast progress to
 * DuaPlayerActivity. Audio focus changes pause, duck or resume the player, and onDestroy releases
 * the player, the ticks, the focus and the session.
 */
package com.velrero.salahnearby.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.media.app.NotificationCompat;

import com.velrero.salahnearby.R;
import com.velrero.salahnearby.activities.DuaPlayerActivity;
import com.velrero.salahnearby.broadcastReciveres.NotificationBroadcast;
import com.velrero.salahnearby.controls.Controls;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.navigationFragments.Media.OfflineMediaFragment;
import com.velrero.salahnearby.navigationFragments.Media.OnlineMediaFragment;
import com.velrero.salahnearby.util.MediaItem;
import com.velrero.salahnearby.util.PlayerConstants;
import com.velrero.salahnearby.util.UtilFunctions;

import java.io.File;
import java.io.IOException;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Action strings of the broadcasts that the notification buttons send to
     * NotificationBroadcast; the button PendingIntents all use request code 0 and differ only by
     * one of these actions.
     */
    public static final String NOTIFY_PREVIOUS = "com.tutorialsface.audioplayer.previous";
    public static final String NOTIFY_DELETE = "com.tutorialsface.audioplayer.delete";
    public static final String NOTIFY_PAUSE = "com.tutorialsface.audioplayer.pause";
    public static final String NOTIFY_NEXT = "com.tutorialsface.audioplayer.next";
    public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
    /**
     * Shared by every instance; stopService and onDestroy remove mUpdateTimeTask from it, and
     * nothing else in this class stops the ticks.
     */
    static Handler PROGRESSBAR_HANDLER = new Handler();
    /**
     * Filled from UtilFunctions in onCreate; it decides whether the custom big layout gets album
     * art, button states and text.
     */
    private static boolean currentVersionSupportBigNotification = false;
    /**
     * Filled in onCreate; when false no media session is created and the session updates are
     * skipped.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    /**
     * Static so that other code can reach the player; onDestroy sets it to null, and
     * onStartCommand builds a new one if it finds null.
     */
    public static MediaPlayer mp;
    String TAG = getClass().getSimpleName();
    AudioManager audioManager;
    /**
     * The same id is passed to every startForeground call, so each newNotification call replaces
     * the shown notification instead of adding another.
     */
    int NOTIFICATION_ID = 1111;
    /**
     * The bitmap last put into the session metadata, either the item's album art or the decoded
     * default drawable.
     */
    Bitmap mDummyAlbumArt;
    /**
     * Length of the current track in milliseconds; playSong sets it to 0 and the prepared listener
     * fills it, so progress is computed against 0 until then.
     */
    long totalDuration=0;
    private MediaSessionCompat mediaSession;
    /**
     * Set while playback is paused because another app took the audio focus, so that only such a
     * pause, not the user's, is resumed when the focus comes back.
     */
    private boolean pausedForFocus;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The completion hook moves on to the next entry through Controls.nextControl, so tracks
        // play one after another.
        mp = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        mp.setOnCompletionListener(player -> Controls.nextControl(getApplicationContext()));
        // Without this, mediaSession stays null and updatePlaybackState and updateMetadata return
        // without doing anything.
        if (currentVersionSupportLockScreenControls) {
            initMediaSession();
        }
        super.onCreate();
    }

    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, TAG);
        // Both flags route headset buttons and transport controls to MediaSessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setActive(true);
    }

    /**
     * Publishes the given state with the player's current position and speed 1.0, or position 0
     * when there is no player; it does nothing when there is no session.
     */
    private void updatePlaybackState(int state) {
        if (mediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .setState(state, mp != null ? mp.getCurrentPosition() : 0, 1.0f);
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Dismisses the loading dialog that OnlineMediaFragment shows, so it does not stay up
        // after a failed load; returning false reports the error as unhandled.
        if (OnlineMediaFragment.pd != null && OnlineMediaFragment.pd.isShowing()) {
            OnlineMediaFragment.pd.dismiss();
        }
        Log.e(TAG, "onError: " + player.getDuration() + " ,,,, exception " + what + " check " + extra);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.stop();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Rebuilds the player with the same completion hook as onCreate when the static one
            // was released and nulled.
            if (mp == null) {
                mp = new MediaPlayer();
                mp.setOnCompletionListener(player -> Controls.nextControl(getApplicationContext()));
            }
            Log.e("mye", "onStartCommand");
            // An empty list is loaded from the device through UtilFunctions.listOfSongs before
            // indexing.
            if (PlayerConstants.SONGS_LIST.size() <= 0) {
                PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(getApplicationContext());
            }
            // An index past the end, e.g. SONG_NUMBER 3 with three items, returns without playing
            // or posting a notification; START_STICKY asks the system to restart the service if it
            // is killed.
            if (PlayerConstants.SONGS_LIST.size() <= PlayerConstants.SONG_NUMBER) {
                return START_STICKY;
            }
            MediaItem item = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
            String songPath = item.getPath();
            Log.e(TAG, "onStartCommand:songPath ==> " + songPath + " data " + item);
            // Playing comes before the notification, which reads the title, album and art of the
            // same SONG_NUMBER entry.
            playSong(songPath, item);
            newNotification();
            L.setEvent(SongService.this, getClass().getSimpleName());
            // Replaced on each start command; it reads SONG_NUMBER when the message arrives, so
            // the sender must set the new index before sending. Online items are only played with
            // a connection, otherwise a toast is shown; any exception, such as an index out of
            // range, dismisses the loading dialog and shows the download-media toast.
            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(msg -> {
                try {
                    MediaItem nextItem = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                    if (nextItem.getOnline()) {
                        if (isNetworkAvailable()) {
                            songChange(nextItem);
                        } else {
                            Toast.makeText(SongService.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        songChange(nextItem);
                    }
                } catch (Exception e) {
                    if (OnlineMediaFragment.pd != null && OnlineMediaFragment.pd.isShowing()) {
                        OnlineMediaFragment.pd.dismiss();
                    }
                    Log.e(TAG, "SONG_CHANGE_HANDLER" + e);
                    Toast.makeText(SongService.this, getString(R.string.txt_please_download_media), Toast.LENGTH_SHORT).show();
                }
                return false;
            });

            // msg.obj must be a String; it is matched without case against the play and pause
            // labels. The pause flag is set before starting or pausing, so the rebuilt
            // notification shows the opposite button. Any other text only rebuilds the
            // notification and the activity button.
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(msg -> {
                try {
                    String buttonText = (String) msg.obj;
                    if (mp == null) {
                        return false;
                    }
                    if (buttonText.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        PlayerConstants.SONG_PAUSED = false;
                        if (currentVersionSupportLockScreenControls) {
                            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        }
                        mp.start();
                    } else if (buttonText.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        PlayerConstants.SONG_PAUSED = true;
                        if (currentVersionSupportLockScreenControls) {
                            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                        }
                        mp.pause();
                    }
                    newNotification();
                    DuaPlayerActivity.changeButton();
                } catch (Exception e) {
                    Log.e(TAG, "PLAY_PAUSE_HANDLER" + e);
                }
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "OnStartCommand" + e);
        }
        // Every path, including a caught exception, ends with START_STICKY.
        return START_STICKY;
    }

    @SuppressLint("RemoteViewLayout")
    private void newNotification() {
        Log.e("mye", "newNotification");
        // Creating the channel again with the same id does not add a second channel, so this is
        // repeated on every rebuild.
        initChannels(this);
        String songName = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getTitle();
        String albumName = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getAlbum();
        RemoteViews smallRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews bigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);
        // While paused the middle action shows the play icon and sends NOTIFY_PLAY; while playing
        // it shows pause and sends NOTIFY_PAUSE.
        int playPauseButtonResId = PlayerConstants.SONG_PAUSED ? R.drawable.ic_action_play : R.drawable.ic_action_pause;
        String playPauseButtonText = PlayerConstants.SONG_PAUSED ? "Play" : "Pause";
        String playPauseButtonAction = PlayerConstants.SONG_PAUSED ? NOTIFY_PLAY : NOTIFY_PAUSE;
        // The compact view shows actions 0, 1 and 2, that is previous, play or pause and next;
        // Delete is the fourth action and shows only when expanded. Tapping the notification opens
        // DuaPlayerActivity, and dismissing it sends NOTIFY_DELETE.
        Notification notification = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), "default")
                .setSmallIcon(R.drawable.ic_music)
                .setStyle(
                        new NotificationCompat.MediaStyle()
                                .setMediaSession(mediaSession.getSessionToken())
                                .setShowActionsInCompactView(0, 1, 2))
                .setContentTitle(songName)
                .setCustomContentView(bigRemoteView)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setContentIntent(createContentIntent())
                .setDeleteIntent(createDeleteIntent())
                .addAction(R.drawable.ic_action_previous, "Previous", createPendingIntent(NOTIFY_PREVIOUS))
                .addAction(playPauseButtonResId, playPauseButtonText, createPendingIntent(playPauseButtonAction))
                .addAction(R.drawable.ic_action_next, "Next", createPendingIntent(NOTIFY_NEXT))
                .addAction(R.drawable.ic_action_remove, "Delete", createDeleteIntent())
                .build();

        // Wires the buttons of the custom big layout to the same broadcast actions as the
        // notification actions.
        setListeners(bigRemoteView);

        // A failed album art lookup is logged, and the image view keeps whatever the layout gives
        // it.
        try {
            long albumId = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getAlbumId();
            Bitmap albumArt = UtilFunctions.getAlbumart(getApplicationContext(), albumId);
            if (albumArt != null) {
                if (currentVersionSupportBigNotification) {
                    bigRemoteView.setImageViewBitmap(R.id.image_view_album_art, albumArt);
                }
            } else {
                if (currentVersionSupportBigNotification) {
                    bigRemoteView.setImageViewResource(R.id.image_view_album_art, R.drawable.default_album_art);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both buttons are set each time so that exactly one of play and pause is visible in the
        // big layout.
        if (PlayerConstants.SONG_PAUSED) {
            if (currentVersionSupportBigNotification) {
                bigRemoteView.setViewVisibility(R.id.btn_pause, View.GONE);
                bigRemoteView.setViewVisibility(R.id.btn_play, View.VISIBLE);
            }
        } else {
            if (currentVersionSupportBigNotification) {
                bigRemoteView.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                bigRemoteView.setViewVisibility(R.id.btn_play, View.GONE);
            }
        }

        if (currentVersionSupportBigNotification) {
            bigRemoteView.setTextViewText(R.id.textSongName, songName);
            bigRemoteView.setTextViewText(R.id.textAlbumName, albumName);
        }

        // From Q on, the media playback foreground type is passed through the helper; older
        // releases use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            SongServiceApiHelper.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }



    /**
     * On S and later a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there;
     * FLAG_UPDATE_CURRENT lets a repeated request for the same action reuse the existing
     * PendingIntent.
     */
    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(this, NotificationBroadcast.class);
        intent.setAction(action);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(this, 0, intent, flag);
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(this, DuaPlayerActivity.class);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TOP brings an open
        // DuaPlayerActivity forward instead of stacking another.
        openUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(this, 0, openUI, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(this, 0, openUI, flag);
        }
    }

    /**
     * Builds the same kind of broadcast as createPendingIntent with NOTIFY_DELETE; it is used both
     * as the dismiss intent and as the Delete action.
     */
    private PendingIntent createDeleteIntent() {
        Intent intent = new Intent(this, NotificationBroadcast.class);
        intent.setAction(NOTIFY_DELETE);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(this, 0, intent, flag);
        }
    }

    private void initChannels(Context context) {
        // Channels only exist from Oreo on; below that the notification builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        @SuppressLint("InlinedApi") int importance = NotificationManager.IMPORTANCE_HIGH;
        // The id "default" has to match the channel id given to the builder in newNotification.
        NotificationChannel channel = SongServiceApiHelper.createNotificationChannel("default",context.getString(R.string.app_name), importance);
        channel.setDescription("Channel for play audio");
        notificationManager.createNotificationChannel(channel);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setListeners(RemoteViews view) {
        try {
            Intent previous = new Intent(this, NotificationBroadcast.class);
            previous.setAction(NOTIFY_PREVIOUS);

            Intent delete = new Intent(this, NotificationBroadcast.class);
            delete.setAction(NOTIFY_DELETE);

            Intent pause = new Intent(this, NotificationBroadcast.class);
            pause.setAction(NOTIFY_PAUSE);

            Intent next = new Intent(this, NotificationBroadcast.class);
            next.setAction(NOTIFY_NEXT);

            Intent play = new Intent(this, NotificationBroadcast.class);
            play.setAction(NOTIFY_PLAY);

            PendingIntent pendingPrevious;
            PendingIntent pendingDelete;
            PendingIntent pendingPlay;
            PendingIntent pendingPause;
            PendingIntent pendingNext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        previous, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingDelete = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        pause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                pendingPlay = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        previous, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingDelete = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        delete, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        pause, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        next, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingPlay = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        play, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            // Play and pause are wired separately, and newNotification hides whichever one does
            // not fit the current state.
            view.setOnClickPendingIntent(R.id.btn_previous, pendingPrevious);
            view.setOnClickPendingIntent(R.id.btnDelete, pendingDelete);
            view.setOnClickPendingIntent(R.id.btn_pause, pendingPause);
            view.setOnClickPendingIntent(R.id.btn_next, pendingNext);
            view.setOnClickPendingIntent(R.id.btn_play, pendingPlay);
        } catch (Exception e) {
            Log.e(TAG, "setListeners " + e);
        }
    }


    @Override

    public void onDestroy() {
        Log.e(TAG, "=======================onDestroy: mp is set to null ================= ");
        // The player is stopped and released before being set to null, so code that tests mp for
        // null does not reach a released player.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        // Progress updates and the audio focus end with the service, however it was stopped.
        PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
        if (audioManager != null) audioManager.abandonAudioFocus(this);
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        super.onDestroy();
    }


    private void playSong(String songPath, MediaItem item) {
        try {
            // Metadata and the playing state are published before preparing, so the lock screen
            // shows the new track at once; updateMetadata also requests audio focus.
            if (currentVersionSupportLockScreenControls) {
                updateMetadata(item);
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
            // reset returns the player to its idle state, which setDataSource requires whether or
            // not a track was playing.
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Paths under /storage are resolved through OfflineMediaFragment from the file name
            // and the full path; any other path, such as a stream address, is passed straight to
            // the player.
            if (songPath.startsWith("/storage")) {
                File file = new File(songPath);
                mp.setDataSource(OfflineMediaFragment.getAudioFilePathByTitle(file.getName(), songPath));
            } else {
                mp.setDataSource(songPath);
            }
            // prepareAsync returns at once; playback begins only in the prepared listener, which
            // dismisses the loading dialog, records the duration and starts the progress ticks.
            mp.prepareAsync();
            totalDuration = 0;
            mp.setOnPreparedListener(player -> {
                if (OnlineMediaFragment.pd != null && OnlineMediaFragment.pd.isShowing()) {
                    OnlineMediaFragment.pd.dismiss();
                }
                player.start();
                totalDuration = player.getDuration();
                updateProgressBar();
            });

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "playSong "+e );
            if (OnlineMediaFragment.pd != null && OnlineMediaFragment.pd.isShowing()) {
                OnlineMediaFragment.pd.dismiss();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMetadata(MediaItem item) {
        // Returns early without a session, so in that case this also skips the audio focus
        // request.
        if (mediaSession == null) return;
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.getAlbum());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getArtist());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle());
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, totalDuration);
        // Falls back to the bundled default art when UtilFunctions finds none for the album id.
        mDummyAlbumArt = UtilFunctions.getAlbumart(getApplicationContext(), item.getAlbumId());
        if (mDummyAlbumArt == null) {
            mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art);
        }
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mDummyAlbumArt);
        mediaSession.setMetadata(metadataBuilder.build());
        // From Oreo on focus is requested with an AudioFocusRequest for media and music; older
        // releases use the stream-based call. Both register this service as the focus listener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Request audio focus for playback
            AudioFocusRequest focusRequest = SongServiceApiHelper.createAudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setOnAudioFocusChangeListener(this)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Full volume is restored after ducking, but playback resumes only when it was paused
            // by a focus loss, so a pause made by the user stays in place; the flag is cleared on
            // every gain.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mp != null) {
                    mp.setVolume(1.0f, 1.0f);
                    if (PlayerConstants.SONG_PAUSED && pausedForFocus) {
                        mp.start();
                        PlayerConstants.SONG_PAUSED = false;
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        newNotification();
                        DuaPlayerActivity.changeButton();
                    }
                }
                pausedForFocus = false;

                break;
            // A lasting loss pauses the player and updates the notification and the activity
            // button to match.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Pause playback
                if (mp != null && mp.isPlaying()) {
                    PlayerConstants.SONG_PAUSED = true;
                    pausedForFocus = true;
                    mp.pause();
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    newNotification();
                    DuaPlayerActivity.changeButton();
                }

                break;
            // A short loss pauses and marks the pause as focus-driven but leaves the notification
            // and the activity button unchanged until the focus returns.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                    PlayerConstants.SONG_PAUSED = true;
                    pausedForFocus = true;
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mp != null && mp.isPlaying()) mp.setVolume(0.3f, 0.3f);
                break;
        }
    }

    /**
     * The first tick runs 100 ms later, and mUpdateTimeTask keeps reposting itself after that.
     */
    public void updateProgressBar() {
        try {
              PROGRESSBAR_HANDLER.postDelayed(mUpdateTimeTask, 100);
        } catch (Exception e) {
            Log.e(TAG, "updateProgressBar"+e );
        }
    }

    // Publishes the playback position and progress every 100 milliseconds
    Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                long currentDuration=0;
                if (mp != null) {
                    currentDuration = mp.getCurrentPosition();
                    if (mediaSession!=null) {
                        // Copies the session's current state so its state and actions stay the
                        // same and only the position changes, which keeps the lock screen position
                        // in step.
                        PlaybackStateCompat currentState = mediaSession.getController().getPlaybackState();
                        if (currentState != null) {
                            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder(currentState);
                            stateBuilder.setState(currentState.getState(), currentDuration, 1f);
                            mediaSession.setPlaybackState(stateBuilder.build());
                        }
                    }
                }
                // Calculate progress
                int progress = UtilFunctions.getProgressPercentage(currentDuration, totalDuration);
                // Sending progress to activity
                Intent myFilteredResponse = new Intent(getApplicationContext(), DuaPlayerActivity.MyReceiver.class);
                myFilteredResponse.setAction("com.mp.SEEKBAR");
                myFilteredResponse.putExtra("progress", progress);
                myFilteredResponse.putExtra("duration", UtilFunctions.milliSecondsToTimer(currentDuration) + "/" + UtilFunctions.milliSecondsToTimer(totalDuration));
                sendBroadcast(myFilteredResponse);
                // Run again after 100 milliseconds
                PROGRESSBAR_HANDLER.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "mUpdateTimeTask" + e);
            }
        }
    };


    /**
     * The notification reads SONG_NUMBER rather than the item, so the caller must already have set
     * that index to the item's position; the song change handler does this by reading the item
     * from SONG_NUMBER.
     */
    public void songChange(MediaItem item) {
        String songPath = item.getPath();
        if (mediaSession != null) {
            updateMetadata(item);
        }
        newNotification();
        try {
            playSong(songPath, item);
            DuaPlayerActivity.changeUI();
            DuaPlayerActivity.changeButton();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "songChange"+e );
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean stopService(Intent name) {
        // Stop progress updates and hide the player view
        PROGRESSBAR_HANDLER.removeCallbacks(mUpdateTimeTask);
        DuaPlayerActivity.hideView();
        return super.stopService(name);
    }

    /**
     * Receives lock screen and media button commands from the session.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            // Acts only while SONG_PAUSED is set, so a second play command does nothing.
            if (mp != null && PlayerConstants.SONG_PAUSED) {
                PlayerConstants.SONG_PAUSED = false;
                mp.start();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                newNotification();
                DuaPlayerActivity.changeButton();
            }
        }

        @Override
        public void onPause() {
            // Acts only while not paused, so a repeated pause command does nothing.
            if (mp != null && !PlayerConstants.SONG_PAUSED) {
                PlayerConstants.SONG_PAUSED = true;
                mp.pause();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                newNotification();
                DuaPlayerActivity.changeButton();
            }
        }

        @Override
        public void onSkipToNext() {
            Controls.nextControl(getApplicationContext());
        }

        @Override
        public void onSkipToPrevious() {
            Controls.previousControl(getApplicationContext());
        }

        @Override
        public void onStop() {
            // Stopping the service leads to onDestroy, which releases the player and the session.
            stopSelf();
        }
    }

}
