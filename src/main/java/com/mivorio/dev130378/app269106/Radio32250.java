/*
 * Activity that lists a radio playlist and controls playback through a bound AudioService.
 * onCreate builds the controls and then either asks the Radio32250_PlaylistManager service to load
 * or expand the playlist, or builds it straight from resource arrays. The manager answers by
 * broadcast to PlaylistManagerReceiver, which installs the list. onStart binds the service and
 * registers three receivers, and onStop undoes both. Most playback display depends on the shared
 * fields playlist and audioService through isServicePlayingPlaylist. Context-menu actions set
 * sounds, share, fetch track info with background tasks shown in two dialogs, or drive the cache
 * service.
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

public class Radio32250 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean debugFlag = true;
	/**
	 * onCreate asks it whether a button_grid drawable resolves, which picks the home button's
	 * look.
	 */
	private static IconResolver resourceLookup = new IconResolver();

	/**
	 * -1 until onCreate reads the theme style; also passed to getAppTitle for fallback share text.
	 */
	int themeId = -1;

	/**
	 * File that the manager loads from and saves to; sent with the LOAD, SAVE and EXPAND requests.
	 */
	private static final String PLAYLIST_FILENAME = "Radio32250_playlist.json";
	private static final String PLAYLIST_RUNTIME_DIR = "Radio32250";
	/**
	 * Joined with PLAYLIST_RUNTIME_DIR as "Radio32250/radio_playlist_269106_130378_32250" to name
	 * each built playlist.
	 */
	private static final String PLAYLIST_STATE_FILENAME = "radio_playlist_269106_130378_32250";
	/**
	 * Sent as the maximum age of the saved playlist; onCreate sends 0 instead while track info is
	 * showing or pending.
	 */
	private static final int PLAYLIST_STALENESS_MILLISECS = 24*60*60*1000;  // 24 hours

	/**
	 * Resource arrays of track files, titles, descriptions and types; isExpandable checks the
	 * types and files, and both build paths pass all four.
	 */
	private static final int PLAYLIST_FILES = R.array.Radio32250_track_files;
	private static final int PLAYLIST_TITLES = R.array.Radio32250_track_titles;
	private static final int PLAYLIST_DESCRIPTIONS = R.array.Radio32250_track_descriptions;
	private static final int PLAYLIST_TYPES = R.array.Radio32250_track_types;

	/**
	 * Dialog ids for showDialog: TRACK_LOAD shows a spinner while info is fetched, and TRACK_INFO
	 * shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_LOAD = 3;

	/**
	 * List shown on screen; null until built in onCreate or delivered by PlaylistManagerReceiver,
	 * which replaces it on each load or expansion.
	 */
	Playlist playlist;

	/**
	 * Display rotation read at the end of onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Private and never assigned, so it stays 0 and list positions equal playlist indexes.
	 */
	private int offset;

	/**
	 * Builds the text "title (artist, album, year)" inside listening_to, leaving out missing parts
	 * and their commas. For example, title "Song", no artist, album "A" and year "1999" give "Song
	 * (A, 1999)". When showsUri is true, the URI is added after a space. A null item gives empty
	 * text.
	 */
	private String describeItem(AudioItem item)
	{
		String text = "";

		if(item != null) {
			text = item.getTitle();

			if(text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasArtist || hasAlbum || hasYear) {
					text += " (";
					if(hasArtist) {
						text += artist;
						if(hasAlbum) {
							text += ", " + album;
						}
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasAlbum) {
						text += album;
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasYear) {
						text += year;
					}
					text += ")";
				}

				if(item.showsUri()) {
					if(text.length() > 0) text += " ";
					text += item.getUri();
				}
			}
			else {
				// With no title the URI stands in, and a null or empty URI becomes empty text.
				text = item.getUri();
				if(text == null || text.length() <= 0) {
					text = "";
				}
				else {
					text = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks that external storage is mounted, that the index names an item, and that the item is
	 * not a live stream. For a ringtone it also checks that the device is a phone. Each failure
	 * shows a long toast. Otherwise SetRingtoneService gets the item, the playlist folder and the
	 * type, and reports back to SetRingtoneReceiver.
	 */
	private void setAsSound(final int index, int type)
	{
		boolean error = false;

		String state = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			error = true;
		}

		if(!error) {
			if(playlist != null) {
				AudioItem selected = null;
				if(playlist.isValidIndex(index))
					selected = playlist.getItem(index);

				if(selected != null) {
					if(selected.getSource().isLiveStream()) {
						CharSequence message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if(!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						CharSequence message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", selected);
						intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type)
	{
		String typeName;

		switch(type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			typeName = getString(R.string.alarm_sound);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * Private and never set to true here, so of these four entries the context menu offers only
	 * Share.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Stays false, so onCreateOptionsMenu removes the share action.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Prefers the activity playlist's order, then the service's, else SEQUENTIAL. mode starts as
	 * null, so the inner branch always runs.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;

		if(mode == null) {
			if(playlist != null)
				mode = playlist.getPlayOrder();
			else if(audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * With a track in the service, the text is its now-playing text wrapped in listening_to
	 * (skipped when it equals no_track), followed by the item's URI when shown. Otherwise the text
	 * is describeItem of the playlist's current item. If the text is still empty, "listening to"
	 * plus the app title is used. Returns a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		String message = "";

		if(audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem selectedItem = audioService.getCurrentItem();
			if(selectedItem != null && selectedItem.showsUri()) {
				if(message.length() > 0) {
					message += " ";
				}
				message += selectedItem.getUri();
			}
		}
		else {
			if(playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem selectedItem = playlist.getCurrentItem();
				message = describeItem(selectedItem);
			}
		}

		if(message.length() == 0) {
			String stationName = ActivityHelper.getAppTitle(this, themeId);
			message = getString(R.string.listening_to, stationName);
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		return sendIntent;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, and only when needRefreshAction is
	 * set. progressPending remembers a spinner requested before the item existed. Both flags
	 * survive recreation in the saved state.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;

	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;

	/**
	 * When set, refreshList plays track 0 if the service is stopped, or paused on another list; it
	 * is cleared after that one use.
	 */
	boolean needsSelectionSync;

	private ImageView backgroundImage;
	private boolean playlistExpandable;

	/**
	 * Shows the spinner in the refresh item now, or defers it through progressPending until
	 * onCreateOptionsMenu finds the item.
	 */
	private void showRefreshProgress()
	{
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Clearing progressPending as well keeps a later options menu from restarting the spinner.
	 */
	final void hideRefreshProgress()
	{
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	// Ends the pending track info lookup; the filled trackInfo* fields stay for dialog 2
	void clearTrackInfo()
	{
		trackInfoTask = null;
		trackInfoItem = null;
	}

	// A newly filled track info dialog starts at its top
	void updateTrackInfoViews()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Does nothing unless the service plays this playlist. Sets the elapsed time from the service
	 * position, or 0:00 when the position is -1 or there is no track. While playing it schedules
	 * positionUpdater, and it syncs the play/pause buttons.
	 */
	final void refreshNowPlaying()
	{
		if(audioService != null && isServicePlayingPlaylist()) {
			if(audioService.hasTrack()) {
				if(trackTitleView == null) {
					// Set status text in case track hasn't started yet
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if(position != -1) {
					setTimeText(TimeFormat.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && currentTimeView != null) {
					// Queues positionUpdater to run after 1000 ms on the time view, and only while
					// playing.
					currentTimeView.postDelayed(positionUpdater, 1 * 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Last text given to setTrackTitle; the receivers compare it with no_track, and it is saved
	 * across recreation.
	 */
	String statusText;
	/**
	 * Saved across recreation; onCreate reads it to decide the playlist's maximum age and whether
	 * a lookup was pending.
	 */
	boolean showingTrackInfo;

	/**
	 * Creates the PlaylistAdapter on the first call and later only swaps its playlist. It then
	 * restores the scroll saved by saveListPosition (row index and top offset, both 0 when
	 * absent).
	 */
	void refreshList(final ListView lv)
	{
		if(lv != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32250));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// After the adapter is set, scroll to previous
			// scroll position, if any
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if(sp != null) {
				int index = sp.getInt("listIndex", 0);
				int top = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// The service's playlist is read before playTrack hands it a new one, so the paused
			// check compares against the list it was playing.
			if(needsSelectionSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSameAs(servicePlaylist);
				if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					// Highlight track 1, and refresh playlist in Audio Service
					playTrack(0);
				}
				needsSelectionSync = false;
			}
		}
	}

	CacheStore loadTask;
	private CacheSyncTask expandTask;
	/**
	 * Inflated in onCreateDialog for TRACK_INFO; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved and restored across recreation.
	 */
	int trackInfoScrollY;

	/**
	 * Track info results are kept in fields so they survive recreation through the saved state;
	 * setTrackInfo fills them and onPrepareDialog shows the non-empty ones.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Running background lookup; cancelled in onDestroy and cleared by clearTrackInfo and
	 * fetchMetadata.
	 */
	Cancellable trackInfoTask;
	/**
	 * URI of a stream page that failed to load, saved under the key LastBad7Html; volatile makes a
	 * write from one thread visible to the others.
	 */
	volatile String mLastBadHtml;

	private boolean retainingInstance;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;

	// True when this stream page has not already failed to load
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(mLastBadHtml);
	}

	/**
	 * Reuses one short toast, so quick mode changes update one message; null or empty text shows
	 * nothing.
	 */
	private void showToast(String text)
	{
		if(text == null || text.length() <= 0) return;

		if(statusToast == null) {
			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		if(statusToast != null) {
			statusToast.setText(text);
			statusToast.show();
		}
	}

	/**
	 * Shows pause while playing and play otherwise. isPlaying counts only when the service plays
	 * this playlist, so a different list playing leaves play showing.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playing = false;
		if(isPlaying && isServicePlayingPlaylist()) {
			playing = true;
		}

		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null) {
			int visibility = playing ? View.GONE : View.VISIBLE;
			playButton.setVisibility(visibility);
		}

		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null) {
			int visibility = playing ? View.VISIBLE : View.GONE;
			pauseButton.setVisibility(visibility);
		}
	}

	/**
	 * null until the service connection supplies it and again after onDestroy; most methods check
	 * it first.
	 */
	AudioService audioService;
	private Radio32250$AudioServiceReceiver audioServiceReceiver;
	boolean serviceReady;
	/**
	 * Created with the activity on the UI thread, so posted runnables run there after the current
	 * callback.
	 */
	private final Handler handler = new Handler();

	/**
	 * Used by bindService in onStart and playTrack, and released by unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new Radio32250AudioServiceConnection(this);

	/**
	 * May be null; the cache menu actions then send intents to AudioCacheService instead, and
	 * isCached reports false.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new Radio32250CacheServiceConnection(this);

	/**
	 * Blinks the elapsed time while paused, through Radio32250BlinkRunnable.
	 */
	ProgressHelper progressHelper = new ProgressHelper(new Radio32250BlinkRunnable(this));

	/**
	 * statusText is set before the view lookup, so the text is kept for saving even when the
	 * controls are not inflated.
	 */
	final void setTrackTitle(String message)
	{
		this.statusText = message;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	 * The time view is looked up lazily and cached; without it the text is dropped.
	 */
	void setTimeText(String text)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	Runnable positionUpdater = new PlaybackProgressUpdater(this);

	/**
	 * The intent carries only the file name, so the list is handed to the manager through its
	 * static setter before the service starts.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.action.SAVE", null, this, Radio32250_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio32250_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a named playlist without resources, unlike the build in onCreate, and parks it in the
	 * manager. It then asks the manager to fill it from the four resource arrays and save it,
	 * showing the spinner. The answer arrives in PlaylistManagerReceiver. If build() returns null,
	 * a toast appears and the current list is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio32250_PlaylistManager.class);

		// This local shadows the field; the field changes only when the manager's broadcast
		// arrives.
		Playlist playlist = new PlaylistExpander(this)
				.setName(PLAYLIST_RUNTIME_DIR + "/" + PLAYLIST_STATE_FILENAME)
				.setExpansionMode(ExpansionMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		int fileId = PLAYLIST_FILES;

		if(playlist != null) {
			Radio32250_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", fileId);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", PLAYLIST_TITLES);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", PLAYLIST_DESCRIPTIONS);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", PLAYLIST_TYPES);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Binds the service once: bindRequested blocks a second bind while the first is pending, and
	 * onStop resets both flags after unbinding. Each receiver is registered only when its field is
	 * null, matching onStop's unregister-then-null.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if(!serviceBound && !bindRequested) {
			bindRequested = true;

			// Start the player service
			Intent intent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null,
				this, AudioService.class);
			intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio32250$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio32250$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio32250$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The receivers are off while stopped, so the current state is drawn once here.
		refreshNowPlaying();
	}

	boolean configFlag = false;

	/**
	 * False while the service is unbound or no playlist exists yet.
	 */
	final boolean isServicePlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Only onStop writes serviceBound in this class; bindRequested marks a bind that has been
	 * asked for.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * An expandable list is saved unless the manager is already saving or expanding. The service
	 * is then unbound and the receivers removed, undoing onStart. trackTitleView and seekBar are
	 * dropped so they are looked up again later.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(playlistExpandable && !Radio32250_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if(expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if(serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	private Toast statusToast = null;

	private Radio32250$PlaylistManagerReceiver playlistManagerReceiver;

	private Radio32250$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Stores the first visible row and its pixel offset (0 with no child view) for refreshList,
	 * and the playlist's player state and current index, in the activity's private preferences.
	 * Called from onPause and before a refresh.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Play hands the playlist to the service and starts its play action at the current index, or
	 * at 0 without a playlist. Prev and next go to the service only while it plays this list;
	 * otherwise they move the local selection and redraw. Shuffle toggles its order, and repeat
	 * cycles through OFF, ONE_TRACK and ALL_TRACKS.
	 */
	@Override
	public void onClick(final View v)
	{
		if(v == null) return;

		final int id = v.getId();

		if(id == R.id.play) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		}
		else if(id == R.id.pause) {
			if(audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if(id == R.id.stop) {
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if(id == R.id.prev) {
			if(isServicePlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.next) {
			if(isServicePlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null) {
				playlist.next(NextMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.indicator_shuffle_box) {
			PlayOrder playOrder = getPlaylistMode();
			// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
			if(playOrder == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if(id == R.id.indicator_repeat_box) {
			// Without a playlist the cycle starts from OFF, so the tap picks ONE_TRACK.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch(repeatMode)
			{
			case OFF :
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK :
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS :
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default :
				break;
			}
		}
	}

	/**
	 * Sets the order on both the activity's playlist and the service's playlist object, then saves
	 * it as PLAYLIST_MODE in the preferences named after AudioActivity; getPlaylistMode reads it
	 * from the playlist objects, not from here.
	 */
	private void setPlaylistMode(PlayOrder mode, String toast)
	{
		if(playlist != null) {
			playlist.setPlayOrder(mode);
		}

		Playlist p = null;
		if(audioService != null) {
			p = audioService.getPlaylist();
		}
		if(p != null) {
			p.setPlayOrder(mode);
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Same as setPlaylistMode for repeat, except the service gets it through its own setter; the
	 * value is saved as REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Clears the pending lookup and then posts Radio32250StreamInfoRunnable to the handler, so the
	 * follow-up runs on the UI thread after the current callback.
	 */
	void fetchMetadata(AudioItem item, StreamMetadata metadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;

		if(handler != null) {
			handler.post(new Radio32250StreamInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * With metadata, the title becomes the item title, a blank line and the song title, for
	 * example "Station\n\nTune". The status block has five lines: online or offline, current and
	 * unique listeners, peak, maximum and bitrate. The shared empty metadata, compared by
	 * identity, gives the plain title and an empty block. Artist, album and year are cleared on
	 * both paths. item must not be null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the cache file for it
	 * exists on disk.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Carries the current track selection over from the service's playlist
	void syncServicePlaylist(Playlist playlist)
	{
		if(audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if(currentPlaylist != null) {
				Playlist.prepareComparison();
				// If the service holds this very playlist, only the playback state is copied. A
				// list unrelated to the service's (isSameAs false) returns before anything is
				// handed over.
				if(!currentPlaylist.equals(this.playlist)) {
					if(!currentPlaylist.isSameAs(playlist)) {
						return;
					}
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise that item is searched in the new list by identity, then by
					// URI, giving -1 when absent.
					if(currentTrackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem serviceSelection = audioService.getCurrentItem();
						if(serviceSelection != null) {
							currentTrackIndex = playlist.indexOf(serviceSelection);
							if(currentTrackIndex == -1) {
								currentTrackIndex = playlist.indexOfUri(serviceSelection.getUri());
							}
						}
						else {
							currentTrackIndex = -1;
						}
					}
					// -1 or an index past the new list's end leaves the new list's own selection.
					if(playlist.isValidIndex(currentTrackIndex)) {
						playlist.setCurrentIndex(currentTrackIndex);
					}
				}
				playlist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, which hands the new list over.
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
		}
	}

	/**
	 * Makes the time visible again, since blinking may leave it hidden; does nothing before the
	 * time view has been found.
	 */
	void stopTimeBlinking()
	{
		if(progressHelper != null && currentTimeView != null) {
			progressHelper.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking()
	{
		if(progressHelper != null) {
			progressHelper.startBlinking();
		}
	}

	/**
	 * Sets the seek bar to 0 and the time to 0:00, used when playback stops.
	 */
	void resetProgress()
	{
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	static String formatTime(int milliseconds)
	{
		return TimeFormat.format(milliseconds);
	}

	/**
	 * Applied to every list the manager delivers, so each reload resets repeat to OFF.
	 */
	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	// Fixed feature switches of this generated activity
	static boolean showsTrackProgress()
	{
		return false;
	}

	static boolean showsElapsedTime()
	{
		return true;
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	static boolean usesAudioCache()
	{
		return false;
	}

	/**
	 * Selects the index first, so the selection changes even when nothing plays. The item is read
	 * through the list adapter, which must already be set. If the item or the service is missing,
	 * the method stops there. Otherwise the service gets the playlist and a play intent for the
	 * index. If the service is not yet bound, the same intent binds it; otherwise the display
	 * refreshes now.
	 */
	void playTrack(int index)
	{
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item == null || audioService == null)
			return;

		audioService.setPlaylist(playlist);
		audioService.setPlayerType(3);
		audioService.setAutoResume(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", index);
		startService(intent);
		// Cleared so the next setTrackTitle looks up the title view again.
		trackTitleView = null;
		if(!serviceBound) {
			bindRequested = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			refreshNowPlaying();
		}
	}

	/**
	 * offset plus position gives the playlist index; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = offset + position;
		if(index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED when no usable saved list
	 * exists; maxAge 0 is sent while track info is showing or pending.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32250.PlaylistManager.action.LOAD", null, this, Radio32250_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Puts radio_controls into the music_controls stub; an inflated id of -1 (View.NO_ID)
		// keeps the id that the layout gives.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if(viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View layout = viewStub.inflate();

			if(layout == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView)layout.findViewById(R.id.track_title);
				if(textView != null) {
					try {
						// If parseHexColor throws, the color from the layout stays.
						textView.setTextColor(ColorUtil.parseHexColor("#bebebe"));
					}
					catch(IllegalArgumentException ex) {
					}
				}
			}
		}

		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if(stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// onClick also handles these controls; nothing else hands them the listener
		for(int controlId : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View control = findViewById(controlId);
			if(control != null) {
				control.setOnClickListener(this);
			}
		}

		// Kept when already set, otherwise read from the theme settings.
		if(themeId == -1) {
			themeId = ActivityHelper.getThemeStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			boolean drawable = resourceLookup.resolve(this, "button_grid");
			ActivityHelper.setupHomeButton(actionBar, false, drawable);

			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio32250_background_image);
		}

		View background = findViewById(R.id.background_frosting);
		if(background != null) {
			// ARGB: alpha 0x7F, about half opaque, over grey 0x333333.
			background.setBackgroundColor(0x7F333333);
		}

		// True when a lookup was running or the info dialog was open before recreation; either
		// makes the load use a maximum age of 0.
		boolean trackInfoPending;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			boolean wasShowingTrackInfo = showingTrackInfo;
			// Keys must match those written in onSaveInstanceState.
			mLastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : wasShowingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		needsSelectionSync = false;

		// While the manager is busy loading or expanding, no new request is sent; the pending
		// one's broadcast is left to install the list.
		if(!Radio32250_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, PLAYLIST_TYPES, PLAYLIST_FILES);
			if(playlistExpandable) {
				needRefreshAction = true;

				// For example, with no info dialog pending, maxAge is 86,400,000 ms; with one it
				// is 0.
				long maxAge = !showingTrackInfo && !trackInfoPending ? PLAYLIST_STALENESS_MILLISECS : 0L;
				loadPlaylist(maxAge);
			}
			else {
				// Lists that can't be expanded are built straight from the resource arrays, with
				// no manager round trip.
				playlist = new PlaylistExpander(this)
						.setName(PLAYLIST_RUNTIME_DIR + "/" + PLAYLIST_STATE_FILENAME)
						.setResources(this, PLAYLIST_FILES, PLAYLIST_TITLES, PLAYLIST_DESCRIPTIONS, PLAYLIST_TYPES)
						.setExpansionMode(ExpansionMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		}
		else {
			// After recreation these flags come from the saved state instead.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, PLAYLIST_TYPES, PLAYLIST_FILES);
				needRefreshAction = playlistExpandable;
			}

			if(Radio32250_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActivityTheme.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Cancels a running info lookup and drops the service and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Each entry's group id names the action, and its item id is the row position;
	 * onContextItemSelected switches on the group and adds offset back. Rows that don't map to a
	 * valid index get no entries. Track info (group 6) is offered only for a real item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + offset;
		if(playlist == null || !playlist.isValidIndex(index)) {
			return;
		}

		AudioItem item = playlist.getItem(index);
		if(item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if(ringtoneEnabled && hasCellularPhone()) {
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		}

		if(notificationEnabled) {
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}

		if(alarmEnabled) {
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if(shareEnabled) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone.
	 */
	private boolean hasCellularPhone()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * An item id of -1 goes straight to super. Each sound case checks its flag again before
	 * acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		int index = menuItem.getItemId();

		if(index == -1)
			return super.onContextItemSelected(menuItem);

		index += offset;
		switch(menuItem.getGroupId())
		{
		case 1 :
			if(ringtoneEnabled) {
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2 :
			if(notificationEnabled) {
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3 :
			if(alarmEnabled) {
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4 :
			if(shareEnabled) {
				// Share builds the same text as describeItem, falling back to "listening to" plus
				// the app title when the text is empty.
				Intent intent = null;
				if(playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if(selectedItem != null) {
						String message = describeItem(selectedItem);
						if(message.length() == 0) {
							String stationName = ActivityHelper.getAppTitle(this, themeId);
							message = getString(R.string.listening_to, stationName);
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if(intent != null)
					startActivity(intent);
			}
			break;
		case 6 :
			if(playlist != null) {
				AudioItem item = playlist.getItem(index);
				if(item != null) {
					// The item is stored before showDialog, so onPrepareDialog for TRACK_LOAD can
					// start the lookup for it.
					trackInfoItem = item;
					showDialog(DIALOG_TRACK_LOAD);
				}
			}
			break;
		case 11 :
			if(playlist != null) {
				AudioItem item = playlist.getItem(index);
				// Downloads with autoplay in group 11 and without it in group 12. The flag goes as
				// the third download argument, or as the AUTOPLAY extra when the cache service
				// isn't bound.
				if(item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
					if(audioCacheService != null) {
						audioCacheService.download(item.getUri(), false, true);
					}
					else {
						Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", item.getUri());
						intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		case 12 :
			if(playlist != null) {
				AudioItem item = playlist.getItem(index);
				if(item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
					if(audioCacheService != null) {
						audioCacheService.download(item.getUri(), false, false);
					}
					else {
						Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", item.getUri());
						intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		case 13 :
			if(playlist != null && audioCacheService != null) {
				AudioItem item = playlist.getItem(index);
				if(item != null) {
					audioCacheService.cancelDownload(item.getUri());
				}
			}
			break;
		case 14 :
			playTrack(index);
			break;
		case 15 :
			playTrack(index);
			break;
		case 16 :
			// Pause and stop act only on the current item of the playlist the service is playing.
			if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
				audioService.setPlayerType(3);
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case 17 :
			if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
				audioService.setPlayerType(3);
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case 18 :
			if(audioService != null && playlist != null) {
				boolean changed;
				// For the playing item, the service also seeks to 0. Otherwise only the cache's
				// stored progress is reset, and only while the cache service is bound. The list is
				// redrawn when either happened.
				if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.setPlayerType(3);
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
					}
					changed = true;
				}
				else if(audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(index), 0);
					changed = true;
				}
				else {
					changed = false;
				}

				if(changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19 :
			if(playlist != null) {
				AudioItem item = playlist.getItem(index);
				if(item != null) {
					if(audioCacheService != null) {
						audioCacheService.deleteItem(item.getUri());
					}
					else {
						Intent intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", item.getUri());
						startService(intent);
					}
				}
			}
			break;
		default :
			return super.onContextItemSelected(menuItem);
		}

		// Every handled group returns true, even when its action was skipped.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		ProgressDialog progressDialog;

		switch(id) {
		default :
			dialog = super.onCreateDialog(id);
			break;
		case DIALOG_ABOUT :
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO :
			// trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio32250TrackInfoOkListener(this))
					.setOnCancelListener(new Radio32250TrackInfoCancelListener(this))
					.create();
			break;
		case DIALOG_TRACK_LOAD :
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			int messageId = R.string.getting_track_info;
			CharSequence message = getString(messageId);
			progressDialog.setMessage(message);

			progressDialog.setIndeterminate(true);
			// Cancelling the spinner is handled by Radio32250InfoTaskCancelListener.
			progressDialog.setOnCancelListener(new Radio32250InfoTaskCancelListener(this));
			break;
		}

		return dialog;
	}

	/**
	 * Share is removed while shareMenuEnabled is false. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner that was asked for earlier (progressPending) starts
	 * now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if(shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if(shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();

		boolean result = false;
		switch(id) {
		case R.id.stop :
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh :
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share :
			startActivity(buildShareIntent());
			result = true;
			break;
		// The shuffle cases leave result false, so the item is still passed to ActivityHelper and
		// super.
		case R.id.shuffle_mode_on :
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off :
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off :
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single :
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all :
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track :
			// The service's current index must also be valid in this playlist; minus offset it
			// gives the list row to select.
			if(isServicePlayingPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex()))
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - offset);
			else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default :
			break;
		}

		// result short-circuits, so handled items never reach ActivityHelper or super.
		if(result || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
			return true;

		return false;
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// Saved on every pause, so refreshList can restore the scroll later.
		saveListPosition();
		retainingInstance = false;
	}

	// Shows or hides a heading, its divider line and its text in the track info dialog
	private void showTrackInfoSection(View heading, View line, TextView text, String value)
	{
		if(value != null && value.length() > 0) {
			if(heading != null) {
				heading.setVisibility(View.VISIBLE);
			}
			if(line != null) {
				line.setVisibility(View.VISIBLE);
			}
			if(text != null) {
				text.setText(value);
				text.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(heading != null) {
				heading.setVisibility(View.GONE);
			}
			if(line != null) {
				line.setVisibility(View.GONE);
			}
			if(text != null) {
				text.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * TRACK_INFO fills the inflated view from the trackInfo fields, showing only the non-empty
	 * sections. TRACK_LOAD starts the lookup for trackInfoItem, or posts an error notifier when
	 * there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						// An empty title shows the track_has_no_title text instead of a blank.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				showTrackInfoSection(trackInfoView.findViewById(R.id.artist_heading),
						trackInfoView.findViewById(R.id.artist_line),
						(TextView)trackInfoView.findViewById(R.id.artist_text), trackInfoArtist);

				showTrackInfoSection(trackInfoView.findViewById(R.id.album_heading),
						trackInfoView.findViewById(R.id.album_line),
						(TextView)trackInfoView.findViewById(R.id.album_text), trackInfoAlbum);

				showTrackInfoSection(trackInfoView.findViewById(R.id.year_heading),
						trackInfoView.findViewById(R.id.year_line),
						(TextView)trackInfoView.findViewById(R.id.year_text), trackInfoYear);

				showTrackInfoSection(trackInfoView.findViewById(R.id.shoutcast_heading),
						trackInfoView.findViewById(R.id.shoutcast_line),
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text), trackInfoShoutcast);

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				showTrackInfoSection(descriptionHeading, descriptionLine, descriptionText, trackInfoDescription);
				// The scroll restore is posted so it runs after layout, and only when a
				// description is shown.
				if(trackInfoDescription != null && trackInfoDescription.length() > 0 && descriptionText != null) {
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if(scrollView != null) {
						scrollView.post(new Radio32250ScrollToPositionRunnable(this, scrollView));
					}
				}
			}
		}
		else if(id == DIALOG_TRACK_LOAD) {
			AudioItem item = trackInfoItem;
			if(item != null) {
				// For a live stream, a status task fetches the URI unless that URI already failed
				// (isNewHtml false); then empty metadata goes straight to fetchMetadata.
				if(item.getSource().isLiveStream()) {
					if(isNewHtml(item.getUri())) {
						trackInfoItem = item;
						Radio32250TrackListener listener = new Radio32250TrackListener(this, item);
						StreamStatusTask task = new StreamStatusTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						fetchMetadata(item, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = item;
					Radio32250InfoCallback listener = new Radio32250InfoCallback(this, item);
					// Assets open relative to the playlist folder: folder "audio" and URI "a.mp3"
					// give "audio/a.mp3", and with no folder the URI is used as is.
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch(IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if(handler != null) {
								handler.post(new Radio32250ShowTrackRunnable(this, item));
							}
						}
					}
					else {
						StreamLoadTask task = new StreamLoadTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if(handler != null) {
				handler.post(new Radio32250TrackInfoErrorNotifier(this));
			}
		}
	}

	/**
	 * The receivers are off while stopped, so the manager's status is polled here: EXPANDED runs
	 * the expansion again, and SAVED loads with the staleness limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio32250_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_STALENESS_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list view has its adapter again.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Only onPause reads nothing from it; it resets this flag to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys here must match those read in onCreate. The scroll offset is read from the live
	 * dialog only while it is showing; otherwise the last stored value isn't written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", mLastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
