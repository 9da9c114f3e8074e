/*
 * Runs a radio playlist screen: a list of stations backed by a Playlist, transport buttons, and
 * dialogs that fetch and show track or stream information. Playback is delegated to AudioService
 * through bindService and start intents, while loading, expanding and saving the playlist is
 * delegated to Radio32244_PlaylistManager, which exchanges playlists with this screen through its
 * static shared-playlist slot rather than inside the intents. onStart binds the service and
 * registers the three broadcast receivers, and onStop undoes all of it, so receiver callbacks only
 * arrive between those two calls. The receivers and listener classes work on this activity's
 * package-visible fields directly or through the static helpers that take the activity as an
 * argument. playlist and audioService can each be null at any call, which is why nearly every
 * method checks them first.
 */
package com.mivorio.dev130378.app269106;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio32244 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * -1 means no colour chosen; onCreate then takes the theme style from ActivityHelper, and the
     * value is reused for the action bar in onStart and for the app title in share texts.
     */
    int themeColor = -1;
    /**
     * These values serve as menu group ids, while the item id of each entry carries the list row
     * position, so onContextItemSelected learns both the action and the row from one MenuItem.
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1,
    		CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2,
    		CONTEXT_MENU_SET_AS_ALARM_SOUND = 3,
    		CONTEXT_MENU_SHARE = 4,
    		CONTEXT_MENU_TRACK_INFO = 6,
			CONTEXT_MENU_CACHE_AND_PLAY = 11,
			CONTEXT_MENU_CACHE = 12,
			CONTEXT_MENU_CANCEL_DOWNLOAD = 13,
			CONTEXT_MENU_PLAY = 14,
			CONTEXT_MENU_PLAY_FROM_POSITION_IN_CACHE = 15,
			CONTEXT_MENU_PAUSE = 16,
			CONTEXT_MENU_STOP = 17,
			CONTEXT_MENU_CLEAR_CACHED_POSITION = 18,
			CONTEXT_MENU_DELETE_CACHE = 19;
    /**
     * Keys in this activity's own preferences: saveListPosition writes all four, and
     * updateListAdapter reads back the index and top offset to restore the scroll position.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int
        DIALOG_ABOUT = 0,
        TRACK_INFO_DIALOG = 2,
        GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; KEY_GETTING_TRACK_INFO
     * holds the parcelable pendingItem of an unfinished info lookup.
     */
    private static final String
        KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo",
        KEY_TRACK_INFO_TITLE = "TrackInfoTitle",
        KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum",
        KEY_TRACK_INFO_ARTIST = "TrackInfoArtist",
        KEY_TRACK_INFO_YEAR = "TrackInfoYear",
        KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast",
        KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription",
        KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY",
        KEY_GETTING_TRACK_INFO = "GettingTrackInfo",
        KEY_LAST_BAD_HTML = "LastBad7Html",
        KEY_STATUS_TEXT = "StatusText",
        KEY_PROGRESS_PENDING = "StartProgressWhenActionReady",
        KEY_NEED_REFRESH_ACTION = "NeedRefreshAction",
        KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static IconResolver iconResolver = new IconResolver();

    /**
     * A live stream uri equal to this value skips the status lookup and shows empty metadata
     * instead; volatile makes a write from another thread visible to the next read here.
     */
    volatile String lastBadHtml;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // NO_ID keeps the inflated controls' own root id rather than replacing it.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(R.layout.radio_controls);
        	musicControlsStub.setInflatedId(View.NO_ID);
        	View musicControls = musicControlsStub.inflate();
        	// Without inflated controls the stub is hidden; the later view lookups cope through
        	// their null checks.
        	if (musicControls == null) {
        		musicControlsStub.setVisibility(View.GONE);
        	} else {
        		TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
        		if (titleView != null) {
                    try {
                    	// A colour string that cannot be parsed leaves the layout's own text
                    	// colour in place.
                    	int textColor = ColorUtil.parseHexColor("#bebebe");
                    	titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {}
        		}
        	}
        }

        // Buttons are looked up once and cached; updatePlayPauseButtons repeats the lookup only
        // while a field is still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        // onClick also handles prev, next and the shuffle/repeat indicators where the layout has them.
        for (int controlId : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
        	View control = findViewById(controlId);
        	if (control != null) {
        		control.setOnClickListener(this);
        	}
        }
        
        if (themeColor == -1) {
            // No default color was set, so try to get it from resources.
            themeColor = ActivityHelper.getThemeStyle(this);
        }

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityHelper.setupHomeButton(ab, false, iconResolver.resolve(this, "button_grid"));
			ActivityHelper.applyTheme(this, ab, themeColor);
		}
		
		ListView lv = getListView();

		// Long presses on rows now go to onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio32244_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// A half-transparent dark gray laid over the background image.
			frosting.setBackgroundColor(0x7f333333);
		}

        boolean trackInfoActive;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);

			lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);

			pendingItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// An info lookup still in progress counts as active even when showingTrackInfo is
			// false.
			trackInfoActive = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Re-applies the saved title text so it survives a rotation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

		    progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);

			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoActive = false;
		}

		needsRefresh = false;
		// While the manager is already loading, the playlist is left to arrive by broadcast;
		// otherwise an expandable playlist is requested from the manager and a fixed one is built
		// here.
		if (!Radio32244_PlaylistManager.isLoading(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio32244_track_types, R.array.Radio32244_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// With track info on screen the maximum cache age stays 0; otherwise it is 24 *
	    		// 3600 * 1000 = 86,400,000 ms, one day.
	    		long maxAge = 0;
	    		if (!showingTrackInfo && !trackInfoActive) {
	    			maxAge = 24 * 3600 * 1000;
	    		}
	    		loadPlaylist(maxAge);
	    	} else {
	    		// The fixed playlist is built from the four resource arrays and shown at once,
	    		// without the manager.
	    		playlist = new PlaylistExpander(this)
	    			.setName("Radio32244/radio_playlist_269106_130378_32244")
	    			.setResources(this, R.array.Radio32244_track_files, R.array.Radio32244_track_titles,
	    					R.array.Radio32244_track_descriptions, R.array.Radio32244_track_types)
	    			.setExpansionMode(ExpansionMode.AUTOMATIC)
	    			.setPlayOrder(getPlaylistMode())
	    			.setRepeatMode(RepeatMode.OFF)
	    			.setOwner(this.getClass().getName())
	    			.build();

	    		updateListAdapter(lv);
	    	}
		} else {
			// A restored activity keeps its saved expandability flags; only a fresh start
			// recomputes them, and the refresh action is then offered exactly when the playlist is
			// expandable.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio32244_track_types, R.array.Radio32244_track_files);
	    		needRefreshAction = playlistExpandable;
			}
			// If an expansion is under way the spinner shows, or is deferred until the menu
			// exists, see showProgress.
			if (Radio32244_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, ((LinearLayout) findViewById(R.id.contentLayout)));
		ActivityTheme.apply(this);

		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
	    	lastRotation = display.getRotation();
		}

    }

    /**
     * Created during construction on the main thread, so runnables posted to it from task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * The static helpers from here on let the receivers and listener classes reach private
     * members; each takes the activity explicitly.
     */
    static void refreshListAdapter(Radio32244 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    /**
     * Fills the fields the track info dialog reads. With metadata, a title "Station" and song
     * title "Song" become "Station", two line separators, then "Song"; a status of 0 reads offline
     * and anything else online, followed by current/unique, peak and max listeners and the bitrate
     * on separate lines. Artist, album and year are always cleared, so onPrepareDialog hides those
     * sections.
     */
    static void fillTrackInfo(Radio32244 activity, AudioItem audioItem, StreamMetadata streamMetadata) {
        // The comparison is by reference with the object StreamMetadata.empty() returns; that
        // object, like null, yields only the item's title and an empty stream section.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                activity.trackInfoTitle = audioItem.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamMetadata.getCurrentListeners()),
                            Integer.valueOf(streamMetadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamMetadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamMetadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamMetadata.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = audioItem.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Fixed answers for this screen: no seek bar and no cache progress, but the current time and
     * now-playing text are shown.
     */
    static boolean showsSeekBar() {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing file at the path the
     * cache service gives for that uri.
     */
    static boolean isCached(Radio32244 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Radio32244 activity, AudioItem audioItem, StreamMetadata streamMetadata) {
        activity.showTrackInfo(audioItem, streamMetadata);
    }

    /**
     * Hands a new playlist to the service while keeping the service's place in it. With no service
     * playlist it is attached as is. If the service playlist neither matches the screen's playlist
     * nor is the same as the new one, nothing is attached. Otherwise the new playlist takes the
     * service's current index, re-found by item or uri when that index is -1 or no longer points
     * at the service's current item, and then the service's playback state.
     */
    static void attachPlaylistToService(Radio32244 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Example: the service playlist says index 4, but its current item sits at
                    // index 2 of the new playlist, so the item search below picks 2.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            // When the item itself is not found a match on its uri is tried; -1
                            // from both leaves the new playlist's index unchanged.
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Runs whenever the service has a playlist, including when it already matched the
                // screen's playlist and the index work was skipped.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.setPlayerType(3);
        }
    }

    static void refreshPlayPauseButtons(Radio32244 activity, boolean playbackStarted) {
        activity.updatePlayPauseButtons(playbackStarted);
    }

    static boolean showsCurrentTime() {
        return true;
    }

    static boolean differsFromLastHtml(Radio32244 activity, String html) {
        return activity.isDifferentFromLastHtml(html);
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Like the other clear helpers below, it returns the new value so a caller can use it in an
     * expression.
     */
    static int resetTrackInfoScroll(Radio32244 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean showsCacheProgress() {
        return false;
    }

    static AudioItem clearPendingItem(Radio32244 activity) {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Fixed OFF; the PlaylistManagerReceiver applies it to every loaded or expanded playlist, and
     * the REPEAT_MODE preference written by setRepeatMode is not read here.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancellable clearPendingTask(Radio32244 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Needs both the blink controller and a time view already looked up by setCurrentTime; it then
     * forces the time visible again.
     */
    static void stopTimeBlink(Radio32244 activity) {
        if (activity.animationController != null && activity.currentTimeView != null) {
            activity.animationController.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void updateCurrentTime(Radio32244 activity, String currentTime) {
        activity.setCurrentTime(currentTime);
    }

    /**
     * The seek bar is looked up lazily because onStop drops the cached reference; the time resets
     * to 0:00 even without a seek bar.
     */
    static void resetSeekBar(Radio32244 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void startTimeBlink(Radio32244 activity) {
        if (activity.animationController != null) {
            activity.animationController.startBlinking();
        }
    }

    static void playFirstTrack(Radio32244 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsRefresh(Radio32244 activity) {
        activity.needsRefresh = false;
        return false;
    }

    static Cancellable clearListRefresher(Radio32244 activity) {
        activity.listRefresher = null;
        return null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Rows map to playlist indexes by adding listOffset; a negative result plays nothing, but
    	// the click still reaches super.
    	int actualPosition = listOffset + position;
    	if (actualPosition >= 0) {
    		playTrack(actualPosition);
    	}
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// position is the playlist index, while every menu item stores the raw row position as its
    	// id; onContextItemSelected adds listOffset again.
    	int position = contextMenuInfo.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
	        if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
	            menu.add(CONTEXT_MENU_TRACK_INFO, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
    		// Ringtone also needs a phone radio; with the enable flags as initialised, only Track
    		// info and Share are offered.
    		if (ringtoneEnabled && hasPhoneService()) {
    			menu.add(CONTEXT_MENU_SET_AS_RINGTONE, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationSoundEnabled) {
    			menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    	    if (shareEnabled) {
    	        menu.add(CONTEXT_MENU_SHARE, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
    	}
	}

    /**
     * This screen's playlist's order, else the service's, else SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

    /**
     * Applies the order to the screen's playlist and to the service's playlist, stores its name as
     * PLAYLIST_MODE in the shared AudioActivity preferences, and shows msg only when non-empty;
     * menu callers pass null for no toast.
     */
    private void setPlaylistMode(PlayOrder order, String msg) {
    	if (playlist != null) {
    		playlist.setPlayOrder(order);
    	}
    	Playlist service_playlist = null;
    	if (audioService != null) {
    		service_playlist = audioService.getPlaylist();
    	}
    	if (service_playlist != null) {
    		service_playlist.setPlayOrder(order);
    	}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				// commit writes the preference file before returning.
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
    }

    /**
     * Same pattern as setPlaylistMode, but the service receives the mode itself and the name is
     * stored as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // An item id of -1 cannot come from onCreateContextMenu, whose ids are row positions, so
        // it goes straight to super.
        if (itemId != -1) {
            int position = listOffset + itemId;
        	// Each known group reports true even if its checks end up doing nothing; unknown
        	// groups return super's answer directly.
        	switch(item.getGroupId()) {
        	case CONTEXT_MENU_SET_AS_RINGTONE:
        		if (ringtoneEnabled) {
              		setAsSound(position, RingtoneManager.TYPE_RINGTONE);
        		}
              break;
        	case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
        		if (notificationSoundEnabled) {
        			setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		break;
        	case CONTEXT_MENU_SET_AS_ALARM_SOUND:
        		if (alarmEnabled) {
        			setAsSound(position, RingtoneManager.TYPE_ALARM);
        		}
        		break;
        	case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        // getDisplayTitle wraps even an empty title in listening_to; the
	                        // app-title fallback applies only when that string comes out empty.
	                        String title = getDisplayTitle(audioItem);
	                        if (title.length() == 0) {
	                            title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeColor));
	                        }
	                        shareIntent = new Intent(Intent.ACTION_SEND);
	                        shareIntent.setType("text/plain");
	                        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                     		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                 		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                    	startActivity(shareIntent);
                    }
                }
                break;
        	case CONTEXT_MENU_TRACK_INFO:
        	{
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null) {
        				// The dialog's prepare step decides between live and file metadata.
        				pendingItem = audioItem;
        				showDialog(Radio32244.GETTING_TRACK_INFO_DIALOG);
        			}
        		}
        		break;
        	}
            case CONTEXT_MENU_CACHE_AND_PLAY:
            {
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
            		// Only cacheable, non-live items download; a bound cache service is called
            		// directly and break leaves the switch, else the same request goes out as a
            		// DOWNLOAD intent with AUTOPLAY true.
            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.download(audioItem.getUri(), false, true);
            				break;
            			}
            			Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
            			intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
            			intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
            			startService(intent);
            		}
            	}
            	break;
            }
            case CONTEXT_MENU_CACHE:
            {
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
            		// Same as the entry above but without autoplay, in both the direct call and
            		// the intent.
            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.download(audioItem.getUri(), false, false);
            				break;
            			}
            			Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
            			intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
            			intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
            			startService(intent);
            		}
            	}
            	break;
            }
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
            {
            	// Cancelling needs a bound cache service; there is no intent route here.
            	if (playlist != null && audioCacheService != null) {
            		AudioItem audioItem = playlist.getItem(position);
            		if (audioItem != null) {
            			audioCacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	break;
            }
            case CONTEXT_MENU_PLAY:
            	playTrack(position);
            	break;
            // Playing from the cached position goes through the same playTrack call as a plain
            // play.
            case CONTEXT_MENU_PLAY_FROM_POSITION_IN_CACHE:
            	playTrack(position);
            	break;
            case CONTEXT_MENU_PAUSE:
            	// Acts only when the row is the current track of the playlist the service plays;
            	// other rows are ignored.
            	if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		audioService.setPlayerType(3);
            		audioService.setAutoResume(false);
            		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            	}
            	break;
            case CONTEXT_MENU_STOP:
            	// Same condition as pause, but the stop intent is sent.
            	if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		audioService.setPlayerType(3);
            		audioService.setAutoResume(false);
            		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
            	break;
            case CONTEXT_MENU_CLEAR_CACHED_POSITION:
            {
            	if (audioService != null && playlist != null) {
            		// The current track is also rewound with seekTo(0); any row has its stored
            		// cache progress reset when the cache service is bound, and the rows redraw
            		// only if something was reset.
            		boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            		boolean cleared;
            		if (isCurrent) {
            			audioService.setPlayerType(3);
            			audioService.setAutoResume(false);
            			audioService.seekTo(0);
            			if (audioCacheService != null) {
            				audioCacheService.setProgress(playlist.getItemUri(position), 0);
            			}
            			cleared = true;
            		} else if (audioCacheService != null) {
            			audioCacheService.setProgress(playlist.getItemUri(position), 0);
            			cleared = true;
            		} else {
            			cleared = false;
            		}
            		if (cleared) {
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if (adapter != null) {
    						adapter.notifyDataSetChanged();
    					}
            		}
            	}
            	break;
            }
            case CONTEXT_MENU_DELETE_CACHE:
            {
            	// Like the cache actions: a bound cache service deletes directly, otherwise a
            	// DELETE intent starts it.
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
            		if (audioItem != null) {
        				if (audioCacheService != null) {
        					audioCacheService.deleteItem(audioItem.getUri());
        					break;
        				}
    					Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    					intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
    					startService(intent);
            		}
            	}
            	break;
            }
           default:
            	return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and refilled in onPrepareDialog each time they
        // are shown.
        switch (id) {
            case DIALOG_ABOUT:
                return AboutDialogs.createAboutDialog(this);

            case TRACK_INFO_DIALOG: {
            	// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
            	// its text fields and scroll view.
            	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            	return new AlertDialog.Builder(this)
            		.setTitle(R.string.track_info_dialog_title)
            		.setView(trackInfoView)
            		.setPositiveButton(android.R.string.ok, new PlaybackClickListener(this))
            		.setOnCancelListener(new PlaybackCancelListener(this))
                	.create()
                	;
            }
            case GETTING_TRACK_INFO_DIALOG: {
            	ProgressDialog dialog = new ProgressDialog(this);
            	dialog.setMessage(getString(R.string.getting_track_info));
            	dialog.setIndeterminate(true);
            	// Cancelling the spinner goes to CancelTaskDialogListener, which is given this
            	// activity.
            	dialog.setOnCancelListener(new CancelTaskDialogListener(this));
            	return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
        	// Fills the dialog only while showingTrackInfo is set; each of artist, album, year,
        	// stream and description shows its heading, rule and text only when its text is
        	// non-empty, and the title falls back to track_has_no_title.
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleView != null) {
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        				titleView.setText(trackInfoTitle);
        			} else {
        				titleView.setText(getString(R.string.track_has_no_title));
        			}
        		}
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.VISIBLE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.VISIBLE);
        			}
        			if (artistView != null) {
        				artistView.setText(trackInfoArtist);
        				artistView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.GONE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.GONE);
        			}
        			if (artistView != null) {
        				artistView.setVisibility(View.GONE);
        			}
        		}
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);
        		TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.VISIBLE);
        			}
        			if (albumView != null) {
        				albumView.setText(trackInfoAlbum);
        				albumView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.GONE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.GONE);
        			}
        			if (albumView != null) {
        				albumView.setVisibility(View.GONE);
        			}
        		}
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
        		TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.VISIBLE);
        			}
        			if (yearView != null) {
        				yearView.setText(trackInfoYear);
        				yearView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.GONE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.GONE);
        			}
        			if (yearView != null) {
        				yearView.setVisibility(View.GONE);
        			}
        		}
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastView != null) {
        				shoutcastView.setText(trackInfoShoutcast);
        				shoutcastView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.GONE);
        			}
        			if (shoutcastView != null) {
        				shoutcastView.setVisibility(View.GONE);
        			}
        		}
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
        			if (descriptionView != null) {
	        			descriptionView.setText(trackInfoDescription);
	        			descriptionView.setVisibility(View.VISIBLE);
	        			// The saved scroll offset is applied by a task posted to the scroll view,
	        			// so it runs after this method has returned and the new text is in place.
	        			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	        			if (scrollView != null) {
	        				scrollView.post(new ScrollToPositionTask(this, scrollView));
	        			}
        			}
        		} else {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.GONE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.GONE);
        			}
        			if (descriptionView != null) {
        				descriptionView.setVisibility(View.GONE);
        			}
        		}
        	}
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
        	// Starts the lookup the spinner dialog waits for: a live stream gets a
        	// StreamStatusTask on its uri, an asset gets a MetadataTask on its file descriptor,
        	// and any other item gets a StreamLoadTask on its uri. The task is kept in pendingTask
        	// so onDestroy can cancel it.
        	AudioItem audioItem = pendingItem;
        	if (audioItem != null) {
        		if (audioItem.getSource().isLiveStream()) {
	        		// A uri equal to lastBadHtml skips the network lookup and shows the dialog
	        		// with empty metadata.
	        		if (isDifferentFromLastHtml(audioItem.getUri())) {
	        			pendingItem = audioItem;
		            	StreamStatusTask task = new StreamStatusTask(new Radio32244TrackListener(this, audioItem));
		            	pendingTask = task;
		            	task.execute(audioItem.getUri());
	        		} else {
	        			showTrackInfo(audioItem, StreamMetadata.empty());
	        		}
        		} else {
            		pendingItem = audioItem;
                	Radio32244InfoCallback metadataLoadListener = new Radio32244InfoCallback(this, audioItem);
            		if (audioItem.isAsset()) {
                    	MetadataTask task = new MetadataTask(metadataLoadListener);
                    	pendingTask = task;
                    	try {
            				AssetManager assets = getAssets();
            				String filename = audioItem.getUri();
            				// Assets sit under the playlist's folder when it has one: folder
            				// "audio" and uri "a.mp3" open "audio/a.mp3"; an empty or absent
            				// folder opens the uri as given.
            				String audioFolder = playlist != null ? playlist.getFolder() : null;
            				String path = filename;
            				if (audioFolder != null && !"".equals(audioFolder)) {
            					path = audioFolder + "/" + path;
            				}
                    		AssetFileDescriptor afd = assets.openFd(path);
    						task.execute(afd);
    					} catch (IOException e) {
    						// An asset that cannot be opened clears the pending lookup and posts
    						// Radio32244ShowTrackTask for the item.
    						e.printStackTrace();
    						pendingTask = null;
    						pendingItem = null;
    						if (handler != null) {
    							handler.post(new Radio32244ShowTrackTask(this, audioItem));
    						}
    					}
            		} else {
                    	StreamLoadTask task = new StreamLoadTask(metadataLoadListener);
                    	pendingTask = task;
                    	task.execute(audioItem.getUri());
            		}
        		}
        	} else {
                // With no pending item a track info error toast is posted.
                if (handler != null) {
                	handler.post(new ToastTrackInfoError(this));
                }
        	}
        }
    }

    /**
     * The playlist travels through the manager's shared slot, so it is placed there before the
     * SAVE intent, which carries only the file name.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.action.SAVE", null, this, Radio32244_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32244_playlist.json");
		Radio32244_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater itsMenu = this.getSupportMenuInflater();
    	itsMenu.inflate(R.menu.radio_list_options_menu, menu);

        // The share action provider is set up only when shareActionEnabled is on; otherwise the
        // item is removed from the menu.
        if (shareActionEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        		if (provider != null) {
        			provider.setShareHistoryFileName("share_history.xml"); 
                    provider.setShareIntent(createShareIntent());
        		}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
    	itsMenu.inflate(R.menu.default_options_menu, menu);
    	// The refresh item exists only for expandable playlists; a spinner requested before the
    	// menu existed is shown now.
    	if (needRefreshAction) {
    	    refreshMenuItem = menu.findItem(R.id.refresh);
    	    if (progressPending) {
    	        showProgress();
    	    }
    	} else {
    	    refreshMenuItem = null;
    	    menu.removeItem(R.id.refresh);
    	}

        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;

    /**
     * Called from the playlist receiver and from onStop; it also drops any deferred spinner
     * request.
     */
    final void hideProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
        progressPending = false;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is remembered in
     * progressPending, which is also saved across rotation.
     */
    private void showProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		progressPending = true;
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Text priority: the service's now-playing text inside listening_to, unless empty or equal to
     * no_track, followed by a space and the item uri when the item shows its uri; otherwise the
     * display title of the playlist's current item; otherwise listening_to around the app title.
     */
    private Intent createShareIntent() {
        Intent shareIntent = null;
        String title = "";
        if (audioService != null && audioService.hasTrack()) {
        	String serviceTitle = audioService.getNowPlayingText();
        	if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
        		title = getString(R.string.listening_to, serviceTitle);
        	}
	        AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                	if (title.length() > 0) {
                		title += " ";
                	}
                	title += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = getDisplayTitle(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeColor));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
    	switch (item.getItemId()) {
    	    case R.id.stop:
    	        if (audioService != null) {
    	            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    	            startService(intent);
    	        }
    	        handled = true;
    	        break;
    	    case R.id.refresh:
    	    	saveListPosition();
    	        expandPlaylist();
    	        handled = true;
    	        break;
	        case R.id.share:
	            Intent shareIntent = createShareIntent();
	            startActivity(shareIntent);
	            handled = true;
	            break;
	        // The shuffle items leave handled false, so after setting the mode they are still
	        // offered to ActivityHelper and super.
	        case R.id.shuffle_mode_on:
	    		setPlaylistMode(PlayOrder.SHUFFLE, null);
	    		break;
	        case R.id.shuffle_mode_off:
	    		setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	    		break;
	        case R.id.repeat_mode_off:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
	    		}
	    		break;
	        case R.id.repeat_mode_single:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	    		}
	    		break;
	        case R.id.repeat_mode_all:
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.goto_current_track:
	    		// isServicePlayingPlaylist has already checked playlist and service for null; the
	    		// list selects the service's current index minus listOffset.
	    		if (isServicePlayingPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
	    			getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
	    		} else {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    		handled = true;
	    		break;
	    	default:
	    		break;
    	}
    	// Unhandled items go to ActivityHelper, then to super; false is returned only when both
    	// decline.
    	if (!handled) {
    		if (!ActivityHelper.handleOptionsItem(this, item)) {
	    		boolean superHandled = super.onOptionsItemSelected(item);
	    		if (!superHandled) return superHandled;
    		}
    	}
        return true;
    }

    @Override
	public void onBackPressed() {
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
    
    final boolean isServicePlayingPlaylist() {
    	// isSameAs decides; the receivers use this as the gate for all playback updates.
    	return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * statusText is stored even when no title view exists, since onSaveInstanceState saves it and
     * the receivers compare against it.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null) {
	        trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
	        trackTitleView.setText(title);
        }
    }

    private TextView trackTitleView;

    SeekBar seekBar;

    /**
     * Works only while the service plays this playlist. The title is re-read from the service only
     * when trackTitleView is null, as after onStop or playTrack cleared it; a position of -1 shows
     * 0:00, and the time ticker is scheduled one second ahead only while playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTime(TimeFormat.format(pos));
                } else {
                	setCurrentTime("0:00");
                }
            	if (audioService.isPlaying() && currentTimeView != null) {
            		currentTimeView.postDelayed(timeUpdater, 1000L);
            	}
            } else {
                setCurrentTime("0:00");
            }
        	updatePlayPauseButtons(audioService.isPlaying()); 
        }
    }

    /**
     * serviceStarted marks a bind already requested; onStart binds only when neither flag is set,
     * and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceStarted = false;
    AudioService audioService;
    AudioCacheService audioCacheService;

    private ServiceConnection audioServiceConnection = new RadioAudioServiceConnection(this);

    /**
     * The time view is looked up on first use and cached; stopTimeBlink and updateNowPlaying rely
     * on that cached field.
     */
    private void setCurrentTime(String currentTime) {
    	if (currentTimeView == null) {
	        currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
        if (currentTimeView != null) {
        	currentTimeView.setText(currentTime);
        }
    }
    
    TextView currentTimeView;
    
	@Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
        // The stored player type is read into a field, while the bind intent and the later service
        // calls use type 3.
        playerType = PodcastPreferences.getPlayerType(this);
        // BIND_AUTO_CREATE creates the service if needed; the START action and PLAYER_TYPE extra
        // travel in the bind intent.
        if (!serviceConnected && !serviceStarted) {
        	serviceStarted = true;
            Intent intent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // them, so every start registers a fresh set.
        if (audioServiceReceiver == null) {
    	    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio32244$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
    	    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio32244$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
        }
        if (playlistManagerReceiver == null) {
    	    IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio32244$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
        }
        // Refreshes the controls from the service as it stands; while audioService is null nothing
        // changes.
        updateNowPlaying();
    }
    
    /**
     * Each of these is non-null exactly while it is registered.
     */
    private Radio32244$AudioServiceReceiver audioServiceReceiver;
	private Radio32244$SetRingtoneReceiver setRingtoneReceiver;
	private Radio32244$PlaylistManagerReceiver playlistManagerReceiver;


	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private ImageView backgroundImage;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    Playlist playlist;

    /**
     * Builds "title (artist, album, year)" from the parts present, adds a space and the uri when
     * the item shows its uri, and wraps the result in listening_to. Example: title "Song", no
     * artist, album "B", year "1999" gives "Song (B, 1999)"; an item without a title uses its uri,
     * and a null item gives listening_to around an empty string.
     */
    private String getDisplayTitle(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean artistIsAvailable = artist != null && artist.length() > 0;
                boolean albumIsAvailable = album != null && album.length() > 0;
                boolean yearIsAvailable = year != null && year.length() > 0;
                if (artistIsAvailable || albumIsAvailable || yearIsAvailable) {
                    title += " (";
                    if (artistIsAvailable) {
                        title += artist;
                        if (albumIsAvailable) {
                        	title += ", " + album;
                        }
                        if (yearIsAvailable) {
                        	title += ", " + year;
                        }
                    } else if (albumIsAvailable) {
                        title += album;
                        if (yearIsAvailable) {
                        	title += ", " + year;
                        }
                    } else if (yearIsAvailable) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.showsUri()) {
                	if (title.length() > 0) {
                		title += " ";
                	}
                	title += audioItem.getUri();
                }
            } else {
                String filename = audioItem.getUri();
                if (filename != null && filename.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

	/**
	 * Added to row positions to get playlist indexes, and subtracted when selecting the row for an
	 * index.
	 */
	private int listOffset;

	/**
	 * List scroll state from the saved Bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

    @Override
	protected void onStop() {
		super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving one.
        if (playlistExpandable) {
            if (!Radio32244_PlaylistManager.isSaving(this)) {
            	savePlaylist();
            }
        }
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceStarted = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped; later lookups refetch them, and updateNowPlaying rewrites the
		// title because trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
        // Any spinner, or deferred spinner request, ends with the visible screen.
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's scroll state is captured under "listState" and read back by
        // onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

        if (pendingItem != null) {
        	outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is taken only from a dialog currently shown; otherwise the key is
        // absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
        	}
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);

        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(KEY_STATUS_TEXT, statusText);
    }
    
    String statusText;
    
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position is persisted on every pause, so updateListAdapter can restore it even
        // after the process has ended.
        saveListPosition();
        retainingConfig = false;
    }

    private boolean retainingConfig;
    
    /**
     * Stores the first visible row and its top edge in pixels, which is negative when the row is
     * partly scrolled off: row 7 shown 12 px above the list top saves 7 and -12, which
     * setSelectionFromTop(7, -12) restores. With a playlist, its player state name and current
     * index are stored too.
     */
    private void saveListPosition() {
    	int index = getListView().getFirstVisiblePosition();
    	int top = 0;
    	View view = getListView().getChildAt(0);
    	if (view != null) {
    		top = view.getTop();
    	}
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putInt(PREF_LIST_INDEX, index);
	    		editor.putInt(PREF_LIST_TOP, top);
	    		if (playlist != null) {
	    			editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
	    			editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
	    		}
	    		editor.commit();
	    	}
	    }
    }

	@Override
	protected void onUserLeaveHint() {
	}
	
    /**
     * Creates the adapter on first use, otherwise points it at the current playlist, then restores
     * the saved scroll position. With needsRefresh set and a service bound, track 0 starts when
     * the service is stopped, or paused on a different playlist, and the flag is cleared.
     */
    private void updateListAdapter(ListView list) {
	    if (list != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32244));
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	            	adapter.setPlaylist(playlist);
	            }
	        }
	        
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null) {
	        	int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
	        	int listTop = prefs.getInt(PREF_LIST_TOP, 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
	        }

	        if (needsRefresh && playlist != null && audioService != null) {
	        	boolean playlistIsPlaylist = playlist.isSameAs(audioService.getPlaylist());
	        	if (audioService.isStopped() || (audioService.isPaused() && !playlistIsPlaylist)) {
	        		playTrack(0);
	        	}
	        	needsRefresh = false;
	        }
	    }
    }
    
    boolean needsRefresh;
    
	private ServiceConnection playlistServiceConnection = new RadioPlaylistServiceConnection(this);

	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	boolean unusedFlag;
	boolean playerViewInited = false;
	Cancellable listRefresher;
	private Cancellable trackInfoTask;
	
    /**
     * Refuses, each time with a toast, when external storage is not mounted, for live streams, and
     * for ringtones on a device without a phone radio; otherwise SetRingtoneService receives the
     * item, the playlist folder and the sound type, and its result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsSound(int position, int setAsType) {
    	String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
	        if (playlist != null) {
	        	AudioItem audioItem = null;
	        	if (playlist.isValidIndex(position)) {
	        		audioItem = playlist.getItem(position);
	        	}
	        	if (audioItem != null) {
	            	if (audioItem.getSource().isLiveStream()) {
	            		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(setAsType)), Toast.LENGTH_LONG).show();
	            	} else {
	            		if (!hasPhoneService() && (setAsType == RingtoneManager.TYPE_RINGTONE)) {
	            	        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	            		} else {
		            		Intent intent = new Intent(this, SetRingtoneService.class);
		            		intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", audioItem);
		            		intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		            		intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", setAsType);
		        			startService(intent);
	            		}
	            	}
	        	} else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	        } else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(setAsType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws
	 * IllegalArgumentException, and setAsSound only passes these three.
	 */
	private String getSoundTypeLabel(int setAsType) {
		switch (setAsType) {
			case RingtoneManager.TYPE_RINGTONE: {
				return getString(R.string.ringtone);
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_ALARM: {
				return getString(R.string.alarm_sound);
			}
		}
		throw new IllegalArgumentException("Invalid type: " + setAsType);
	}

	/**
	 * Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE means the device has
	 * no phone radio.
	 */
	private boolean hasPhoneService() {
    	boolean hasPhoneService = true;
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		hasPhoneService = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	return hasPhoneService;
	}

	/**
	 * The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the latter
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxCacheAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.action.LOAD", null, this, Radio32244_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32244_playlist.json");
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);
		startService(intent);
	}

	/**
	 * position is a playlist index; it becomes the current index before the matching adapter row
	 * is read. The service gets this playlist, type 3 and no auto resume, then the play intent
	 * with the index. Without a connection the same intent is used to bind; with one, the controls
	 * refresh at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
    	AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
    	if (audioItem != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.setPlayerType(3);
    		audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", position);
            startService(intent);
    		// Nulling the cached title view makes updateNowPlaying take the title from the
    		// service.
    		trackTitleView = null;
            if (!serviceConnected) {
    		    this.serviceStarted = true;
            	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32244.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio32244_PlaylistManager.class);
		// An expander built without resources; the resource ids travel in the intent and the
		// instance through the shared slot.
		Playlist newInstance = new PlaylistExpander(this)
			.setName("Radio32244/radio_playlist_269106_130378_32244")
			.setExpansionMode(ExpansionMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
    	if (newInstance != null) {
    		Radio32244_PlaylistManager.setSharedPlaylist(newInstance);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio32244_track_files);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio32244_track_titles);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio32244_track_descriptions);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio32244_track_types);
    		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32244_playlist.json");
    		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		// The spinner stays until the receiver's PLAYLIST_EXPANDED or ERROR_EXPANDING branch
    		// calls hideProgress.
    		showProgress();
    	} else {
     		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());
    	}
    }

	private boolean playlistExpandable;
	
	/**
	 * A null uri counts as not different; any non-null uri differs while lastBadHtml is null.
	 */
	private boolean isDifferentFromLastHtml(String newHtml) {
		if (newHtml != null) {
			return !newHtml.equals(lastBadHtml);
		} else {
			return false;
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playback started and the service
	 * plays this playlist, play in every other case.
	 */
	private void updatePlayPauseButtons(boolean playbackStarted) {
        boolean isServicePlaying = false;
        if (playbackStarted && isServicePlayingPlaylist()) {
        	isServicePlaying = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isServicePlaying) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isServicePlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	/**
	 * Track info shown by the dialog; fillTrackInfo writes these, and all of them are saved across
	 * rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    boolean showingTrackInfo;
	private View trackInfoView;

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
		    	// Play sends the playlist's current index, or 0 without a playlist, together with
		    	// player type 3.
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.setPlayerType(3);
		            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            int currentTrack = 0;
		            if (playlist != null) {
		            	currentTrack = playlist.getCurrentIndex();
		    		}
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", currentTrack);
		            intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
		            startService(intent);
		        }
			} else if (id == R.id.pause) {
		        if (audioService != null) {
		            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		            startService(intent);
		        }
			} else if (id == R.id.stop) {
		        if (audioService != null) {
		            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(intent);
		        }
			} else if (id == R.id.prev) {
                // Prev and next go to the service when it plays this playlist; otherwise only the
                // screen's playlist cursor moves and the rows redraw.
                if (isServicePlayingPlaylist()) {
                	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                	startService(intent);
                } else if (playlist != null) {
                	playlist.previous();
                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
                } else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            } else if (id == R.id.next) {
            	if (isServicePlayingPlaylist()) {
            		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            		startService(intent);
            	} else if (playlist != null) {
            		playlist.next(NextMode.MANUAL);
            		BaseAdapter adapter = (BaseAdapter) getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
                } else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            } else if (id == R.id.indicator_shuffle_box) {
            	// Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            	if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
            		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	} else {
            		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
            } else if (id == R.id.indicator_repeat_box) {
            	RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
            	// cycle starts from OFF.
            	switch (repeatMode) {
	            	case OFF: {
	            		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	            		break;
	            	}
	            	case ONE_TRACK: {
	            		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	            		break;
	            	}
	            	case ALL_TRACKS: {
	            		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	            		break;
	            	}
	            	default:
	            		break;
            	}
			}
		}
	}

	/**
	 * Drives the blinking of the paused time through RadioBlinkCallback; timeUpdater is posted by
	 * updateNowPlaying one second ahead.
	 */
	ProgressHelper animationController = new ProgressHelper(new RadioBlinkCallback(this));
	Runnable timeUpdater = new TimeUpdateRunnable(this);
	AudioItem pendingItem;
	Cancellable pendingTask;
	
	/**
	 * Clears the pending lookup and posts the display to the handler, so a result from a task
	 * callback is shown on the UI thread.
	 */
	private void showTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoRunnable(this, audioItem, streamMetadata));
        }
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
        // When returning to an expandable playlist, the stored manager status decides: EXPANDED
        // starts a new expansion, SAVED reloads with a one-day maximum age, and any other status
        // does nothing.
        if (playlistExpandable) {
    		ActivityHooks.onRestart();
        	PlaylistStatus status = Radio32244_PlaylistManager.readStoredStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(24 * 3600 * 1000);
        	}
        }
    }
    
}
