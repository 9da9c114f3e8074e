/*
 * Activity that lists a radio playlist and drives playback through AudioService, which it binds in
 * onStart and unbinds in onStop, registering three broadcast receivers over the same span. The
 * playlist comes from the playlist manager service, which loads a saved JSON file or expands the
 * resource arrays and reports back by broadcast, or, when not expandable, it is built directly
 * from resources; updateListAdapter then shows it. Playback commands are intents to the service's
 * class, sent after the service has been pointed at this playlist. The receivers read and call the
 * package-private members here, such as playlist, audioService, setTrackTitle and
 * updateNowPlaying. Track information is fetched when DIALOG_GETTING_TRACK_INFO is prepared,
 * tracked through pendingItem and pendingTask.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio32251 extends SherlockListActivity implements View.OnClickListener {
		/**
		 * Dialog ids used by onCreateDialog and onPrepareDialog.
		 */
		private static final int DIALOG_ABOUT = 0;
		static final int DIALOG_TRACK_INFO = 2;
		static final int DIALOG_GETTING_TRACK_INFO = 3;

		/**
		 * Context menu group ids: each menu item's id is the row position, so
		 * onContextItemSelected picks the action from the group id alone.
		 */
		private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
		private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
		private static final int CONTEXT_MENU_GROUP_SET_ALARM_SOUND = 3;
		private static final int CONTEXT_MENU_GROUP_SHARE = 4;
		private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
		private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
		private static final int CONTEXT_MENU_GROUP_CACHE_TRACK = 12;
		private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
		private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
		private static final int CONTEXT_MENU_GROUP_PLAY_FROM_POSITION_IN_CACHE = 15;
		private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
		private static final int CONTEXT_MENU_GROUP_STOP_PLAYING_TRACK = 17;
		private static final int CONTEXT_MENU_GROUP_PLAY_FROM_START = 18;
		private static final int CONTEXT_MENU_GROUP_DELETE_CACHED_TRACK = 19;

		/**
		 * Cancelled and cleared in onStop.
		 */
		private Radio32251CacheSyncTask trackInfoTask;
		private View trackInfoView;
		/**
		 * Scroll offset of the track info dialog; captured in onSaveInstanceState, restored in
		 * onCreate and reset by updateTrackInfoViews.
		 */
		int trackInfoScrollY;
		/**
		 * Texts shown in the track info dialog by onPrepareDialog; a null or empty one hides its
		 * heading, divider and text. All six are carried through the instance state bundle.
		 */
		String trackInfoTitle;
		String trackInfoAlbum;
		String trackInfoArtist;
		String trackInfoYear;
		String trackInfoShoutcast;
		String trackInfoDescription;
		/**
		 * Item whose track info is being fetched; saved under GettingTrackInfo so it survives
		 * recreation, and cleared when the lookup ends or fails.
		 */
		AudioItem pendingItem;
		/**
		 * Running lookup task; onDestroy cancels it.
		 */
		Cancellable pendingTask;
		/**
		 * Compared by isNewMetadata with a live stream URL, where an equal URL skips the status
		 * lookup; saved across recreation under LastBad7Html.
		 */
		volatile String lastHtml;
		/**
		 * Whether the playlist comes from the manager service; it decides the refresh action,
		 * saving in onStop and reloading in onRestart.
		 */
		private boolean playlistExpandable;
		/**
		 * Playlist shown in the list; the playlist receiver replaces it when the manager loads or
		 * expands one.
		 */
		Playlist playlist;
		CacheStore playlistLoader;
		/**
		 * -1 means not yet resolved; onCreate then reads it from ActivityHelper.
		 */
		int themeStyle = -1;
		private PlayerType playerType = PlayerType.STREAM;
		/**
		 * Single Toast reused by showStatusToast, created on first use.
		 */
		private Toast statusToast = null;
		AudioService audioService;
		AudioCacheService audioCacheService;
		/**
		 * Last title given to setTrackTitle, kept even when the title view is missing; receivers
		 * compare it with the no_track text and it is saved across recreation.
		 */
		String statusText;
		SeekBar seekBar;
		/**
		 * Set when the refresh spinner is requested before the refresh menu item exists;
		 * onCreateOptionsMenu shows the spinner then.
		 */
		private boolean progressWhenReady;
		/**
		 * Switches for context menu actions; each menu entry and its handler check the matching
		 * flag.
		 */
		private boolean ringtoneEnabled = false;
		private boolean notificationEnabled = false;
		private boolean alarmEnabled = false;
		private boolean shareEnabled = true;
		/**
		 * When true the options menu keeps a share item backed by a ShareActionProvider; otherwise
		 * that item is removed.
		 */
		private boolean shareInOptions = false;
		/**
		 * True while the track info dialog is showing; decides whether onPrepareDialog fills it
		 * and whether its scroll offset is saved.
		 */
		boolean showingTrackInfo;
		boolean hasTrackInfo = false;
		/**
		 * Created while the activity is constructed on the main thread, so runnables posted to it
		 * run on the UI thread.
		 */
		private final Handler uiHandler = new Handler();
		/**
		 * Whether the refresh item stays in the options menu; set when the playlist is expandable.
		 */
		private boolean needRefreshAction;
		private MenuItem refreshItem;
		/**
		 * When true, updateListAdapter starts the first track once if nothing of this playlist is
		 * playing.
		 */
		boolean needsRestore;
		/**
		 * List scroll state from onRestoreInstanceState, applied once in onResume and then
		 * dropped.
		 */
		private Parcelable listState;
		private boolean retainingConfig;
		private int lastRotation = -1;
		/**
		 * Added to list positions to get playlist indices, and subtracted again when selecting the
		 * current track.
		 */
		private int listOffset;
		private static boolean sFlag = true;
		private Radio32251$AudioServiceReceiver audioServiceReceiver;
		private Radio32251$SetRingtoneReceiver setRingtoneReceiver;
		private Radio32251$PlaylistManagerReceiver playlistManagerReceiver;
		private static IconResolver themeHelper = new IconResolver();
		private ImageView backgroundImage;
		private ImageButton playButton;
		private ImageButton pauseButton;
		private ImageButton stopButton;

		/**
		 * onStart binds only when neither serviceBound nor serviceBinding is set; onStop clears
		 * both after unbinding, so the service is not bound twice.
		 */
		boolean bindingPending;
		boolean serviceBound = false;
		private boolean serviceBinding = false;
		private ServiceConnection audioServiceConnection = new Radio32251AudioServiceConnection(this);
		private ServiceConnection cacheServiceConnection = new Radio32251CacheServiceConnection(this);

		/**
		 * Blinks the time text while paused; startTimeBlink and stopTimeBlink drive it.
		 */
		ProgressHelper progressSpinner = new ProgressHelper(new Radio32251BlinkRunnable(this));
		/**
		 * Posted to the time view one second after updateNowPlaying while the service is playing.
		 */
		Runnable positionUpdater = new Radio32251ProgressUpdateRunnable(this);

		// Fixed feature switches of the radio player
		static boolean showsSeekBar() {
			return false;
		}

		static boolean showsTimeText() {
			return true;
		}

		static boolean showsNowPlayingText() {
			return true;
		}

		static boolean usesAudioCache() {
			return false;
		}

		/**
		 * Repeat mode the playlist receiver applies to every loaded or expanded playlist.
		 */
		static RepeatMode defaultRepeatMode() {
			return RepeatMode.OFF;
		}

		@Override
		public void onClick(View v) {
			if (v != null) {
				int id = v.getId();
				// Play points the service at this playlist first, then asks it to play the
				// playlist's current index, or 0 with no playlist; nothing happens while the
				// service is not bound.
				if (id == R.id.play) {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.setPlayerType(3);
						Intent i = new Intent(audioService.getPlayAction(), null, Radio32251.this, audioService.getClass());
						i.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						i.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
						startService(i);
					}
				} else if (id == R.id.pause) {
					if (audioService != null) {
						Intent i = new Intent(audioService.getPauseAction(), null, Radio32251.this, audioService.getClass());
						startService(i);
					}
				} else if (id == R.id.stop) {
					if (audioService != null) {
						Intent i = new Intent(audioService.getStopAction(), null, Radio32251.this, audioService.getClass());
						startService(i);
					}
				} else if (id == R.id.prev) {
					if (isPlayingThisPlaylist()) {
						Intent i = new Intent(audioService.getPreviousAction(), null, Radio32251.this, audioService.getClass());
						startService(i);
					} else {
						if (playlist != null) {
							playlist.previous();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
		        	    	Toast.makeText(Radio32251.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
				} else if (id == R.id.next) {
					if (isPlayingThisPlaylist()) {
						Intent i = new Intent(audioService.getNextAction(), null, Radio32251.this, audioService.getClass());
						startService(i);
					} else {
						if (playlist != null) {
							playlist.next(NextMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
		        	    	Toast.makeText(Radio32251.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
				} else if (id == R.id.indicator_shuffle_box) {
					// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
					// getPlaylistMode reports.
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
	        	    	setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
	        	    	setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				} else if (id == R.id.indicator_repeat_box) {
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist
					// it counts as OFF, so the first tap sets ONE_TRACK on the service and in
					// preferences.
					switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
				}
			}
		}

		/**
		 * Builds the listening_to text: the title, then whichever of artist, album and year are
		 * non-empty in parentheses, then the URI when the item shows it. For title Song, artist
		 * Band and year 1999 with no album, the label part is Song (Band, 1999). With no title the
		 * URI alone is used; a null item or missing URI leaves an empty part, still formatted into
		 * listening_to.
		 */
		private String buildTrackLabel(AudioItem item) {
			String title = "";
			if (item != null) {
				title = item.getTitle();
				if (title != null && title.length() > 0) {
					String artist = item.getArtist();
					String album = item.getAlbum();
					String year = item.getYear();
					boolean haveArtist = artist != null && artist.length() > 0;
					boolean haveAlbum = album != null && album.length() > 0;
					boolean haveYear = year != null && year.length() > 0;
					if (haveArtist || haveAlbum || haveYear) {
						title += " (";
						if (haveArtist) {
							title += artist;
							if (haveAlbum) {
								title += ", " + album;
							}
							if (haveYear) {
								title += ", " + year;
							}
						} else if (haveAlbum) {
							title += album;
							if (haveYear) {
								title += ", " + year;
							}
						} else if (haveYear) {
							title += year;
						}
						title += ")";
					}
					if (item.showsUri()) {
						if (title.length() > 0) {
							title += " ";
						}
						title += item.getUri();
					}
				} else {
					title = item.getUri();
					if (title != null && title.length() > 0) {
						title = item.getUri();
					} else {
						title = "";
					}
				}
			}
			return getString(R.string.listening_to, title);
		}

		/**
		 * Hands the item at index to SetRingtoneService after checks in this order: external
		 * storage mounted, a playlist, a valid index, not a live stream, and telephony when a
		 * ringtone is wanted. Each failed check shows its own toast.
		 */
		private void setItemAsSound(int index, int ringtoneType) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (playlist != null) {
					AudioItem audioItem = null;
					if (playlist.isValidIndex(index)) {
						audioItem = playlist.getItem(index);
					}
					if (audioItem != null) {
						if (audioItem.getSource().isLiveStream()) {
							Toast.makeText(Radio32251.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
									Toast.LENGTH_LONG).show();
						} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio32251.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(Radio32251.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					} else {
	        	    	Toast.makeText(Radio32251.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
    	    		Toast.makeText(Radio32251.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio32251.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * @param maxAgeMillis maximum age of the saved playlist to load
		 */
		private void loadPlaylist(long maxAgeMillis) {
			// Asks the playlist manager to load the saved JSON file; the outcome returns as
			// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver.
			Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.LOAD", null,
					Radio32251.this, Radio32251_PlaylistManager.class);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32251_playlist.json");
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
			startService(intent);
		}

	    /**
	     * Creates the adapter on first call and later only swaps its playlist, then restores the
	     * scroll position saved by savePlaylistState. A null lv skips everything, including the
	     * needsRestore step.
	     */
	    void updateListAdapter(ListView lv) {
	        if (lv != null) {
	        	if (getListAdapter() == null) {
	        		setListAdapter(new PlaylistAdapter(Radio32251.this, playlist, R.layout.audio_list_row_radio32251));
	        	} else {
	        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        		if (adapter != null) {
		        		adapter.setPlaylist(playlist);
	        		}
	        	}
	    		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	    		if (sharedPreferences != null) {
	    			int index = sharedPreferences.getInt("listIndex", 0);
	    			int top = sharedPreferences.getInt("listTop", 0);
					getListView().setSelectionFromTop(index, top);
	    		}
				// On a pending restore the first track starts when the service is stopped or
				// paused on another playlist; the flag is cleared either way, so this runs once.
				if (needsRestore && playlist != null && audioService != null) {
					boolean thisPlaylistIsPlaying = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !thisPlaylistIsPlaying)) {
						playTrack(0);
					}
					needsRestore = false;
				}
	        }
	    }

	     /**
	      * Clears the pending task and item first, so neither onDestroy nor a later request
	      * cancels or reuses a finished lookup. The result is handed to Radio32251StreamInfoRunnable on the
	      * UI thread.
	      */
	     void fetchMetadata(AudioItem url, StreamMetadata streamMetadata) {
		    	pendingTask = null;
		    	pendingItem = null;
	            if (uiHandler != null) {
	            	uiHandler.post(new Radio32251StreamInfoRunnable(this, url, streamMetadata));
	            }
		}

		/**
		 * Drops the pending lookup without cancelling its task.
		 */
		void clearTrackInfo() {
			pendingTask = null;
			pendingItem = null;
		}

		/**
		 * Only rewinds the stored scroll offset of the dialog.
		 */
		void updateTrackInfoViews() {
			trackInfoScrollY = 0;
		}

		/**
		 * Fills the track info texts. Metadata other than the shared empty instance, compared by
		 * identity, adds the song title after a blank line and builds the stream block: online for
		 * a non-zero status, then listeners, peak, maximum and bitrate, one per line. Artist,
		 * album and year are always cleared, so the dialog hides those rows; item must not be
		 * null.
		 */
		void setTrackInfo(AudioItem item, StreamMetadata metadata) {
			if (metadata != null && metadata != StreamMetadata.empty()) {
				String lineSeparator = System.getProperty("line.separator");
				if (metadata.getSongTitle().length() > 0) {
					trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
				} else {
					trackInfoTitle = item.getTitle();
				}
				trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
						metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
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
		 * Applies the order to the shown playlist and to the service's playlist, which may be
		 * another object, then stores its name under PLAYLIST_MODE. A null or empty message shows
		 * no toast, which is how the menu items call it.
		 */
		private void setPlaylistMode(PlayOrder mode, String message) {
			if (playlist != null) {
				playlist.setPlayOrder(mode);
			}
			Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
			if (servicePlaylist != null) {
				servicePlaylist.setPlayOrder(mode);
			}
			SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putString("PLAYLIST_MODE", mode.name());
					editor.commit();
				}
			}
			if (message != null && message.length() > 0) {
				showStatusToast(message);
			}
		}

		/**
		 * Same pattern as setPlaylistMode, except the service is set through its own setRepeatMode
		 * and the name is stored under REPEAT_MODE.
		 */
		private void setRepeatMode(RepeatMode mode, String message) {
			if (audioService != null) {
				audioService.setRepeatMode(mode);
			}
			if (playlist != null) {
				playlist.setRepeatMode(mode);
			}
			SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity", MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putString("REPEAT_MODE", mode.name());
					editor.commit();
				}
			}
			if (message != null && message.length() > 0) {
				showStatusToast(message);
			}
		}

		/**
		 * Pause shows and play hides only when the caller reports playing and the service plays
		 * this playlist; every other case shows play. Both buttons are looked up on first use.
		 */
		void updatePlayPauseButtons(boolean fromPlaying) {
			boolean forPlaying = fromPlaying && isPlayingThisPlaylist();
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				if (forPlaying) {
					playButton.setVisibility(View.GONE);
				} else {
					playButton.setVisibility(View.VISIBLE);
				}
			}
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				if (forPlaying) {
					pauseButton.setVisibility(View.VISIBLE);
				} else {
					pauseButton.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * True only when the cache service is bound, the URI is non-empty and the file at its
		 * cache path exists.
		 */
		boolean isCached(String uri) {
			return audioCacheService != null && uri != null && uri.length() > 0
					&& new File(audioCacheService.getFilePath(uri)).exists();
		}

		/**
		 * True when newHtml is non-null and differs from lastHtml, including when lastHtml is
		 * null; a null argument gives false.
		 */
		boolean isNewMetadata(String newHtml) {
			if (newHtml != null && !newHtml.equals(lastHtml)) {
				return true;
			}
			return false;
		}

		/**
		 * Makes index the playlist's current track and asks the service to play it. The list
		 * adapter must be set, since the item is read from it; a null item or unbound service
		 * sends nothing, though the index has already moved.
		 */
		void playTrack(int index) {
			if (playlist != null) {
				playlist.setCurrentIndex(index);
			}
			AudioItem item = (AudioItem)getListAdapter().getItem(index);
			if (item != null && audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Radio32251.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes the next updateNowPlaying set the title
				// from the service.
				trackTitleView = null;
    			// Without a bound service it binds with the same intent; otherwise the now-playing
    			// display is refreshed at once.
    			if (!serviceBound) {
    				serviceBinding = true;
    				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    			} else {
    				updateNowPlaying();
    			}
			}
		}

		// Copies the current track and state of the service's copy of this playlist into the given one
		void syncServicePlaylist(Playlist newPlaylist) {
			// If the service's playlist differs from the shown one and is not the same as
			// newPlaylist, the method returns and the service keeps its playlist. Otherwise the
			// service's index is kept while it still points at the service's current item; if not,
			// that item is looked up in newPlaylist, first as an item and then by URI. E.g. index
			// -1 with the current item at 2 in newPlaylist makes 2 current; an invalid result
			// leaves the index unchanged.
			if (audioService != null && newPlaylist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null) {
					Playlist.prepareComparison();
					if (!servicePlaylist.equals(playlist)) {
						if (!servicePlaylist.isSameAs(newPlaylist)) {
							return;
						}
						int index = servicePlaylist.getCurrentIndex();
						if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
							AudioItem servicePlaylistCurrentTrack = audioService.getCurrentItem();
							if (servicePlaylistCurrentTrack != null) {
								index = newPlaylist.indexOf(servicePlaylistCurrentTrack);
								if (index == -1) {
									index = newPlaylist.indexOfUri(servicePlaylistCurrentTrack.getUri());
								}
							} else {
								index = -1;
							}
						}
						if (newPlaylist.isValidIndex(index)) {
							newPlaylist.setCurrentIndex(index);
						}
					}
					// Playback state is copied whenever the service has a playlist, and the
					// service then takes newPlaylist as its own.
					newPlaylist.setPlaybackState(audioService.getState());
				}
				audioService.setPlaylist(newPlaylist);
				audioService.setPlayerType(3);
			}
		}

		/**
		 * Reuses one short toast created with empty text and replaces its message on each call.
		 */
		private void showStatusToast(String message) {
			if (message != null && message.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(Radio32251.this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}

		/**
		 * Name used in toasts; any type other than ringtone, notification or alarm throws
		 * IllegalArgumentException.
		 */
		private String ringtoneTypeName(int type) {
			String name = null;
			switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			return name;
		}

		TextView timeCurrentView;
		/**
		 * The time view is looked up on first use and then cached.
		 */
		void setTimeText(String timeText) {
			if (timeCurrentView == null) {
				timeCurrentView = (TextView)findViewById(R.id.time_current);
			}
			if (timeCurrentView != null) {
				timeCurrentView.setText(timeText);
			}
		}

		private TextView trackTitleView;

		/**
		 * Records the title in statusText before touching the view, so it is saved and restored
		 * even when the view is not found.
		 */
		final void setTrackTitle(String title) {
			statusText = title;
			if (trackTitleView == null) {
				trackTitleView = (TextView)findViewById(R.id.track_title);
			}
			if (trackTitleView != null) {
				trackTitleView.setText(title);
			}
		}

		/**
		 * Builds a playlist without track resources, hands it to the manager and asks it to expand
		 * from the resource arrays and save afterwards; the field changes only when
		 * PLAYLIST_EXPANDED arrives, as the local variable shadows it. If building fails, a toast
		 * shows and the list is rebuilt from the current playlist.
		 */
		final void expandPlaylist() {
			Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.EXPAND", null,
					getApplicationContext(), Radio32251_PlaylistManager.class);
			Playlist playlist = null;
			PlaylistExpander builder = new PlaylistExpander(Radio32251.this);
			playlist = builder.setName("Radio32251/radio_playlist_269106_130378_32251")
				.setExpansionMode(ExpansionMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
			if (playlist != null) {
				Radio32251_PlaylistManager.setPlaylist(playlist);
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID", R.array.Radio32251_track_files);
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio32251_track_titles);
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio32251_track_descriptions);
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio32251_track_types);
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32251_playlist.json");
			    intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			    startService(intent);
			    showRefreshProgress();
			} else {
				Toast.makeText(Radio32251.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
				updateListAdapter(getListView());
			}
		}

		/**
		 * Order comes from the shown playlist, else the service, else SEQUENTIAL.
		 */
		final PlayOrder getPlaylistMode() {
			PlayOrder mode = null;
			if (mode == null) {
				if (playlist != null) {
					mode = playlist.getPlayOrder();
				} else if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
			return mode;
		}

		/**
		 * Saves the first visible row and its pixel offset for updateListAdapter, plus player
		 * state and current index when a playlist exists. E.g. row 7 scrolled 20 pixels above the
		 * top saves 7 and -20.
		 */
		private void savePlaylistState() {
			int index = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					editor.putInt("listTop", top);
					if (playlist != null) {
						editor.putString("playerState", playlist.getPlayerState().name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}

		/**
		 * True only when both playlist and service exist and the service's playlist is the same as
		 * the shown one.
		 */
		final boolean isPlayingThisPlaylist() {
			return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
		}

		/**
		 * Acts only once the time view has been found; it stops the blinking and leaves the time
		 * visible.
		 */
		void stopTimeBlink() {
			if (progressSpinner != null && timeCurrentView != null) {
				progressSpinner.stopBlinking();
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}

		void startTimeBlink() {
			if (progressSpinner != null) {
				progressSpinner.startBlinking();
			}
		}

		/**
		 * Rewinds seek bar and time text, looking the seek bar up if it is not cached.
		 */
		void resetPosition() {
			if (seekBar == null) {
				seekBar = (SeekBar)findViewById(R.id.seekbar);
			}
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			setTimeText("0:00");
		}

		/**
		 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE returns false.
		 */
		private boolean hasTelephony() {
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		/**
		 * Share text is the service's now-playing text in listening_to, unless empty or no_track,
		 * followed by the URI when the item shows it; without a loaded track it is the label of
		 * the playlist's current item, and with neither the app title.
		 */
		private Intent buildShareIntent() {
			String text = "";
			if (audioService != null && audioService.hasTrack()) {
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0
						&& !nowPlaying.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem item = audioService.getCurrentItem();
				if (item != null && item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildTrackLabel(playlist.getCurrentItem());
			}
			String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle)) : text;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			return intent;
		}

		/**
		 * Before the options menu exists the request is remembered in progressWhenReady and
		 * replayed by onCreateOptionsMenu.
		 */
		private void showRefreshProgress() {
			if (refreshItem != null) {
				refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				progressWhenReady = false;
			} else {
				progressWhenReady = true;
			}
		}

		final void hideRefreshProgress() {
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
			progressWhenReady = false;
		}

		/**
		 * Refreshes only when the service plays this playlist. The title is set only while
		 * trackTitleView is null, after playTrack or onStop cleared it; a position of -1 shows
		 * 0:00, and while playing positionUpdater is posted one second later.
		 */
		final void updateNowPlaying() {
			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.hasTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormat.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

		/**
		 * The playlist reaches the manager through its static setter before SAVE, since the intent
		 * carries only the file name.
		 */
		final void savePlaylistFile() {
			Intent intent = new Intent("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.action.SAVE", null,
					Radio32251.this, Radio32251_PlaylistManager.class);
			intent.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", "Radio32251_playlist.json");
			Radio32251_PlaylistManager.setPlaylist(playlist);
			startService(intent);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressed() {
			// Hooks run before the default back handling.
			ActivityHooks.onBackPressed(this);
			super.onBackPressed();
		}

		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
			// The item id is the list position set in onCreateContextMenu, and listOffset turns it
			// into a playlist index. Each handled group returns true even when its feature flag
			// blocks the action; unknown groups and id -1 go to the superclass.
			int index = item.getItemId(); // position in the list view
			if (index != -1) {
					index += listOffset;
					Intent intent = null;
					AudioItem audioItem = null;
					switch (item.getGroupId()) {
					case CONTEXT_MENU_GROUP_SET_RINGTONE:
						if (ringtoneEnabled) {
							setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
						}
						return true;
					case CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND:
						if (notificationEnabled) {
							setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
						}
						return true;
					case CONTEXT_MENU_GROUP_SET_ALARM_SOUND:
						if (alarmEnabled) {
							setItemAsSound(index, RingtoneManager.TYPE_ALARM);
						}
						return true;
					// Sharing a row sends its label as plain text, with the app title when the
					// label is empty.
					case CONTEXT_MENU_GROUP_SHARE:
						if (shareEnabled) {
							if (playlist != null) {
								audioItem = playlist.getItem(index);
								if (audioItem != null) {
									String title = buildTrackLabel(audioItem);
									if (title.length() == 0) {
										title = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeStyle));
									}
									intent = new Intent(android.content.Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
								} else {
		        	    			Toast.makeText(Radio32251.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							} else {
		        	    		Toast.makeText(Radio32251.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}
							if (intent != null) {
								startActivity(intent);
							}
						}
						return true;
					// Only cacheable, non-live items download; the bound cache service is called
					// directly, otherwise a DOWNLOAD intent starts it with AUTOPLAY true.
					case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
					    	    	intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null,
					    	    			getApplicationContext(), AudioCacheService.class);
					    	    	intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
					    	    	intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
					    	    	startService(intent);
								}
							}
						}
						return true;
					// Same as download-and-play, but with autoplay false.
					case CONTEXT_MENU_GROUP_CACHE_TRACK:
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
					    	    	intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null,
					    	    			getApplicationContext(), AudioCacheService.class);
					    	    	intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
					    	    	intent.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
					    	    	startService(intent);
								}
							}
						}
						return true;
					case CONTEXT_MENU_GROUP_PLAY_TRACK:
						playTrack(index);
						return true;
					// Behaves exactly like playing the track.
					case CONTEXT_MENU_GROUP_PLAY_FROM_POSITION_IN_CACHE:
						playTrack(index);
						return true;
					case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
						if (playlist != null && audioCacheService != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
						return true;
					// Pause and stop act only on the row that is the current track of this
					// playlist in the service, with auto-resume turned off first.
					case CONTEXT_MENU_GROUP_PAUSE:
						if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							audioService.setPlayerType(3);
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getPauseAction(), null, Radio32251.this, audioService.getClass());
							startService(intent);
						}
						return true;
					case CONTEXT_MENU_GROUP_STOP_PLAYING_TRACK:
						if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							audioService.setPlayerType(3);
							audioService.setAutoResume(false);
							intent = new Intent(audioService.getStopAction(), null, Radio32251.this, audioService.getClass());
							startService(intent);
						}
						return true;
					case CONTEXT_MENU_GROUP_PLAY_FROM_START:
						// The current track of this playlist seeks to its start; any row's saved
						// cache position goes back to 0. The list refreshes whenever a position
						// was reset.
						if (audioService != null && playlist != null) {
							boolean dirty = false;
							if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
								audioService.setPlayerType(3);
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								if (audioCacheService != null) {
									audioCacheService.setProgress(playlist.getItemUri(index), 0);
								}
								dirty = true;
							} else if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
								dirty = true;
							}
							if (dirty) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						return true;
					// Stores the item and opens the progress dialog; onPrepareDialog starts the
					// lookup for pendingItem.
					case CONTEXT_MENU_GROUP_TRACK_INFO:
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null) {
								pendingItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
						return true;
					// Deletes the cached file through the bound cache service, or by a DELETE
					// intent when it is not bound.
					case CONTEXT_MENU_GROUP_DELETE_CACHED_TRACK:
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null) {
								if (audioCacheService != null) {
									audioCacheService.deleteItem(audioItem.getUri());
								} else {
					    	    	intent = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null,
					    	    			getApplicationContext(), AudioCacheService.class);
					    	    	intent.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", audioItem.getUri());
					    	    	startService(intent);
								}
							}
						}
						return true;
					default:
						break;
				}
			}
			return super.onContextItemSelected(item);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Inflates the controls, wires listeners and theme, restores saved fields, then picks
			// the playlist source: with the manager idle an expandable playlist is loaded from
			// file and a fixed one is built at once; with it busy, its broadcast supplies the
			// playlist later.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.audio_list);

			Resources res = getResources();

			// The controls stub becomes the radio layout; a failed inflate hides it, and a color
			// string that doesn't parse keeps the default title color.
			ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
			if (stub != null) {
				stub.setLayoutResource(R.layout.radio_controls);
				stub.setInflatedId(-1);
				View view = stub.inflate();
				if (view == null) {
					stub.setVisibility(View.GONE);
				} else {
					TextView textView = null;
					textView = (TextView)view.findViewById(R.id.track_title);
					if (textView != null) {
						try {
							textView.setTextColor(ColorUtil.parseHexColor("#bebebe"));
						} catch (IllegalArgumentException ex) {
							// keep the default text color
						}
					}
				}
			}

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
			// These controls are only wired to onClick, which tells them apart by id.
			for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
				View control = findViewById(id);
				if (control != null) {
					control.setOnClickListener(this);
				}
			}

			if (themeStyle == -1) {
				themeStyle = ActivityHelper.getThemeStyle(this);
			}
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				boolean drawable = themeHelper.resolve(this, "button_grid");
				ActivityHelper.setupHomeButton(actionBar, false, drawable);
				ActivityHelper.applyTheme(this, actionBar, themeStyle);
			}
			ListView listView = getListView();
			registerForContextMenu(listView);
			backgroundImage = (ImageView)findViewById(R.id.background_image);
			if (backgroundImage != null) {
				ImageLoader.loadImage(backgroundImage, res, R.drawable.radio32251_background_image);
			}
	        View background = findViewById(R.id.background_frosting);
	        if (background != null) {
		        background.setBackgroundColor(2134061875);
	        }
			boolean restoringTrackInfo = false;
			// restoringTrackInfo is true when a lookup was pending or the dialog was showing; a
			// saved title is pushed to the view at once.
			if (savedInstanceState != null) {
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				lastHtml = savedInstanceState.getString("LastBad7Html");
				pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
				restoringTrackInfo = (pendingItem != null) || showingTrackInfo;
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null) {
					setTrackTitle(statusText);
				}
				progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}
			needsRestore = false;
			if (!Radio32251_PlaylistManager.isLoadingOrExpanding(this)) {
				// The playlist manager has no playlist yet; load the saved one
				// if it isn't too old
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio32251_track_types, R.array.Radio32251_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
					// Normally a saved playlist up to a day old is accepted; while track info is
					// being restored the age limit passed is 0.
					loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0);
				} else {
					// Use the original, non-expanding playlist
					PlaylistExpander builder = new PlaylistExpander(Radio32251.this);
					playlist = builder.setName("Radio32251/radio_playlist_269106_130378_32251")
						.setResources(this, R.array.Radio32251_track_files, R.array.Radio32251_track_titles, R.array.Radio32251_track_descriptions, R.array.Radio32251_track_types)
						.setExpansionMode(ExpansionMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
					// No load is started on this path, so the adapter is attached right away.
					updateListAdapter(listView);
				}
			} else {
				// A fresh start recomputes expandability, while after recreation the restored
				// flags stand; a running expansion shows the spinner.
				if (savedInstanceState == null) {
					// We have a valid playlist from Radio32251_PlaylistManager
					needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio32251_track_types, R.array.Radio32251_track_files);
				}
				if (Radio32251_PlaylistManager.isExpanding(this)) {
				    showRefreshProgress();
				}
			}
	        // Volume keys adjust the music stream while this screen is in front.
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
			ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
			ActivityTheme.apply(this);
	        final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		    Display display = windowManager.getDefaultDisplay();
		    if (display != null) {
		    	lastRotation = display.getRotation();
		    }
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// Menu items get the raw list position as id and the handler adds listOffset again.
			// Entries appear only for a valid index: track info when the item exists, ringtone
			// only with telephony, the others by their flags.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int index = info.position; // position in the list view
			index += listOffset;
			if (playlist != null && playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(CONTEXT_MENU_GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			// Creates the about dialog, an indeterminate progress dialog whose cancel goes to
			// CancelTaskListener, or the track info dialog around a newly inflated view kept in
			// trackInfoView.
			Dialog dialog = null;
			if (id == DIALOG_ABOUT) {
				dialog = AboutDialogs.createAboutDialog(this);
			} else if (id == DIALOG_GETTING_TRACK_INFO) {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
		        progressDialog.setOnCancelListener(new CancelTaskListener(this));
		        dialog = progressDialog;
			} else if (id == DIALOG_TRACK_INFO) {
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new ProgressCancelListener(this))
					.create();
			} else {
				dialog = super.onCreateDialog(id);
			}
			return dialog;
		}

		@Override
		protected void onUserLeaveHint() {
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			super.onPrepareDialog(id, dialog);
			// Each info section shows heading, divider and text when its value is non-empty and
			// hides all three otherwise; an empty title shows track_has_no_title.
			if (id == DIALOG_TRACK_INFO) {
				if (showingTrackInfo && trackInfoView != null) {
					TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new ScrollToRunnable(this, scroller));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			} else if (id == DIALOG_GETTING_TRACK_INFO) {
				// Preparing the progress dialog starts the lookup: live streams query stream
				// status unless the URL equals lastHtml, which yields empty metadata at once;
				// assets are read from the playlist folder; other items load from their URI.
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String url = item.getUri();
						if (isNewMetadata(url)) {
							pendingItem = item;
			    			PlaybackListener listener = new PlaybackListener(this, item);
			    			StreamStatusTask task = null;
							task = new StreamStatusTask(listener);
							pendingTask = task;
				    		task.execute(url);
						} else {
							StreamMetadata streamMetadata = StreamMetadata.empty();
							fetchMetadata(item, streamMetadata);
						}
					} else {
						pendingItem = item;
						final TrackInfoListener listener = new TrackInfoListener(this, item);
						if (item.isAsset()) {
					    	final MetadataTask task = new MetadataTask(listener);
					    	pendingTask = task;
							AssetFileDescriptor desc;
							try {
								String url = item.getUri();
								String audioFolder = playlist != null ? playlist.getFolder() : null;
								// E.g. folder audio and URI a.mp3 open audio/a.mp3; with no folder
								// the URI is used alone.
								String fullTrackName = (audioFolder == null || "".equals(audioFolder)) ?
										url : audioFolder + '/' + url;
								desc = getAssets().openFd(fullTrackName);
								task.execute(desc);
							} catch (IOException e) {
								// A failed open clears the pending lookup and posts
								// Radio32251ShowTrackRunnable for the item.
								e.printStackTrace();
								pendingTask = null;
								pendingItem = null;
						        if (uiHandler != null) {
						        	uiHandler.post(new Radio32251ShowTrackRunnable(this, item));
						        }
							}
						} else {
					    	final StreamLoadTask task = new StreamLoadTask(listener);
					    	pendingTask = task;
							String url = item.getUri();
				    		task.execute(url);
						}
					}
				} else {
				    // With no pending item an error runnable is posted instead.
				    if (uiHandler != null) {
				    	uiHandler.post(new Radio32251TrackInfoErrorRunnable(this));
				    }
				}
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getSupportMenuInflater();
	    	inflater.inflate(R.menu.radio_list_options_menu, menu);
	    	// Share stays only when shareInOptions, with its intent built now; refresh stays only
	    	// when needRefreshAction, and a spinner requested earlier appears once the item
	    	// exists.
	    	if (shareInOptions) {
				MenuItem item = menu.findItem(R.id.share);
				if (item != null) {
					ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
					if (actionProvider != null) {
						actionProvider.setShareHistoryFileName("share_history.xml");
						actionProvider.setShareIntent(buildShareIntent());
					}
				}
	    	} else {
				menu.removeItem(R.id.share);
	    	}
		    inflater.inflate(R.menu.default_options_menu, menu);
		    if (needRefreshAction) {
				refreshItem = menu.findItem(R.id.refresh);
				if (progressWhenReady) {
					showRefreshProgress();
				}
			} else {
				refreshItem = null;
				menu.removeItem(R.id.refresh);
			}
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		protected void onDestroy() {
			// Cancels any running lookup, drops the service reference and detaches the background
			// image's drawables.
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
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	        // Tapping a row plays the playlist index at position plus listOffset.
	        final int index = position + listOffset;
			if (index >= 0) {
				playTrack(index);
	        }
	        super.onListItemClick(l, v, position, id);
	    }

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Items that set forActionBar are reported handled here; the shuffle items leave it
			// false, so ActivityHelper and the superclass also see them.
			boolean forActionBar = false;
			boolean newForActionBar = false;
			Intent intent = null;
			switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
	                intent = new Intent(audioService.getStopAction(), null, Radio32251.this, audioService.getClass());
					startService(intent);
				}
				forActionBar = newForActionBar = true;
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				forActionBar = newForActionBar = true;
				break;
			case R.id.share:
	            startActivity(buildShareIntent());
				forActionBar = newForActionBar = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
    				setRepeatMode(RepeatMode.OFF, null);
    				forActionBar = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
					forActionBar = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
					forActionBar = true;
				}
				break;
			case R.id.goto_current_track:
				// Scrolls to the service's current track when it plays this playlist and the index
				// is valid, taking listOffset back off; otherwise a toast.
				if (isPlayingThisPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				forActionBar = newForActionBar = true;
				break;
			default:
				break;
			}
			return forActionBar || newForActionBar ||
					ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		@Override
		protected void onPause() {
			ActivityHooks.onPause(this);
			super.onPause();
			// The scroll position is saved on every pause for updateListAdapter to restore.
			savePlaylistState();
			retainingConfig = false;
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			// After a restart an expandable playlist follows the manager's status: EXPANDED
			// re-expands and SAVED reloads the file with a one-day age limit.
			if (playlistExpandable) {
				ActivityHooks.onRestart();
				PlaylistStatus status = Radio32251_PlaylistManager.getStatus(this);
				if (status == PlaylistStatus.EXPANDED) {
					expandPlaylist();
				} else if (status == PlaylistStatus.SAVED) {
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				}
			}
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			// Kept until onResume applies it to the list.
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
		public Object onRetainNonConfigurationInstance() {
			// Marks a configuration change under way; onPause clears the flag.
			retainingConfig = true;
			return super.onRetainNonConfigurationInstance();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Keys match those read in onCreate; the dialog's scroll offset is captured only while
			// it is showing.
			super.onSaveInstanceState(outState);
			listState = getListView().onSaveInstanceState();
			outState.putParcelable("listState", listState);
			if (pendingItem != null) {
				outState.putParcelable("GettingTrackInfo", pendingItem);
			}
			outState.putString("LastBad7Html", lastHtml);
			outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
			if (showingTrackInfo && trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
			outState.putString("TrackInfoTitle", trackInfoTitle);
			outState.putString("TrackInfoAlbum", trackInfoAlbum);
			outState.putString("TrackInfoArtist", trackInfoArtist);
			outState.putString("TrackInfoYear", trackInfoYear);
			outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
			outState.putString("TrackInfoDescription", trackInfoDescription);
			outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
			outState.putBoolean("NeedRefreshAction", needRefreshAction);
			outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
			outState.putString("StatusText", statusText);
		}

		@Override
	    protected void onStart() {
	        // Binds the audio service unless bound or binding, registers each receiver once since
	        // onStop unregisters and clears them, then refreshes the now-playing display.
	        super.onStart();
			ActivityHooks.onStart(this);
			ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
	        playerType = PodcastPreferences.getPlayerType(this);
			// Bind to service
			if (!serviceBound && !serviceBinding) {
				serviceBinding = true;
				Intent intent = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, Radio32251.this, AudioService.class);
				intent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
	    		if (audioServiceReceiver == null) {
				IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
	    			filter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    			filter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
	    			filter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
	    			filter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
	    			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    			audioServiceReceiver = new Radio32251$AudioServiceReceiver(this);
	    			if (audioServiceReceiver != null) {
	    				registerReceiver(audioServiceReceiver, filter);
	    			}
	    		}
	    		if (setRingtoneReceiver == null) {
	    			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
	    			filter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
	    			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    			setRingtoneReceiver = new Radio32251$SetRingtoneReceiver(this);
	    			if (setRingtoneReceiver != null) {
	    				registerReceiver(setRingtoneReceiver, filter);
	    			}
	    		}
	    		if (playlistManagerReceiver == null) {
	    			IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    			filter.addAction("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    			filter.addAction("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    			filter.addAction("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    			filter.addAction("com.mivorio.dev130378.app269106.Radio32251.PlaylistManager.broadcast.ERROR");
	    			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    			playlistManagerReceiver = new Radio32251$PlaylistManagerReceiver(this);
	    			if (playlistManagerReceiver != null) {
	    				registerReceiver(playlistManagerReceiver, filter);
	    			}
	    		}
			updateNowPlaying();
	    }

		@Override
	    protected void onStop() {
	        super.onStop();
	        // The playlist file is saved only when expandable and the manager is not already
	        // saving or expanding.
	        if (playlistExpandable && !Radio32251_PlaylistManager.isSavingOrExpanding(Radio32251.this)) {
	    		savePlaylistFile();
	        }
			if (trackInfoTask != null) {
				trackInfoTask.cancel(true);
				trackInfoTask = null;
			}
	        if (serviceBound) {
	            unbindService(audioServiceConnection);
	            serviceBound = false;
	        	serviceBinding = false;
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
        	// The cached title view and seek bar are dropped, so the next start looks them up
        	// again and updateNowPlaying sets the title.
        	trackTitleView = null;
        	seekBar = null;
			hideRefreshProgress();
			ActivityHooks.onStop(this);
	    }
}
