/*
 * Audio service that maps five public action strings and three literal ones onto the playback
 * methods of AudioService. onStartCommand reads each start intent's action and calls the matching
 * method, and the action getters return the same constants so other code builds intents that this
 * dispatch recognises. onPrepared moves the shared playbackState to Playing, updates the
 * notification and starts the player. The source and lifecycle hooks are left empty.
 */
package com.mivorio.dev130378.app269106;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    /**
     * Associated action name
     */
    final public static String PLAY_ACTION = "com.mivorio.dev130378.app269106.soundboard.action.PLAY";
    final public static String PAUSE_ACTION = "com.mivorio.dev130378.app269106.soundboard.action.PAUSE";
    final public static String STOP_ACTION = "com.mivorio.dev130378.app269106.soundboard.action.STOP";
    final public static String SKIP_ACTION = "com.mivorio.dev130378.app269106.soundboard.action.SKIP";
    final public static String REWIND_ACTION = "com.mivorio.dev130378.app269106.soundboard.action.REWIND";
    
	@Override
	final int getPlaybackType() {
		return 1;
	}
	
    @Override
    final int getStreamType() {
        return 2;
    }

    @Override
    final void restartOnPlay(Intent intent) {
	    // A PLAY that arrives while already playing first seeks to position 0, but only when the
	    // player exists and supports SEEK_TO, before the base handling runs.
	    if (playbackState == PlaybackState.Playing) {
			if ( player != null && player.supports(MediaAction.SEEK_TO) ) {
	    		player.seekTo(0);
	        }
	    }
	    super.restartOnPlay(intent);
    }    
    
    @Override
	public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
	    // The notification text is the track title followed by the playing label in parentheses.
	    updateNotification(getTrackTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
	    startPlayer();
	}

	@Override
	final void updateAudioFocus() {
		// Focus is requested only when not already Focused; if the helper is null or the request
		// fails, audioFocus keeps its old value, so the next call tries again.
		if (audioFocus != AudioFocus.Focused) {
		    if (audioFocusHelper != null && audioFocusHelper.requestFocus(3)) {
		    	audioFocus = AudioFocus.Focused;
		    }
		}
	}

    @Override
	protected final void onSourceSet(String url) {
	}

	@Override
	protected final void onSourceSetAt(String url, long startPosition) {
	}
	
	@Override
	protected final void onSetup() {
	}

	@Override
	protected final void onRelease() {
	}

	@Override
	protected final void onReset() {
	}

	@Override
	protected final void onCompletion() {
	}

	/**
	 * Each action getter returns the constant that onStartCommand compares against.
	 */
	@Override
    public final String getPlayAction() {
        return PLAY_ACTION;
    }    
	
	@Override
    public final String getPauseAction() {
        return PAUSE_ACTION;
    }
    
	@Override
    public final String getStopAction() {
        return STOP_ACTION;
    }
    
	@Override
    public final String getNextAction() {
        return SKIP_ACTION;
    }

	@Override
    public final String getPreviousAction() {
        return REWIND_ACTION;
    }
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startid) {
		// A null intent performs no action, and so does an unrecognised action string; both still
		// return START_NOT_STICKY.
		if (intent != null) {
        
	        String action = intent.getAction();

	        if (SoundboardService.PLAY_ACTION.equals(action)) {
				restartOnPlay(intent);
	        } else if (SoundboardService.PAUSE_ACTION.equals(action)) {
	        	pause(true);
	        } else if (SoundboardService.SKIP_ACTION.equals(action)) {
	        	skip();
	        } else if (SoundboardService.STOP_ACTION.equals(action)) {
	        	stop();
	        } else if (SoundboardService.REWIND_ACTION.equals(action)) {
	        	rewind();
	        } else if ("com.mivorio.dev130378.app269106.soundboard.action.URL".equals(action)) {
	        	playUrl(intent);
	        } else if ("com.mivorio.dev130378.app269106.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
	        	pauseIfPlaying();
	        } else if ("com.mivorio.dev130378.app269106.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
	            playIfPaused(intent);
	        } 
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed unless
		// start intents are still pending.
		return START_NOT_STICKY; 
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }
}
