/*
 * Started service that drives playback from intents. onStartCommand strips the package prefix from
 * the action and runs play, pause or resume, next, previous or stop. The MediaPlayer lives in
 * PlayerManager, which also gives the current track and moves through the queue. Here a new player
 * is made per track and prepared asynchronously, and ServiceManager's listeners hear about
 * loading, start, duration, completion, errors and stop. Completion moves on and plays the next
 * track, so a queue keeps running without the UI, and any error ends in stop.
 */
package com.oblania.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import unnamed.PlayerManager;
import unnamed.ServiceManager;
import unnamed.Track;

/**
 * Plays PlayerManager's current track on the actions that sendPlayerAction sends, and tells
 * ServiceManager's listeners what happens.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing action maps to the empty string, which matches no case.
        String action = intent != null && intent.getAction() != null ? intent.getAction().substring(getPackageName().length()) : "";
        PlayerManager manager = PlayerManager.getInstance();
        switch (action) {
            case ".action.PLAY":
                play();
                break;
            case ".action.TOGGLE_PLAYBACK":
                MediaPlayer player = manager.getPlayer();
                // With no player yet, toggling starts the current track from the beginning.
                if (player == null) {
                    play();
                } else {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // Listeners get the state read back from the player after the change.
                    ServiceManager.getInstance().onPlayStateChanged(player.isPlaying());
                }
                break;
            case ".action.NEXT":
                // play runs only when PlayerManager.moveTrack returns true.
                if (manager.moveTrack(1)) {
                    play();
                }
                break;
            case ".action.PREVIOUS":
                if (manager.moveTrack(-1)) {
                    play();
                }
                break;
            case ".action.STOP":
                stop();
                break;
        }
        // START_NOT_STICKY: if the system kills the process, the service is not restarted with a
        // null intent.
        return START_NOT_STICKY;
    }

    private void play() {
        // With no current track, no player is made and listeners hear nothing.
        Track track = PlayerManager.getInstance().getCurrentTrack();
        if (track == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // The new player is stored before preparing, so other callers see it while it loads.
        PlayerManager.getInstance().setPlayer(player);
        ServiceManager.getInstance().onPlayerLoading();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(track.getPath());
            // prepareAsync returns at once and onPrepared starts playback later. A failure in
            // setDataSource or prepareAsync goes through onError like a player error and ends in
            // stop.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void stop() {
        // Only PlayerManager's reference is cleared here; stopSelf ends the service after this
        // command returns.
        PlayerManager.getInstance().setPlayer(null);
        ServiceManager.getInstance().onPlayerStopped();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The player starts first, so the last play state reported is true.
        player.start();
        ServiceManager.getInstance().onPlayerLoaded();
        ServiceManager.getInstance().onDurationUpdated(player.getDuration());
        ServiceManager.getInstance().onPlayStateChanged(true);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        ServiceManager.getInstance().onPlayerCompleted();
        // Listeners hear of the completion before the next track begins loading.
        if (PlayerManager.getInstance().moveTrack(1)) {
            play();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        ServiceManager.getInstance().onPlayerError();
        stop();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
