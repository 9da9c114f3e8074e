/*
 * Plays playlist items with a fresh MediaPlayer per track: playItem releases the old player, sets
 * an asset descriptor or URL as source, enters Preparing and prepares asynchronously, and
 * onPrepared starts playback with audio focus. Bound screens hand over a playlist and options
 * through the binder; started intents carry the control actions routed in onStartCommand. Each
 * state change goes through setPlaybackState, which mirrors it onto the playlist when the current
 * item is the playlist's own and broadcasts it. Completion advances by the playlist's rules;
 * errors release the player, stop and broadcast a message.
 */
package com.mivorio.dev130378.app269106;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist's items (assets of the playlist's folder, or URLs) with MediaPlayer. Screens
 * bind it to hand it their playlist and start it with its actions; it follows the playlist's order
 * and repeat mode, keeps a notification while playing and broadcasts its state.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String ACTION_START = "com.mivorio.dev130378.app269106.audio.action.START";
    static final String ACTION_URL = "com.mivorio.dev130378.app269106.audio.action.URL";
    static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev130378.app269106.audio.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev130378.app269106.audio.action.PLAY_IF_PAUSED";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev130378.app269106.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev130378.app269106.extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev130378.app269106.extra.AUDIO_ITEM";
    static final String EXTRA_STATE = "com.mivorio.dev130378.app269106.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev130378.app269106.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev130378.app269106.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev130378.app269106.extra.ERROR_MESSAGE";

    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev130378.app269106.broadcast.ERROR";

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "audio";

    /**
     * MediaPlayer that knows whether its source can seek (a live stream cannot).
     */
    static class Player extends MediaPlayer {
        /**
         * Set per item in playItem; false for live streams, so seekTo does nothing for them.
         */
        boolean seekable;

        boolean supports(MediaAction action) {
            // SEEK_TO is the only action that can return true, and only when seekable is set.
            return action == MediaAction.SEEK_TO && seekable;
        }
    }

    /**
     * Requests audio focus and passes its changes to the service.
     */
    static class FocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private final AudioService service;

        FocusHelper(AudioService service) {
            this.service = service;
        }

        boolean requestFocus(int streamType) {
            AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            // AUDIOFOCUS_GAIN asks for lasting focus; only a granted answer returns true.
            return am.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        void abandonFocus() {
            ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int change) {
            service.onFocusChange(change);
        }
    }

    /**
     * Preparing from playItem until onPrepared, then Playing or Paused, and Stopped after stop or
     * fail.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    Player player;
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    FocusHelper audioFocusHelper;

    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Starts from the overridable getPlaybackType; a PLAYER_TYPE extra or setPlayerType replaces
     * it, and it rides along on every state broadcast.
     */
    private int playerType = getPlaybackType();
    private boolean autoResume;
    /**
     * Armed only by a focus-loss pause while autoResume is on, and cleared whenever the player
     * starts.
     */
    private boolean resumeOnFocus;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new FocusHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Applied before the action runs, so the state broadcasts that action sends already
            // carry the new type.
            if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
                playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            }
            // These five action strings come from overridable getters, so a subclass can answer to
            // other names.
            if (getPlayAction().equals(action)) {
                restartOnPlay(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                rewind();
            } else if (ACTION_URL.equals(action)) {
                playUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
            // START only brings the service up (and sets the player type).
        }
        // START_NOT_STICKY: once the process is killed the service stays down until the next start
        // request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player goes first so no MediaPlayer callbacks arrive while notification and focus
        // are being dropped.
        releasePlayer();
        cancelNotification();
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return "com.mivorio.dev130378.app269106.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev130378.app269106.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev130378.app269106.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev130378.app269106.audio.action.SKIP";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev130378.app269106.audio.action.REWIND";
    }

    /**
     * The player type the service reports until a screen sets its own.
     */
    int getPlaybackType() {
        return 0;
    }

    /**
     * The audio stream played on (AudioManager.STREAM_MUSIC).
     */
    int getStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    // Hooks for subclasses.
    protected void onSourceSet(String url) {
    }

    protected void onSourceSetAt(String url, long startPosition) {
    }

    protected void onSetup() {
    }

    protected void onRelease() {
    }

    protected void onReset() {
    }

    protected void onCompletion() {
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * Whether playback paused by a loss of audio focus resumes when focus comes back.
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getPlayOrder() {
        // Without a playlist the order reads as SEQUENTIAL.
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /**
     * Playing (or about to play) a remote URL rather than a bundled file.
     */
    public boolean isStreaming() {
        // A URL item counts as streaming from Preparing onward, not only while audible.
        return currentItem != null && !currentItem.isAsset() && playbackState != PlaybackState.Stopped;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return getTrackTitle();
    }

    String getTrackTitle() {
        if (currentItem == null) {
            return "";
        }
        // Falls back to the URI when the title is empty; AudioItem turns a null title into an
        // empty string.
        return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
    }

    /**
     * Play position in ms, or -1 when nothing is loaded.
     */
    public int getPosition() {
        // Preparing is excluded because MediaPlayer position and duration are not valid before the
        // player is prepared.
        if (player != null && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Length of the loaded track in ms, or -1 when nothing is loaded (the audio screen's seek bar).
     */
    public int getDuration() {
        if (player != null && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)) {
            return player.getDuration();
        }
        return -1;
    }

    public void seekTo(int ms) {
        // Ignored for live streams, while preparing and when stopped; the broadcast reports the
        // requested ms, not a position read back from the player.
        if (player != null && player.supports(MediaAction.SEEK_TO)
                && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)) {
            player.seekTo(ms);
            broadcastPosition(ms);
        }
    }

    /**
     * PLAY: plays the track at TRACK_INDEX (-1: the current one, or the first). A paused current
     * track resumes; a playing one goes on.
     */
    void restartOnPlay(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Example: no TRACK_INDEX and no current track, so next(MANUAL) picks one and its index is
        // used; with current index 2, index becomes 2.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (index == -1) {
            if (playlist.getCurrentIndex() == -1) {
                playlist.next(NextMode.MANUAL);
            }
            index = playlist.getCurrentIndex();
        }
        if (!playlist.isValidIndex(index)) {
            return;
        }
        // same needs a live player, the current index and the item already loaded, so an index now
        // holding a different item counts as different.
        boolean same = player != null && index == playlist.getCurrentIndex()
                && playlist.getItem(index).isSameItem(currentItem);
        // Paused resumes in place; Stopped or a different track plays from the start; Playing or
        // Preparing on the same track is left as is.
        if (same && playbackState == PlaybackState.Paused) {
            resume();
        } else if (!same || playbackState == PlaybackState.Stopped) {
            playlist.setCurrentIndex(index);
            playItem(playlist.getItem(index));
        }
    }

    void skip() {
        if (playlist != null && playlist.next(NextMode.MANUAL)) {
            playItem(playlist.getCurrentItem());
        }
    }

    void rewind() {
        if (playlist != null && playlist.previous()) {
            playItem(playlist.getCurrentItem());
        }
    }

    /**
     * @param byUser true when asked for; false when focus was lost, which may resume later
     */
    void pause(boolean byUser) {
        if (playbackState == PlaybackState.Playing && player != null) {
            player.pause();
            // A user pause clears the flag, so a later focus gain does not restart playback the
            // user paused.
            resumeOnFocus = !byUser && autoResume;
            setPlaybackState(PlaybackState.Paused);
            broadcastPosition(player.getCurrentPosition());
            updateNotification(getTrackTitle());
        }
    }

    void stop() {
        releasePlayer();
        // onReset runs after releasePlayer, so the subclass hook sees player already null.
        onReset();
        setPlaybackState(PlaybackState.Stopped);
        cancelNotification();
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonFocus();
        }
        // Reset after abandoning so the next startPlayer asks for focus again instead of assuming
        // it.
        audioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * URL: plays the intent's data URI as a stream outside the playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            // The item is not placed in the playlist, so its states are not mirrored onto the
            // playlist and its completion stops rather than advancing.
            playItem(new AudioItem(url, url, "", AudioType.STREAM));
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    /**
     * PLAY_IF_PAUSED: resumes when paused on the AUDIO_ITEM given (or on any item if none).
     */
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // A null item matches anything; otherwise both URI and type must match the loaded item.
        if (playbackState == PlaybackState.Paused && player != null && (item == null || item.isSameItem(currentItem))) {
            resume();
        }
    }

    private void resume() {
        // Reuses the paused player, so no prepare step is needed, unlike the path through
        // onPrepared.
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    void updateAudioFocus() {
        // Asks only when not already focused; a refused request leaves audioFocus unchanged and
        // playback starts anyway.
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(getStreamType())) {
            audioFocus = AudioFocus.Focused;
        }
    }

    void onFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AudioFocus.Focused;
            if (player != null) {
                player.setVolume(1f, 1f);
            }
            if (resumeOnFocus && playbackState == PlaybackState.Paused) {
                resume();
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioFocus = AudioFocus.NoFocusCanDuck;
            if (player != null) {
                player.setVolume(0.1f, 0.1f);
            }
        } else {
            audioFocus = AudioFocus.NoFocusNoDuck;
            pause(false);
        }
    }

    /**
     * Starts the prepared (or paused) player, with focus if it can be had.
     */
    void startPlayer() {
        updateAudioFocus();
        resumeOnFocus = false;
        // If the request was refused while ducked, playback starts at the ducked volume.
        float volume = audioFocus == AudioFocus.NoFocusCanDuck ? 0.1f : 1f;
        player.setVolume(volume, volume);
        player.start();
        broadcastPosition(player.getCurrentPosition());
    }

    private void playItem(AudioItem item) {
        releasePlayer();
        currentItem = item;
        player = new Player();
        onSetup();
        // Seekability comes from the item's AudioType before any source is set.
        player.seekable = !item.getSource().isLiveStream();
        player.setAudioStreamType(getStreamType());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Asset names are relative to the playlist's folder, so asset items need a
                // non-null playlist.
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource returns.
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            onSourceSet(item.getUri());
            // Preparing and the track broadcasts go out before prepareAsync, so listeners learn of
            // the new track before onPrepared starts it.
            setPlaybackState(PlaybackState.Preparing);
            broadcast(new Intent(BROADCAST_TRACK_CHANGED));
            broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
            player.prepareAsync();
        } catch (IOException e) {
            // Checked failures such as a missing asset and runtime ones such as a bad URL or
            // illegal player state both end in fail, which leaves the service Stopped.
            fail(e.toString());
        } catch (RuntimeException e) {
            fail(e.toString());
        }
    }

    private void fail(String message) {
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        cancelNotification();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            onRelease();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    /**
     * A finished playlist track moves on as the repeat mode says; anything else stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onCompletion();
        // Advances only when the finished item is still the playlist's current one and
        // next(AUTOMATIC) reports another track; a playUrl stream, or a next that declines, stops.
        if (playlist != null && currentItem != null && currentItem.isSameItem(playlist.getCurrentItem())
                && playlist.next(NextMode.AUTOMATIC)) {
            playItem(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        // Only the playlist's own current item updates the playlist's state; a playUrl stream
        // leaves it untouched.
        if (playlist != null && currentItem != null && currentItem.isSameItem(playlist.getCurrentItem())) {
            playlist.setPlaybackState(state);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcastPosition(int ms) {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, ms));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Shows the playing notification; it opens the playlist's screen.
     */
    void updateNotification(String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26 and up needs a channel; creating it again with the same ID on each update is
        // allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.audio_notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
                .setContentText(text).setOngoing(true);
        if (playlist != null && playlist.getOwner() != null) {
            // SINGLE_TOP reuses the owner screen when it is already on top instead of stacking
            // another copy; API 23 and up also gets FLAG_IMMUTABLE.
            Intent open = new Intent().setClassName(this, playlist.getOwner()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
