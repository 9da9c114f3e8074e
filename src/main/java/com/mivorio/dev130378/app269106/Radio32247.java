package com.mivorio.dev130378.app269106;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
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

/**
 * Lists a radio playlist and drives the audio service: it binds in onStart and unbinds in onStop,
 * registers its receivers only while started, and maps list rows to playlist indexes through
 * listOffset.
 */
public class Radio32247 extends SherlockListActivity implements View.OnClickListener {
   
	private static boolean debugFlag = true;
	
    private static IconResolver styleHelper = new IconResolver();
	int themeResId = -1;
	/** The type of player to use. */
	private PlayerType playerType = PlayerType.STREAM;
	/** A Toast to use for showing messages without delay. */
	private Toast toast = null;
	/** The playlist of audio tracks. */
	Playlist playlist;
    CacheStore pendingLoader;
	/** Receives broadcasts from AudioService. */
	private Radio32247$AudioServiceReceiver audioReceiver;
	/** The audio service that does the actual audio play back. */
	AudioService audioService;
	/** Handles audio service connection and disconnection events. */
	private ServiceConnection audioConnection = new AudioConnection(this);
	/** Indicates if the audio service connection event has arrived. */
	boolean serviceConnected = false;
	/** Indicates the audio service is being bound to the activity. */
	private boolean serviceBinding = false;
	/** Stores the view for the track info dialog. */
	private View trackInfoView;
	/** Indicates if a track can be set as a ringtone. */
	private boolean ringtoneEnabled = false;
	/** Indicates if a track can be set as a notification sound. */
	private boolean notificationEnabled = false;
	/** Indicates if a track can be set as an alarm sound. */
	private boolean alarmEnabled = false;
	/** Indicates if a track can be shared with other applications. */
	private boolean shareEnabled = true;
	/** Indicates if the share action is shown in the options menu. */
	private boolean shareVisible = false;
    boolean dirtyFlag = false;
	/** Used to make any UI updates that don't happen automatically. */
	private final Handler uiHandler = new Handler();
	/** Shows and hides the progress overlay. */
	ProgressHelper progressOverlay = new ProgressHelper(new OverlayCallback(this));
	/** Displays the current play time. */
	TextView currentTimeView;
	/** Used to track play progress. */
	SeekBar seekBar;
	/** Updates the play progress. */
	Runnable timeUpdater = new Radio32247TimeUpdater(this);
    /** Indicates the activity is being recreated for a configuration change. */
    private boolean retainingInstance;
	/** Indicates refresh progress should be shown once the refresh action is ready. */
	private boolean progressPending;
	/** The item in the options menu that gets switched out for progress. */
	private MenuItem refreshItem;
	/** Indicates the refresh action is shown in the options menu. */
	private boolean needRefreshAction;
    /** The list position and offset. */
    private Parcelable listState;
    /** Offset added to list positions to get playlist indexes. */
    private int listOffset;
	/** Indicates if the playlist can be expanded. */
	private boolean playlistExpandable;
	/** Indicates the list needs syncing with the audio service when restored. */
	boolean needsSync;
	private Cancellable streamTask;
	/** Indicates the track info dialog is being shown. */
	boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /** The Shoutcast info of the track info. */
    String trackInfoShoutcast;
    /** The description retrieved. */
    String trackInfoDescription;
    /** The description scroll position to use on restoring instance. */
    int trackInfoScrollY;
	/** Receives playlist manager broadcasts. */
	private Radio32247$PlaylistManagerReceiver playlistReceiver;
    boolean audioBound;
	/** Plays stream. */
	private ImageButton playButton;
	/** Pauses stream. */
	private ImageButton pauseButton;
	/** Stops stream. */
	private ImageButton stopButton;
	/** Displays the currently playing song/stream. */
	private TextView trackTitleView;
	/** The background image of the list. */
	private ImageView backgroundImage;
	/** The text shown in the track title view. */
	String statusText;
	/** The cache service that downloads tracks. */
	AudioCacheService cacheService;
    /** Handles set ringtone broadcast events. */
    private Radio32247$SetRingtoneReceiver ringtoneReceiver;
    /** The html of the last bad track info. */
    volatile String lastInfoHtml;
    /** Used to update track info display. */
    Cancellable infoLoadTask;
    /** The current rotation of the device display. */
    private int displayRotation = -1;
    /** The item currently getting track info. */
    AudioItem pendingInfoItem;

    /**
	 * Called when the activity is first created.
	 * 
	 * @param state Contains data most recently supplied by onSaveInstanceState().
	 * Otherwise it is null.
	 */
    @Override
	public void onCreate(Bundle state) {
        // Set once a track info request was pending when the state was saved, so the saved
        // playlist is then loaded with no age limit and the info can be fetched again.
        boolean restoreInfo = false;
		super.onCreate(state);
		setContentView(R.layout.audio_list);
    	// inflate the radio controls
		final ViewStub commonControls = (ViewStub)findViewById(R.id.music_controls);
		if (commonControls != null) {
			commonControls.setLayoutResource(R.layout.radio_controls);
			// An id of -1 keeps the inflated layout's own id, so findViewById on the control ids
			// still works after inflating.
			commonControls.setInflatedId(-1);
			final View view = commonControls.inflate();
			if (view == null) {
				commonControls.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A bad color string throws IllegalArgumentException, which leaves the
						// layout's default color in place.
						textView.setTextColor(ColorUtil.parseHexColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}
		// The null checks let this block run again without looking up the buttons a second time.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// onClick also handles prev, next and the shuffle and repeat indicators
		for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			final View control = findViewById(id);
			if (control != null) {
				control.setOnClickListener(this);
			}
		}
		if (themeResId == -1) {
			themeResId = ActivityHelper.getThemeStyle(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false,  Radio32247.styleHelper.resolve(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeResId);
		}
		final ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio32247_background_image);
		}
		final View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			// The alpha byte 0x7F gives a half transparent gray over the background image.
			frost.setBackgroundColor(0x7F333333);
		}
        // The values read here are the ones onSaveInstanceState writes, under the same keys.
        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastInfoHtml = state.getString("LastBad7Html");
            pendingInfoItem = state.getParcelable("GettingTrackInfo");
            if (!restoreInfo && pendingInfoItem != null) {
                restoreInfo = true;
            }
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY",0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = state.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }
        // setup the playlist and audio sources
		needsSync = false;
        // When the playlist manager is already busy, nothing is started here; its broadcast hands
        // the playlist over through PlaylistManagerReceiver.
        if (!Radio32247_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio32247_track_types, R.array.Radio32247_track_files);
    		if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. A max age of 0 is passed while track info is showing or
                // pending so the saved playlist is reloaded.
                loadPlaylist(showingTrackInfo || restoreInfo ? 0 : 86400000L);
    		} else {
    			playlist = new PlaylistExpander(this).
                                                setName("Radio32247/radio_playlist_269106_130378_32247").
    								            setResources(this, R.array.Radio32247_track_files, R.array.Radio32247_track_titles, R.array.Radio32247_track_descriptions, R.array.Radio32247_track_types).
    											setExpansionMode(ExpansionMode.AUTOMATIC).
    											setPlayOrder(getShuffleMode()).
    											setRepeatMode(RepeatMode.OFF).
                                                setOwner(getClass().getName()).
    											build();
    			// A non-expandable playlist is built from resources right away, so it can be shown
    			// without waiting for a broadcast.
    			restoreList(list);
    		}
        } else {
            // After a recreation these flags come from the saved state, so they are recomputed
            // only on a fresh start.
            if (state == null) {
                // the playlist manager is already running
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio32247_track_types, R.array.Radio32247_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio32247_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // enable media volume buttons to change media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	LinearLayout root = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, root);
		ActivityTheme.apply(this);
		// The rotation is read once here, and stays -1 if there is no display.
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
            displayRotation = d.getRotation();
		}
	}

	/**
	 * Called when the user decides to leave the activity. This is just before
	 * onPause() is called.
	 */
	@Override
	protected void onUserLeaveHint() {
		// nothing to do when the user leaves
	}
	
	/**
	 * Called when the user is pressing the Back key.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

    /**
	 * Called when an activity you launched exits.
	 * 
	 * @param requestCode The integer request code originally supplied to startActivityForResult().
	 * @param resultCode The integer result code returned by the child activity through its setResult().
	 * @param data An Intent, which can return result data to the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called before the activity is destroyed. Releases the track info task and
	 * the references held by the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
        // Cancelling the task stops a late result from reaching an activity that has been
        // destroyed.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        // break the reference to support cleanup
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
	    }
	}

	/**
	 * Called when an item in the list is clicked.
	 * 
	 * @param list The list that was clicked.
	 * @param view The view that was clicked.
	 * @param position The index of the selected item.
	 * @param id The ID of the view clicked.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Rows plus listOffset give playlist indexes. A negative result is a header row and plays
		// nothing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	/**
	 * Called when the user long-presses on a view.
	 * 
	 * @param menu The context menu to show.
	 * @param view The view the user long-pressed on.
	 * @param menuInfo Information about the view the menu is showing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu item id keeps the raw list position; onContextItemSelected adds listOffset when
        // the item is picked.
        int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
	            AudioItem item = playlist.getItem(position);
	            if (item != null) {
	                menu.setHeaderTitle(item.getTitle());
	   		        // The group id selects the action, and Menu.FIRST+5 opens the track info.
	   		        menu.add(Menu.FIRST+5, info.position, 0, R.string.audio_context_menu_track_info);
	            } else {
	            	menu.setHeaderTitle(R.string.audio_context_menu_title);
	            }
	            // isNoPhone returns true when the device has a phone, so the ringtone entry
	            // appears only on phones.
	            if (ringtoneEnabled && isNoPhone()) {
	    	        menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
	            }
	            if (notificationEnabled) {
	    	        menu.add(Menu.FIRST+1, info.position, 0, R.string.audio_context_menu_notification_sound);
	            }
	            if (alarmEnabled) {
	    	        menu.add(Menu.FIRST+2, info.position, 0, R.string.audio_context_menu_alarm_sound);
	            }
	            if (shareEnabled) {
	    	        menu.add(Menu.FIRST+3, info.position, 0, R.string.audio_context_menu_share);
	            }
			}
		}
	}

	/** Shows the about dialog. */
	private static final int ABOUT_DIALOG = 0;
    /** Shows the track information dialog. */
    static final int INFO_DIALOG = 2;
    /** Shows the waiting for track information dialog. */
    static final int WAIT_DIALOG = 3;

    /**
	 * Returns a dialog box.
	 * 
	 * @param id The ID of the dialog box to return.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case INFO_DIALOG:
            final LayoutInflater layoutInflater = LayoutInflater.from(this);
            trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
                                                   setView(trackInfoView).
                                                   setPositiveButton(android.R.string.ok,  
                                                   new InfoOkListener(this)).
                                                   setOnCancelListener(new InfoCancelListener(this)).
                                                   create();
        	break;
        case WAIT_DIALOG:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio32247InfoTaskCancelListener(this));
            break;
        default:
			dialog = super.onCreateDialog(id);
			break;		
		}
		return dialog;
	}
	
	/**
	 * Called when the dialog is displayed. Fills in the track info or starts
	 * loading it.
	 * 
	 * @param id The ID of the dialog box to show.
	 * @param dialog An instance of the requested dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// INFO_DIALOG shows fields that are already loaded, while WAIT_DIALOG starts loading them;
		// its listeners fill the fields and then show INFO_DIALOG.
		super.onPrepareDialog(id, dialog);
        if (id == INFO_DIALOG) {
            // trackInfoView exists only once onCreateDialog has built INFO_DIALOG.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty field hides its heading, line and text. Only the title is
                    // always shown, with a placeholder when it is empty.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        String noTitle = getString(R.string.track_has_no_title);
                        titleText.setText(noTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting the scroll defers it until after layout, when the new text
                            // size is known.
                            scrollView.post(new Radio32247ScrollToPositionRunnable(this, scrollView));
                        }                        
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == WAIT_DIALOG) {
        	final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // only load the html when it differs from the last bad html
		        	if (isNewInfo(item.getUri())) {
                        pendingInfoItem = item;
                        final HtmlLoadListener infoListener = new HtmlLoadListener(this, item);
                        final StreamStatusTask htmlTask = new StreamStatusTask(infoListener);
			            infoLoadTask = htmlTask;
				    	htmlTask.execute(new String[]{item.getUri()});
		        	} else {
		        		loadTrackInfo(item, StreamMetadata.empty());
		        	}
                } else {
                    pendingInfoItem = item;
                    InfoLoadListener listener = new InfoLoadListener(this, item);
                    if (item.isAsset()) {
                        final MetadataTask assetTask = new MetadataTask(listener);
                        infoLoadTask = assetTask;
                        try {
                            final String fileName = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset with no folder is opened by its bare file name.
                            final String fullName = folder == null || "".equals(folder) ? fileName : folder + "/" + fileName;
                            final AssetFileDescriptor fd = getAssets().openFd(fullName);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new InfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        final StreamLoadTask streamLoadTask = new StreamLoadTask(listener);
                        infoLoadTask = streamLoadTask;
                        streamLoadTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new NoItemRunnable(this));
            }
        }	
	}
	
	/**
	 * Invoked when the user selects an item from the context menu.
	 * 
	 * @param item The item selected by the user.
	 * @return True if the event was successfully handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        // Items that were not added with a list position fall through to the superclass.
        if (index == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }
        index += listOffset;
        final int group = item.getGroupId();
        switch (group) {
        case Menu.FIRST:
        	// The enabled flags are checked again because the menu could have been built before a
        	// flag changed.
        	if (ringtoneEnabled) {
                setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        	}
        	break;
        case Menu.FIRST+1:
        	if (notificationEnabled) {
                setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        	}
        	break;
        case Menu.FIRST+2:
        	if (alarmEnabled) {
                setAsSound(index, RingtoneManager.TYPE_ALARM);
        	}
            break;
        case Menu.FIRST+3:
        	if (shareEnabled) {
	            Intent intent = null;
	            if (playlist != null) {
	            	final AudioItem fileInfo = playlist.getItem(index);
	            	if (fileInfo != null) {
		            	String status = buildNowPlayingText(fileInfo);
		            	// buildNowPlayingText always wraps its text in the listening_to string, so
		            	// this check could only pass if that string formatted to empty.
		            	if (status.length() == 0) {
		            	    status = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeResId));
		            	}
	            	    intent = new Intent(Intent.ACTION_SEND);
	            	    intent.setType("text/plain");
	            	    intent.putExtra(Intent.EXTRA_TEXT, status);
	            	} else {
	            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            	}
	            } else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	            if (intent != null) {
	            	startActivity(intent);
	            }
        	}
        	break;
        case Menu.FIRST+5:
            if (playlist != null) {
                AudioItem fileInfo = playlist.getItem(index);
                if (fileInfo != null) {
                    pendingInfoItem = fileInfo;
                    this.showDialog(Radio32247.WAIT_DIALOG);
                }
            }
            break;
        // Groups Menu.FIRST+10 to +18 are never added by onCreateContextMenu here, so they handle
        // items that come from other menus.
        case Menu.FIRST+10:
            if (playlist != null) {
                AudioItem fileInfo = playlist.getItem(index);
                if (fileInfo != null) {
                    if (fileInfo.isCacheable()) {
                        if (!fileInfo.getSource().isLiveStream()) {
                 		    // Without a bound cache service, the download is started by intent.
                 		    // Live streams are never downloaded.
                 		    if (this.cacheService != null) {
                 		        cacheService.download(fileInfo.getUri(), false, true);
                            } else {
                                final Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fileInfo.getUri());
                                i.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }			        	
                    }
                }
            }
            break;
        case Menu.FIRST+11:
            if (playlist != null) {
                AudioItem fileInfo = playlist.getItem(index);
                if (fileInfo != null) {
                    if (fileInfo.isCacheable()) {
                        if (!fileInfo.getSource().isLiveStream()) {
    					    if (this.cacheService != null) {
    					        cacheService.download(fileInfo.getUri(), false, false);
                            } else {
                                final Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fileInfo.getUri());
                                i.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }			        	
                    }
    			}
            }
            break;
        case Menu.FIRST+12:
            if (playlist != null && cacheService != null) {
                AudioItem fileInfo = playlist.getItem(index);
                if (fileInfo != null) {
                    cacheService.cancelDownload(fileInfo.getUri());
                }
            }
            break;
        case Menu.FIRST+13:
            playTrack(index);
            break;
        case Menu.FIRST+14:
            playTrack(index);
            break;
        case Menu.FIRST+15:
            if (audioService != null) {
                boolean load = false;
                // Pause and stop act only when the service plays this playlist and the selected
                // track is the current one.
                if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        load = true;
                    }
                }
                if (load) {
                    // Player type 3 is the value this activity always gives the audio service.
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;
        case Menu.FIRST+16:
            if (audioService != null) {
                boolean load = false;
                if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        load = true;
                    }
                }
                if (load) {
                    audioService.setPlayerType(3);
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            break;
        case Menu.FIRST+17:
            if (audioService != null && playlist != null) {
                boolean refresh = false;
                if (playlist.isSameAs(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        refresh = true;
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (this.cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                        }
                    }
                }
                // When the track is not the one playing, only its cached progress is reset to 0.
                if (!refresh && cacheService != null) {
                    // the track is not the one being played, so only reset its progress
                    refresh = true;
                    cacheService.setProgress(
                            playlist.getItemUri(index), 0);
                }
                if (refresh) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        }
                }
            }
            break;
        case Menu.FIRST+18:
            if (playlist != null) {
                AudioItem fileInfo = playlist.getItem(index);
                if (fileInfo != null) {
        			if (cacheService != null) {
        				cacheService.deleteItem(fileInfo.getUri());
        			} else {
                        Intent i = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        i.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", fileInfo.getUri());
                        startService(i);
        			}
                }
            }
            break;
        default: return super.onContextItemSelected(item);
        }
        return true;
   	}

    /**
	 * Hook method called when the user selects an item in the Menu.
	 * 
	 * @param item The menu item the user selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
       	case R.id.stop:
        	if (audioService != null) {
	            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	}
            handled = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
        	break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
   		case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
			if (isPlayingThisPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
   		}
        // Returns false only when none of this switch, ActivityHelper or the superclass handled
        // the item. The shuffle cases leave handled false, so they also reach the later handlers.
        if (!handled && !ActivityHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            return false;
        }
		return true;
	}

	/**
	 * Sets up the options menu.
	 * 
	 * @param menu The menu on which to add items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
	        MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
		        ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                if (sap != null) {
                	// The share history is kept in this file by the action provider.
                	sap.setShareHistoryFileName("share_history.xml");
		            Intent shareIntent = createShareIntent();
		            sap.setShareIntent(shareIntent);
                }
            }
		} else {
	        menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
	        // Progress requested before the menu existed is shown now that refreshItem is set.
	        if (progressPending) {
	        	showRefreshProgress();
	        }
		} else {
			refreshItem = null;
	        menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Invoked immediately prior to the menu being shown.
	 * 
	 * @param menu The menu that will be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after the activity has been stopped, prior to it being started again.
	 * Reloads or expands an expandable playlist.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reaching SAVED means the playlist manager saved its list after this activity stopped, so
		// it is reloaded here with the 24 hour limit. EXPANDED means it is expanded again.
		if (playlistExpandable) {
            ActivityHooks.onRestart();
        	PlaylistStatus status = Radio32247_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(86400000L);
        	}
		}
	}

	/**
	 * Restores the list state saved in onSaveInstanceState().
	 * 
	 * @param state The Activity's state to restore.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
	}

	/**
	 * Called when the activity comes to the foreground. Restores the list state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The list position is restored once, then cleared so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Called when the activity is recreated for a configuration change.
	 * 
	 * @return The data you would like to retain during a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
        // This flag is set here and cleared in onPause.
        retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list and track info state.
	 * 
	 * @param state Bundle in which to place your saved activity state.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
        // The list state is also kept in the field, so onResume can restore it without a
        // recreation.
        listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
        if (pendingInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
	    state.putString("LastBad7Html", lastInfoHtml);
	    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
	}

	/**
	 * Called when the activity becomes visible. Binds to the audio service and
	 * registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeResId);
		// The bind runs only once per start. serviceBinding blocks a second bind before
		// AudioConnection reports back.
		playerType = PodcastPreferences.getPlayerType(this);
		// bind to the audio service
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// start listening to audio service broadcasts
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio32247$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
        if (ringtoneReceiver == null) {
            // start watching for set ringtone broadcasted events
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio32247$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
		// start listening to playlist manager broadcasts
		if (playlistReceiver == null) {
        	final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio32247$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, intentFilter);
			}
		}
        updateNowPlaying();
	}

	/**
	 * Called when the activity is no longer visible. Saves the playlist, unbinds
	 * from the audio service and unregisters the broadcast receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saving is skipped while the manager is already saving or expanding, so two writes to the
		// same file do not overlap.
		if (playlistExpandable) {
            if (!Radio32247_PlaylistManager.isSavingOrExpanding(this)) {
            	savePlaylist();
            }
		}
		if (streamTask != null) {
			streamTask.cancel(true);
            streamTask = null;
		}
		// unbind from the audio service
		if (serviceConnected) {
			unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
		if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
		}
		// The views are looked up again lazily on the next start.
		trackTitleView = null;
		seekBar = null;
	    hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	/**
	 * Called when the activity is paused. Saves the list position.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Builds the "listening to" text for a track.
	 * 
	 * @param item The track to describe.
	 */
    private String buildNowPlayingText(AudioItem item) {
    	String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = title;
				String album = item.getArtist();
				String originalArtist = item.getAlbum();
				String cleanArtist = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasOriginalArtist = originalArtist != null && originalArtist.length() > 0;
				boolean hasCleanArtist = cleanArtist != null && cleanArtist.length() > 0;
				// Fields are joined in artist, album, year order, for example
				// "Song (Artist, Album, 1999)". A track with no title falls back to its uri.
				if (hasAlbum || hasOriginalArtist || hasCleanArtist) {
					// add the other details in parentheses after the title
					text = title + " (";
					if (hasAlbum) {
						text += album;
						if (hasOriginalArtist) {
							text += ", " + originalArtist;
							if (hasCleanArtist) {
								text += ", " + cleanArtist;
							}
						} else if (hasCleanArtist) {
							text += ", " + cleanArtist;
						}
					} else if (hasOriginalArtist) {
						text += originalArtist;
						if (hasCleanArtist) {
							text += ", " + cleanArtist;
						}
					} else if (hasCleanArtist) {
						text += cleanArtist;
					}
					text += ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}				
			} else {  // no track title, use the uri instead
				title = item.getUri();
				if (title != null && title.length() > 0) {
					text = item.getUri();
				}
			}
		}
		// The result always goes through listening_to, even when the text is empty.
		text = getString(R.string.listening_to, text);
		return text;
    }
    
	/**
	 * Invoked when the user selects a track with the long press context menu.
	 * 
	 * @param index The index to the track selected.
	 * @param type The type of sound to set the track as.
	 */
    private void setAsSound(int index, int type) {
        // Setting a sound needs external storage to be mounted. Live streams are refused, and
        // ringtones are refused on devices without a phone.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        String name = getSoundLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
                    } else if (!isNoPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String name = getSoundLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 	Asks the playlist manager to load the saved playlist.
     *  
     *  @param maxAge The maximum age in milliseconds of the saved playlist.
     */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.LOAD", null, this, Radio32247_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32247_playlist.json");
		// The playlist manager uses this to reject a saved playlist older than maxAge
		// milliseconds.
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Shows the playlist in the list and restores the saved list position.
	 * 
	 * @param list The list to show the playlist in.
	 */
	void restoreList(ListView list) {
		if (list != null) {
            // wire the list to display the playlist
			if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32247));
            } else {
            	final PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
            	if (audioAdapter != null) {
				    audioAdapter.setPlaylist(playlist);
            	}
            }
            // restore list position
            final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
	            final int index = prefs.getInt("listIndex", 0);
	            final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
			// needsSync is a one-shot flag. If the service is idle, or prepared with another
			// playlist, track 0 starts.
			if (needsSync && playlist != null && audioService != null) {
    			boolean synced = playlist.isSameAs(audioService.getPlaylist());
    			if (audioService.isStopped() || (audioService.isPaused() && !synced)) {
                    playTrack(0);
    			}
	            needsSync = false;
			}
		}	
	}
	
	/**
	 * Clears the pending track info request and posts the info for display.
	 * 
	 * @param item The track the info is for.
	 * @param metadata The stream metadata of the track.
	 */
	void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Clearing the task and item first lets WAIT_DIALOG's cancel listener tell that the load
        // has finished.
        infoLoadTask = null;
        pendingInfoItem = null;
        if (uiHandler != null) {
        	uiHandler.post(new ItemInfoRunnable(this, item, metadata));
        }
	}

	/**
	 * Fills the track info fields from a track and its stream metadata.
	 * 
	 * @param item The track the info is for.
	 * @param metadata The stream metadata of the track.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The metadata is compared by reference with the shared empty instance, which marks a
        // stream that has no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A song title from the stream goes two lines under the station title.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if the cache service holds a file for the uri.
	 * 
	 * @param uri The uri of the track.
	 */
	boolean isCached(String uri) {
        // Returns false with no service or an empty uri; otherwise it checks that the cache file
        // exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a new playlist to the audio service, keeping the current track
	 * if the service plays the same playlist.
	 * 
	 * @param newList The new playlist.
	 */
	void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            final Playlist currentQueue = audioService.getPlaylist();
            if (currentQueue != null) {
                // The shown code does not check that syncServicePlaylist runs on the UI thread.
                Playlist.prepareComparison();
                // When the service holds this very playlist object, its index is already right.
                // Otherwise the service's current track is found in the new list, by item and then
                // by uri.
                if (!currentQueue.matches(playlist)) {
                    if (!currentQueue.isSameAs(newList)) {
                        // A different playlist on the service is left unchanged.
                        return;
                    }
                    int index = currentQueue.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(currentQueue.getItem(index), audioService.getCurrentItem())) {
                        // find the track the service is playing in the new playlist
                        AudioItem fileInfo = audioService.getCurrentItem();
                        if (fileInfo != null) {
                            index = newList.indexOf(fileInfo);
                            if (index == -1) {
                                index = newList.indexOfUri(fileInfo.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                // The new list takes on the service's playback state so the row indicators stay
                // correct.
                newList.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.setPlayerType(3);
        }
	}
	
	/**
	 * Changes the track order mode.
	 * 
	 * @param order  Specifies how the playlist is to be played.
	 * @param message An optional message to show the user.
	 */
    private void setShuffleMode(PlayOrder order, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
        	servicePlaylist.setPlayOrder(order);
        }
		// The mode is kept in preferences shared by audio activities, keyed by the enum name.
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
        	    editor.putString("PLAYLIST_MODE", order.name());
        	    editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	/**
	 * Changes the repeat mode.
	 * 
	 * @param mode  Specifies repeat mode.
	 * @param message An optional message to show the user.
	 */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
        	    editor.putString("REPEAT_MODE", mode.name());
            	editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	/**
	 * Switches between showing the play or pause button.
	 * 
	 * @param showPlaying True to show the pause button. False to show the play button.
	 */
    void updatePlayButtons(boolean showPlaying) {
        // only show the pause button if we are playing this playlist
        boolean playing = false;
        if (showPlaying) {
            // Pause is shown only while the service plays this playlist. Otherwise play is shown.
            playing = this.isPlayingThisPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
	/**
	 * Returns True if the String differs from the last bad info html.
	 * 
	 * @param html The String to test.
	 */
    boolean isNewInfo(String html) {
        // A null uri counts as already seen, so no load is started for it.
        if (html == null || html.equals(lastInfoHtml)) {
            return false;
        }
    	return true;
    }
    
	/**
	 * Uses the audio service to play a track.
	 * 
	 * @param index The index of the track to play.
	 */
	void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // use the audio service to load and start playing the track
        final AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.setPlayerType(3);
   			audioService.setAutoResume(false);
		    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", index);
	        startService(intent);
	    	// bind to the audio service if it's not bound
	    	trackTitleView = null;
	    	if (!serviceConnected) {
	    		serviceBinding = true;
        	    // The same play intent is used to bind, so the service picks up the track index
        	    // when it is created.
        	    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    	} else {
	    	    updateNowPlaying();
	    	}
        }       
    }

	/**
	 * Shows a message in the shared toast.
	 * 
	 * @param message The message to display.
	 */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // One Toast is reused so a new message replaces the old one at once instead of
                // queueing.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

	/**
	 * Returns a user friendly string identifying the type of sound.
	 * 
	 * @param type The type of sound to set the track as.
	 */
    private String getSoundLabel(int type) {
        String label;
        if (type == RingtoneManager.TYPE_RINGTONE) {
            label = this.getString(R.string.ringtone);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            label = this.getString(R.string.notification_sound);
        } else if (type == RingtoneManager.TYPE_ALARM) {
            label = this.getString(R.string.alarm_sound);
        } else {
            // Only the three RingtoneManager types are valid, and any other value throws.
            throw new IllegalArgumentException("Invalid type: "+type);
        }
        return label;
    }

	/**
	 * Displays the current time.
	 * 
	 * @param text The text to display.
	 */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
	 * Changes the current track title text.
	 * 
	 * @param status The text to display.
	 */
    final void setTrackTitle(String status) {
        // statusText is kept even when the view is missing, so it survives in the saved state.
        statusText = status;
    	if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
            trackTitleView.setText(status);
    	}
    }
    
    /**
     * 	Asks the playlist manager to expand the playlist from the resources.
     */
	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio32247_PlaylistManager.class);
        Playlist newList = new PlaylistExpander(this).
        		setName("Radio32247/radio_playlist_269106_130378_32247").
    		    setExpansionMode(ExpansionMode.AUTOMATIC).
    		    setPlayOrder(getShuffleMode()).
				setRepeatMode(RepeatMode.OFF).
                setOwner(this.getClass().getName()).
    			build();
        if (newList != null) {
            // The manager reads the expanded list from this static slot, and its broadcast hands
            // it back the same way.
            Radio32247_PlaylistManager.setCurrentPlaylist(newList);
        	intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio32247_track_files);
        	intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio32247_track_titles);
        	intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio32247_track_descriptions);
        	intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio32247_track_types);
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32247_playlist.json");
            // Saving after expanding writes the file that later loadPlaylist calls read.
            intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreList(getListView());
        }
	}
	
    final PlayOrder getShuffleMode() {
        // This screen's playlist's order, else the service's, else SEQUENTIAL.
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
     * Saves the list position and the playlist state to the preferences.
     */
	private void saveListPosition() {
        // save the first visible row, so we can scroll to it when returning
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // The offset of the first child lets restoreList scroll back to the same pixel position,
        // not just the same row.
        int top = view == null ? 0 : view.getTop();
        final SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
	            editor.putInt("listIndex", index);
	            editor.putInt("listTop", top);
	            // while we're here, save the player state and current track
        	    if (playlist != null) {
            	    editor.putString("playerState", playlist.getPlayerState().name());
            	    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
			    editor.commit();
            }
        }
    }
    
    /**
     * Returns true if the current audio service playlist equals this playlist.
     */
	final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Checks the phone type of the device.
     * 
     * @return False if the device reports that it has no phone, true otherwise.
     */
    private boolean isNoPhone() {
		boolean allowed = false;
		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as having a phone.
		if (phone == null || phone.getPhoneType() != android.telephony.TelephonyManager.PHONE_TYPE_NONE) {
	        allowed = true;
		}
		return allowed;
    }
    
    /**
	 * Creates an intent to share the app, or the current song.
	 */
    private Intent createShareIntent() {
        String status = "";
    	if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				status = this.getString(R.string.listening_to, title);
			}
	        final AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.showsUri()) {
	        	if (status.length() > 0) {
	        		status += " ";
	        	}
                status += item.getUri();
            }
    	} else if (playlist != null && (playlist.getCurrentIndex() != -1)) {
        	final AudioItem fileInfo = playlist.getCurrentItem();
        	status = buildNowPlayingText(fileInfo);
        }
    	if (status.length() == 0) {
    	    status = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeResId));
    	}
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, status);
		return shareIntent;
    }

	/**
	 * Shows progress in place of the refresh action, or remembers to do so once
	 * the action is ready.
	 */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // progressPending holds the request until onCreateOptionsMenu sets refreshItem.
            progressPending = true;
        }
    }
    
    /**
	 * Removes the progress from the refresh action.
	 */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
	 * Displays the track title, the play time and the play buttons.
	 */
    final void updateNowPlaying() {
		String title;
        if (audioService != null && isPlayingThisPlaylist()) {
        	if (audioService.hasTrack()) {
	        	if (trackTitleView == null) {
	                setTrackTitle(audioService.getNowPlayingText());
	        	}
                // A position of -1 is shown as 0:00.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    title = TimeFormat.format(duration);
                } else {
                	title = "0:00";
                }
                setTimeText(title);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // While playing, timeUpdater is scheduled to run again in 1 second.
                        currentTimeView.postDelayed(timeUpdater, 1000);
                    }
                }
        	} else {
        		title = "0:00";
                setTimeText(title);
        	}
			updatePlayButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Saves the playlist to storage.
     */
    final void savePlaylist() {
    	final Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32247.PlaylistManager.action.SAVE", null, this, Radio32247_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32247_playlist.json");
        Radio32247_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent); 
    }

	/**
	 * Called when a View has been clicked.
	 * 
	 * @param view The view that was clicked.
	 */
    @Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play: 
	            if (audioService != null) {
	                audioService.setPlaylist(playlist);
	                audioService.setPlayerType(3);
	                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());  
        	        // With no playlist, index 0 is sent.
        	        intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);  
            	    intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
				break;
			case R.id.pause: 
	            if (audioService != null) {
	                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	            }
				break;
			case R.id.stop: 
	            if (audioService != null) {
	                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            }
				break;
			case R.id.prev: 
				// use the audio service to skip to the previous track if it has the current playlist in use
	            final boolean playing = isPlayingThisPlaylist();
	            if (playing) {
	                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
	            } else if (playlist != null) {
	                playlist.previous();
	                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null) {
		                adapter.notifyDataSetChanged();
	                }
	            } else {
	            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
				break;
			case R.id.next: 
				// use the audio service to skip to the next track if it has the current playlist in use
	            if (isPlayingThisPlaylist()) {
	                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	            } else if (playlist != null) {
	                playlist.next(NextMode.MANUAL);
	                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null) {
                        adapter.notifyDataSetChanged();
	                }
	            } else {
	            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
				break;
   			case R.id.indicator_shuffle_box:
	        	if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
				break;
   			case R.id.indicator_repeat_box:
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                case OFF:
            		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        			break;
                case ONE_TRACK:
            		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            		break;
                case ALL_TRACKS:
            		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            		break;
                default:
                    break;
                }
				break;
			}
		}
    }
}
