/*
 * Shows a radio playlist in a list, sends play, pause, stop, previous and next requests to a bound
 * AudioService as start intents, and mirrors the service's state through three broadcast receivers
 * that onStart registers and onStop removes. The playlist either comes from
 * Radio52972_PlaylistManager, which onCreate asks to load a cached file and, on
 * PLAYLIST_NOT_LOADED, to expand the resource arrays, or is built directly from those arrays when
 * they are not expandable. When the manager reports a loaded or expanded list, the receiver stores
 * it in playlist, calls syncServicePlaylist to carry the service's current track over and calls
 * bindPlaylistToList to show it. The receivers and helper classes share package-private fields
 * such as playlist, audioService, seekBar and statusText. Track information is fetched when its
 * progress dialog is prepared and is shown in a dialog filled from the trackInfo fields, which
 * survive recreation through the saved instance state.
 */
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

public class Radio52972 extends SherlockListActivity implements View.OnClickListener {

   /**
    * loadPlaylist, expandPlaylist and savePlaylist all pass this same name, so loading, expanding
    * and saving address one file.
    */
   private static final String PLAYLIST_FILENAME = "Radio52972_playlist.json";

   /**
    * Name given to every playlist this activity builds, both in expandPlaylist and in the static
    * build in onCreate.
    */
   private static final String EXPANSION_KEY = "Radio52972/radio_playlist_269106_130378_52972";

   // Context menu groups
   private static final int MENU_SET_RINGTONE = 1;
   private static final int MENU_SET_NOTIFICATION_SOUND = 2;
   private static final int MENU_SET_ALARM_SOUND = 3;
   private static final int MENU_SHARE = 4;
   private static final int MENU_TRACK_INFO = 6;
   /**
    * These values are group ids, matched in onContextItemSelected; each menu entry carries the
    * list row position as its item id, and positionOffset is added back to get the playlist index.
    */
   private static final int DOWNLOAD_AND_PLAY = 11;
   private static final int DOWNLOAD_TO_STORE = 12;
   private static final int CANCEL_DOWNLOAD = 13;
   private static final int PLAY_NOW = 14;
   private static final int PLAY_FROM_POSITION_IN_CACHE = 15;
   private static final int PAUSE = 16;
   private static final int STOP = 17;
   private static final int PLAY_FROM_START = 18;
   private static final int DELETE_FROM_CACHE = 19;

   // Dialog ids
   private static final int ID_DIALOG_ABOUT = 0;
   static final int ID_DIALOG_TRACK_INFO = 2;
   static final int ID_DIALOG_GETTING_TRACK_INFO = 3;

   private static boolean initialized = true;
   /**
    * Static and shared by all instances; onCreate uses it to resolve the "button_grid" icon for
    * the action bar's home button.
    */
   private static IconResolver buttonGridStyler = new IconResolver();

   private TextView trackTitleView;

   private ImageView albumArtView;

   private ImageButton playButton;

   private ImageButton pauseButton;

   private ImageButton stopButton;

   @SuppressWarnings("unused")
   private PlayerType playbackSource = PlayerType.STREAM;
   /**
    * Null until onCreateOptionsMenu finds it, and also null when needRefreshAction is false, which
    * is why showRefreshProgress and hideRefreshProgress check it.
    */
   private MenuItem refreshMenuItem;
   /**
    * -1 means not resolved yet; onCreate fills it once, and it is then reused for the action bar
    * theme and the app title in share text.
    */
   int themeIndex = -1;

   /**
    * A single toast is reused so that quick successive messages replace the shown text instead of
    * queuing separate toasts.
    */
   private Toast statusToast = null;

   // Some preferences variables
   private boolean playlistExpandable;
   /**
    * These flags gate the ringtone, notification and alarm entries both when the context menu is
    * built and when a choice is handled.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share action from the options menu; the context
    * menu's share entry depends on shareEnabled instead.
    */
   private boolean shareActionEnabled = false;

   /**
    * Set true in onRetainNonConfigurationInstance and reset in onPause.
    */
   private boolean retainingInstance;
   /**
    * Playlist index = list row position + positionOffset, and the reverse for setSelection. This
    * private field keeps its default of 0 in this class, so rows and indexes match.
    */
   private int positionOffset;
   /**
    * Package-private so the audio service receiver can update and look them up; onStop clears
    * seekBar, so it is looked up again when needed.
    */
   SeekBar seekBar;
   TextView currentTimeView;
   /**
    * Whether the options menu keeps the refresh item; set only when the playlist is expandable and
    * saved across recreation, since the menu can be built after onCreate.
    */
   private boolean needRefreshAction;
   /**
    * Records a request to show refresh progress made before the refresh item exists;
    * onCreateOptionsMenu replays it, and it is saved across recreation.
    */
   private boolean refreshInProgress;
   private Radio52972CacheRefreshTask pendingLoadTask;

   // Used to hold current playlist
   Playlist playlist;

   CacheStore pendingAction;

   // Bound audio playback service
   AudioService audioService;

   // Bound cache service
   AudioCacheService audioCacheService;

   boolean cacheServiceConnected;

   // Connect to audioService
   boolean serviceConnected = false;
   /**
    * Set just before each bindService call so onStart does not bind again while a bind is pending;
    * onStop resets it only in the branch that unbinds.
    */
   private boolean bindRequested = false;

   // When set, playback restarts from the first track once the list is bound
   boolean needsResync;

   // Used to save information about the current track
   volatile String lastBadHtml;
   /**
    * Inflated when onCreateDialog builds the track info dialog; onPrepareDialog fills its children
    * and onSaveInstanceState reads its scroll position.
    */
   private View trackInfoView;
   /**
    * Non-null while track info is being fetched; it is saved in the instance state so onCreate can
    * treat the fetch as still wanted after recreation.
    */
   AudioItem pendingTrackItem;
   /**
    * Cancelled and cleared in onDestroy; postTrackInfo clears it once results are posted.
    */
   Cancellable trackInfoTask;

   /**
    * Last text passed to setTrackTitle; it is saved and restored across recreation, and the
    * receivers compare it with the no_track string.
    */
   String statusText;

   boolean hasTrackInfo = false;
   // Track info dialog state
   boolean showingTrackInfo;
   /**
    * Captured in onSaveInstanceState only while the info dialog is showing and restored in
    * onCreate, with 0 as the default.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * A Handler made with no arguments binds to the creating thread's Looper, which for an activity
    * is the main thread, so posted runnables run on the UI thread.
    */
   private final Handler handler = new Handler();
   private Radio52972$AudioServiceReceiver audioServiceReceiver;
   private Radio52972$SetRingtoneReceiver setRingtoneReceiver;
   private Radio52972$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Carried from onSaveInstanceState or onRestoreInstanceState into onResume, which applies it
    * once and then clears it.
    */
   private Parcelable listState;
   /**
    * Rotation of the default display at creation, or -1 when no display was returned.
    */
   private int lastRotation = -1;

   /**
    * Each connection is created once per activity, because unbindService must get the same
    * connection object that bindService was given.
    */
   private ServiceConnection audioServiceConnection = new Radio52972AudioServiceConnection(this);
   private ServiceConnection cacheServiceConnection = new Radio52972CacheServiceConnection(this);
   /**
    * The audio service receiver stops its blinking for Playing, Preparing and Stopped and starts
    * it for Paused.
    */
   ProgressHelper loadingOverlay = new ProgressHelper(new Radio52972BlinkRunnable(this));
   /**
    * Posted by updatePlaybackUi one second after it finds the service playing.
    */
   Runnable timeUpdater = new Radio52972ProgressUpdateRunnable(this);

   /**
    * Formats the info for display to user.
    * @param item the track
    * @return the formatted text
    */
   private String formatNowPlaying(AudioItem item) {
      // Stays empty when the item is null or has neither a title nor a URI, yet the result is
      // still wrapped in listening_to below.
      String trackInfo = "";
      String title, album, year, artist, link;
      if (item != null) {
         // Get track information
         if ((title = item.getTitle()) != null && title.length() > 0) {

            artist = item.getArtist();
            album = item.getAlbum();
            year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            trackInfo = title;
            // Only non-empty parts join the bracket, in artist, album, year order: title "Song",
            // artist "A", no album and year "1999" give "Song (A, 1999)", and with only an album
            // "Song (Best)".
            if (hasArtist || hasAlbum || hasYear) {
               trackInfo += " (";
               if (hasArtist) {
                  trackInfo += artist;
                  if (hasAlbum) {
                     trackInfo += ", " + album;
                  }
                  if (hasYear) {
                     trackInfo += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  trackInfo += album;
                  if (hasYear) {
                     trackInfo += ", " + year;
                  }
               }
               else if (hasYear) {
                  trackInfo += year;
               }
               trackInfo += ")";
            }

            if (item.showsUri()) {
               if (trackInfo.length() > 0) {
                  trackInfo += " ";
               }
               trackInfo += item.getUri();
            }
         }
         else if ((link = item.getUri()) != null && link.length() > 0) {
            // Without a title, the URI alone is used, and artist, album and year are ignored.
            trackInfo = item.getUri();
         }
      }
      // The built text is passed as the argument of the listening_to format string, so the result
      // always carries that string's wording.
      return getString(R.string.listening_to, trackInfo);
   }

   /**
    * Allows the user to set the selected audio as their ringtone, notification sound or alarm.
    * @param contextIndex the index of the selected audio file
    * @param type RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
    */
   private void setAsSound(int contextIndex, int type) {

      // Check to see if we can store the file. We won't be able to if there is no external storage.
      String state = Environment.getExternalStorageState();
      // The chosen sound must be stored as a file, which needs mounted external storage; otherwise
      // the user only sees a toast.
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(contextIndex)) {
               item = playlist.getItem(contextIndex);
            }
            if (item != null) {
               // A live stream has no fixed file, so it cannot become a ringtone, notification or
               // alarm sound.
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG)
                        .show();
               }
               else if (isGsmPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                  // Ringtones also require isGsmPhone, while notification and alarm sounds need no
                  // phone check; the item, its playlist folder and the sound type go to
                  // SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
               else {
                  // Reached only for a ringtone request on a device that isGsmPhone rejects.
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
      else {
         // Can't save the file because there is no external storage
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG)
               .show();
      }
   }

   private void loadPlaylist(long maxAge) {
      // Asks the manager to load the saved playlist file; onCreate passes 24 * 60 * 60 * 1000 =
      // 86,400,000 milliseconds, or 0 when track info is wanted. The playlist manager receiver
      // handles the outcome: PLAYLIST_LOADED adopts the list, and PLAYLIST_NOT_LOADED starts an
      // expansion.
      Intent loadCachedPlaylist = new Intent("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.LOAD", null,
            Radio52972.this, Radio52972_PlaylistManager.class);
      loadCachedPlaylist.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      loadCachedPlaylist.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(loadCachedPlaylist);
   }

   // Binds an expanded playlist to the list.
   void bindPlaylistToList(ListView listView) {
      if (listView != null) {
         // The adapter is created only once; later calls swap the new playlist into the existing
         // adapter so the list view keeps the same adapter.
         if (getListAdapter() == null) {
            // Convenience class to bind a playlist to the list.
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(Radio52972.this, playlist,
                  R.layout.audio_list_row_radio52972);
            setListAdapter(playlistAdapter);
         }
         else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(playlist);
            }
         }

         // Restore scroll position
         SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
         if (sharedPreferences != null) {
            // Written by savePlaybackState; with no saved values, row 0 at offset 0 is selected.
            int anchorIndex = sharedPreferences.getInt("listIndex", 0);
            int offsetFromTop = sharedPreferences.getInt("listTop", 0);
            ListView view = getListView();
            view.setSelectionFromTop(anchorIndex, offsetFromTop);
         }

         // Handles a pending resync request. It restarts from track 0 when the service is stopped,
         // or when it is paused on a different list. The flag is cleared afterwards so this
         // happens at most once per request.
         if (needsResync && playlist != null && audioService != null) {
            boolean sameList = playlist.isSameAs(audioService.getPlaylist());
            // && binds tighter than ||, so this reads isStopped() || (isPaused() && !sameList).
            if (audioService.isStopped() || audioService.isPaused() && !sameList) {
               playTrackAt(0);
            }
            needsResync = false;
         }
      }
   }

   // Updates the track information on the UI thread
   void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
      // Both are cleared before posting, so a save of instance state taken after this point does
      // not record a fetch as still pending.
      trackInfoTask = null;
      pendingTrackItem = null;
      if (handler != null) {
         handler.post(new Radio52972StreamInfoRunnable(this, item, metadata));
      }
   }

   // Fills the track info fields from a stream's metadata
   void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
      // The second test compares references with the object StreamMetadata.empty() returns, not
      // contents; with no usable metadata only the item's own title is shown.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String newline = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            // For item title "Station" and song title "Tune", the dialog title becomes "Station",
            // a blank line, then "Tune".
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         }
         else {
            trackInfoTitle = item.getTitle();
         }
         // Status 0 reads as offline and any other value as online, followed by listener, peak,
         // maximum and bitrate lines joined by the platform line separator.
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
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
      }
      else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Streams have no artist, album or year here; the empty strings make onPrepareDialog hide
      // those rows.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      // The description always comes from the item, with or without metadata.
      trackInfoDescription = item.getDescription();
   }

   private void setPlaylistMode(PlayOrder mode, String message) {
      if (playlist != null) {
         // The activity's list, the service's list and the saved preference are each updated,
         // because they may be separate Playlist objects.
         playlist.setPlayOrder(mode);
      }

      // Change it in the service if possible.
      if (audioService != null) {
         // Only the service's current playlist gets the new order; if the service has none, the
         // order is still stored in the preference.
         Playlist svcPlaylist = audioService.getPlaylist();
         if (svcPlaylist != null) {
            svcPlaylist.setPlayOrder(mode);
         }
      }

      // Save this as the default preference
      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity",
            Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            // Stored under PLAYLIST_MODE in the shared AudioActivity preferences; commit writes
            // synchronously before the toast.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      // Let the user know?
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void setRepeatMode(RepeatMode mode, String message) {
      // Change it in the service if possible.
      if (audioService != null) {
         // Here the service gets the mode through its own setter rather than through its playlist,
         // unlike setPlaylistMode.
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      // Save this as the default preference
      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev130378.app269106.AudioActivity",
            Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            // Stored under REPEAT_MODE next to PLAYLIST_MODE; a null or empty message (as from the
            // options menu) shows no toast.
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      // Let the user know?
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   void updatePlayPauseButtons(boolean running) {
      // Hides the pause indicator unless we are currently playing
      running = running && isPlayingThisPlaylist();
      // Calling setVisibility on null View might cause a crash
      // as sometimes the screen is not built yet.
      if (playButton == null) {
         // Buttons are looked up lazily; when running is true the play button hides and the pause
         // button shows, and the other way round, so exactly one is visible.
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (running) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (running) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   boolean isCachedFile(String url) {
      // True only when the cache service is bound, the URL is non-empty and a file exists at the
      // path the cache service gives for that URL.
      return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getFilePath(url)).exists();
   }

   // True when the URL differs from the last one whose metadata request failed.
   boolean differsFromLastHtml(String url) {
      // A null URL counts as not different, so onPrepareDialog posts empty metadata instead of
      // starting a request.
      boolean isDifferent = false;
      if (url != null) {
         isDifferent = !url.equals(lastBadHtml);
      }
      return isDifferent;
   }

   void playTrackAt(int position) {
      if (playlist != null) {
         // position is a playlist index; the list adapter must already be set, because its item is
         // read on the next line without a null check.
         playlist.setCurrentIndex(position);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(position);
      if (item != null && audioService != null) {
         // The service gets this activity's playlist before the start intent, so TRACK_INDEX
         // refers to positions in this list.
         audioService.setPlaylist(playlist);
         audioService.setPlayerType(3);
         audioService.setAutoResume(false);
         Intent startIntent = new Intent(audioService.getPlayAction(), null, Radio52972.this, audioService.getClass());
         startIntent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", position);
         startService(startIntent);
         // Clearing the cached view makes the next updatePlaybackUi call setTrackTitle, since it
         // only does so when trackTitleView is null.
         trackTitleView = null;
         // Without a connection, the same start intent is used to bind; the display is refreshed
         // here only when the service is already connected.
         if (!serviceConnected) {
            bindRequested = true;
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            // Update the display
            updatePlaybackUi();
         }
      }
   }

   // Carries the service's current track and state over to a newly loaded playlist
   void syncServicePlaylist(Playlist newPlaylist) {
      // Does nothing without a service or a new list; when the service has no playlist, the new
      // list is handed over as it is.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // Playlist.prepareComparison() is static and runs before the comparisons below.
            Playlist.prepareComparison();
            // Callers in the playlist receiver assign the playlist field first, so here it is
            // usually the same object as newPlaylist; a matching list keeps its own current index
            // and only takes the state.
            if (!servicePlaylist.matches(playlist)) {
               if (!servicePlaylist.isSameAs(newPlaylist)) {
                  // The service is playing an unrelated list, so it keeps its own playlist and
                  // nothing is handed over.
                  return;
               }
               int index = servicePlaylist.getCurrentIndex();
               // The service's own index is kept only if its item is the service's current item;
               // otherwise the current item is searched for in the new list.
               if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem current = audioService.getCurrentItem();
                  if (current != null) {
                     index = newPlaylist.indexOf(current);
                     if (index == -1) {
                        // When the item is not found as such, its URI is tried, so a reloaded copy
                        // of the same track still matches.
                        index = newPlaylist.indexOfUri(current.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               // An index of -1 or out of range leaves the new list's current index unchanged; for
               // example, if the current item's URI is found at position 5, the new list's current
               // index becomes 5.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Copied so list rows can reflect whether the service is playing, paused or stopped.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         // Reached for a matching list, a same list or a service with no list, never after the
         // early return above.
         audioService.setPlaylist(newPlaylist);
         audioService.setPlayerType(3);
      }
   }

   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // Created with empty text on first use and reused after that.
         if (statusToast == null) {
            statusToast = Toast.makeText(Radio52972.this, "", Toast.LENGTH_SHORT);
         }
         if (statusToast != null) {
            statusToast.setText(message);
            statusToast.show();
         }
      }
   }

   void setTimeText(String text) {
      // Looked up lazily, because receivers may call this before the view is found or after
      // onStop.
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }

   private String getSoundTypeName(int type) {
      String name;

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
            // Callers pass only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM;
            // any other value throws.
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }

   final void setTrackTitle(String title) {
      statusText = title; // For orientation changes
      // The view is looked up lazily; playTrackAt and onStop clear it so it is found again.
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   final void expandPlaylist() {
      // The expander builds an empty named playlist that becomes the manager's current playlist;
      // the resource array ids travel as extras, and the manager fills the list and saves it to
      // PLAYLIST_FILENAME.
      Intent expandAndCache = new Intent("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio52972_PlaylistManager.class);
      Playlist newList = new PlaylistExpander(Radio52972.this).setName(EXPANSION_KEY).setExpansionMode(ExpansionMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      if (newList != null) {
         // Set before the EXPAND intent is started, so the manager's shared current playlist is
         // the new one when the request arrives.
         Radio52972_PlaylistManager.setCurrentPlaylist(newList);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio52972_track_files);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio52972_track_titles);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio52972_track_descriptions);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio52972_track_types);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         expandAndCache.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandAndCache);
         // Hidden again when PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the playlist
         // receiver, or in onStop.
         showRefreshProgress();
      }
      else {
         // If no list could be built, the toast is shown and the existing playlist, possibly null,
         // is bound again.
         Toast.makeText(Radio52972.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         bindPlaylistToList(getListView());
      }
   }

   final PlayOrder getPlaylistMode() {
      PlayOrder mode = null;
      if (mode == null) {
         // The order comes from the activity's list first, then the service, then SEQUENTIAL, so
         // the first load uses the service's order when the activity has no list.
         if (playlist != null) {
            mode = playlist.getPlayOrder();
         }
         else if (audioService != null) {
            mode = audioService.getPlayOrder();
         }
         else {
            mode = PlayOrder.SEQUENTIAL;
         }
      }
      return mode;
   }

   private void savePlaybackState() {

      // Save the current position in the playlist and we are done.
      int listIndex = getListView().getFirstVisiblePosition();
      // The pixel offset of the first visible row is saved too, so the exact scroll position can
      // be restored and not just the row.
      View topView = getListView().getChildAt(0);
      // If row 12 is the first visible row and its top is at -40, bindPlaylistToList later calls
      // setSelectionFromTop(12, -40); an empty list gives row 0 at 0.
      int top = topView == null ? 0 : topView.getTop();
      SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", top);
            if (playlist != null) {
               // Player state and current track are written only when a playlist exists; the list
               // position is written either way.
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Compares this activity's playlist with the service's playlist using isSameAs(). It is false
    * when either one is missing.
    */
   final boolean isPlayingThisPlaylist() {
      boolean playing = false;
      if (audioService != null && playlist != null) {
         playing = playlist.isSameAs(audioService.getPlaylist());
      }
      return playing;
   }

   private boolean isGsmPhone() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // True for any phone type other than PHONE_TYPE_NONE, and also when no TelephonyManager is
      // returned.
      boolean isGsm = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      return isGsm;
   }

   private Intent createShareIntent() {
      String trackInfo = "";
      String trackName = "";
      AudioItem item = null;
      // The service's now-playing text is used whenever the service has a track, even when that
      // track belongs to another playlist.
      if (audioService != null && audioService.hasTrack()) {
         trackName = audioService.getNowPlayingText();
         // Get track information
         if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
            trackInfo = getString(R.string.listening_to, trackName);
         }

         // Show the link only if preference is checked
         item = audioService.getCurrentItem();
         if (item != null && item.showsUri()) {
            if (trackInfo.length() > 0) {
               trackInfo += " ";
            }
            trackInfo += item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         // Without a service track, the activity's own current item is used through
         // formatNowPlaying.
         trackInfo = formatNowPlaying(playlist.getCurrentItem());
      }
      if (trackInfo.length() == 0) {
         // If nothing else gave text, the app title is shared in the listening_to phrase, so the
         // share text is never empty.
         trackInfo = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
      return shareIntent;
   }

   private void showRefreshProgress() {
      // The menu is not populated until the action bar is ready.
      // In the mean time, record a request to show the progress and
      // we will display it later when the refresh button is created.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         // The progress has now been shown, so the pending request is cleared and not replayed.
         refreshInProgress = false;
      }
      else {
         refreshInProgress = true;
      }
   }

   final void hideRefreshProgress() {
      // The menu is not populated until the action bar is ready.
      // Nothing to do in case we haven't drawn the refresh button yet.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }

   final void updatePlaybackUi() {
      // Does nothing unless the service plays this activity's playlist, so another list's playback
      // never changes these controls.
      if (audioService != null && isPlayingThisPlaylist()) {
         // Set the caption to the title of the current track
         if (audioService.hasTrack()) {
            // The title is only refreshed when the cached view was cleared, which happens in
            // playTrackAt and onStop.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            // A position of -1 shows "0:00"; any other value is formatted with TimeFormat.
            if (position != -1) {
               setTimeText(TimeFormat.format(position));
            }
            else {
               setTimeText("0:00"); //$NON-NLS-1$
            }
            if (audioService.isPlaying() && currentTimeView != null) {
               // The time updater is posted only while playing, one second from now.
               currentTimeView.postDelayed(timeUpdater, 1000);
            }
         }
         else {
            setTimeText("0:00"); //$NON-NLS-1$
         }

         // Set play/pause buttons
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   final void savePlaylist() {
      Intent savePlaylist = new Intent("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.action.SAVE", null,
            Radio52972.this, Radio52972_PlaylistManager.class);
      savePlaylist.putExtra("com.mivorio.dev130378.app269106.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // The activity's list is set as the manager's shared current playlist before the SAVE intent
      // is started, as expandPlaylist does before EXPAND.
      Radio52972_PlaylistManager.setCurrentPlaylist(playlist);
      startService(savePlaylist);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // The hook runs before super.onBackPressed, which may finish the activity.
      ActivityHooks.onBackPressed(Radio52972.this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               // The service is switched to this activity's playlist even when it was playing
               // another one.
               audioService.setPlaylist(playlist);
               audioService.setPlayerType(3);
               Intent startIntent = new Intent(audioService.getPlayAction(), null, Radio52972.this,
                     audioService.getClass());
               // The current index is passed on as it is, including -1 when the list has no
               // current track; 0 is used when there is no playlist.
               int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
               startIntent.putExtra("com.mivorio.dev130378.app269106.extra.TRACK_INDEX", currentIndex);
               startIntent.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
               startService(startIntent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio52972.this,
                     audioService.getClass());
               startService(pauseIntent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio52972.this, audioService.getClass());
               startService(stopIntent);
            }
         }
         else if (id == R.id.prev) {
            // With the service on this list the request goes to it; otherwise only the list's own
            // cursor moves and the rows are redrawn, and nothing plays.
            if (isPlayingThisPlaylist()) {
               Intent nextIntent = new Intent(audioService.getPreviousAction(), null, Radio52972.this, audioService.getClass());
               startService(nextIntent);
            }
            else if (playlist != null) {
               // not much to do here if nothing is playing, we just update the
               // list
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(Radio52972.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next) {
            // Handled like previous, with playlist.next(NextMode.MANUAL) moving the cursor when
            // the service is not on this list.
            if (isPlayingThisPlaylist()) {
               Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio52972.this, audioService.getClass());
               startService(nextIntent);
            }
            else if (playlist != null) {
               // not much to do here if nothing is playing, we just update the list
               playlist.next(NextMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               Toast.makeText(Radio52972.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two orders: SEQUENTIAL becomes SHUFFLE, and any other order
            // becomes SEQUENTIAL.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            // The repeat mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
            // playlist it starts from OFF.
            switch (repeatMode) {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  // Stop looping entire list but continue playing
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         // Items with id -1 are passed to the superclass without group handling.
         case -1:
            handled = super.onContextItemSelected(item);
            break;
         default:
            // The item id holds the list row position set in onCreateContextMenu, so adding
            // positionOffset gives the playlist index.
            int contextIndex = item.getItemId() + positionOffset;
            switch (item.getGroupId()) {
               case MENU_SET_RINGTONE:
                  // A disabled entry is still reported as handled, so the menu does not pass it
                  // on.
                  if (ringtoneEnabled) {
                     setAsSound(contextIndex, RingtoneManager.TYPE_RINGTONE);
                  }
                  handled = true;
                  break;
               case MENU_SET_NOTIFICATION_SOUND:
                  if (notificationSoundEnabled) {
                     setAsSound(contextIndex, RingtoneManager.TYPE_NOTIFICATION);
                  }
                  handled = true;
                  break;
               case MENU_SET_ALARM_SOUND:
                  if (alarmSoundEnabled) {
                     setAsSound(contextIndex, RingtoneManager.TYPE_ALARM);
                  }
                  handled = true;
                  break;
               case MENU_SHARE:
                  if (shareEnabled) {
                     Intent intent = null;
                     if (playlist != null) {
                        final AudioItem foundItem = playlist.getItem(contextIndex);
                        if (foundItem != null) {
                           // The share text describes the selected row, not the track being
                           // played.
                           String trackInfo = formatNowPlaying(foundItem);

                           // If we are not listening to anything, and we have a track selected,
                           // give the user something to send.
                           if (trackInfo.length() == 0) {
                              trackInfo = getString(R.string.listening_to,
                                    ActivityHelper.getAppTitle(Radio52972.this, themeIndex));
                           }
                           intent = new Intent(Intent.ACTION_SEND);
                           intent.setType("text/plain"); //$NON-NLS-1$
                           intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        }
                        else {
                           Toast.makeText(Radio52972.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                 .show();
                        }
                     }
                     else {
                        Toast.makeText(Radio52972.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                     }
                     if (intent != null) {
                        startActivity(intent);
                     }
                  }
                  handled = true;
                  break;
               case MENU_TRACK_INFO:
                  if (playlist != null) {
                     AudioItem foundItem = playlist.getItem(contextIndex);
                     if (foundItem != null) {
                        // The progress dialog starts loading the track info
                        pendingTrackItem = foundItem;
                        // pendingTrackItem is set first because onPrepareDialog for this id reads
                        // it to start the fetch.
                        showDialog(ID_DIALOG_GETTING_TRACK_INFO);
                     }
                  }
                  handled = true;
                  break;
               case DOWNLOAD_AND_PLAY:
                  if (playlist != null) {
                     AudioItem foundItem = playlist.getItem(contextIndex);
                     // Only cacheable items that are not live streams are downloaded; any other
                     // item is ignored without a message.
                     if (foundItem != null && foundItem.isCacheable() && !foundItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                           // The third argument matches the AUTOPLAY extra of the intent path:
                           // true here, false for DOWNLOAD_TO_STORE.
                           audioCacheService.download(foundItem.getUri(), false, true);
                        }
                        else {
                           // Without a bound cache service, the same request is sent as a start
                           // intent, which can start the service.
                           Intent download = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(), AudioCacheService.class);
                           download.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", foundItem.getUri());
                           download.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", true);
                           startService(download);
                        }
                     }
                  }
                  handled = true;
                  break;
               case DOWNLOAD_TO_STORE:
                  if (playlist != null) {
                     AudioItem foundItem = playlist.getItem(contextIndex);
                     if (foundItem != null && foundItem.isCacheable() && !foundItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(foundItem.getUri(), false, false);
                        }
                        else {
                           Intent download = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DOWNLOAD", null,
                                 getApplicationContext(), AudioCacheService.class);
                           download.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", foundItem.getUri());
                           download.putExtra("com.mivorio.dev130378.app269106.extra.AUTOPLAY", false);
                           startService(download);
                        }
                     }
                  }
                  handled = true;
                  break;
               case CANCEL_DOWNLOAD:
                  // Cancelling needs the bound cache service; there is no intent fallback.
                  if (playlist != null && audioCacheService != null) {
                     AudioItem foundItem = playlist.getItem(contextIndex);
                     if (foundItem != null) {
                        audioCacheService.cancelDownload(foundItem.getUri());
                     }
                  }
                  handled = true;
                  break;
               case PLAY_NOW:
                  // Playing from the cached position and playing now both restart through
                  // playTrackAt with the same index.
                  playTrackAt(contextIndex);
                  handled = true;
                  break;
               case PLAY_FROM_POSITION_IN_CACHE:
                  playTrackAt(contextIndex);
                  handled = true;
                  break;
               case PAUSE:
                  // Pause and stop act only when the selected row is the service's current track
                  // on this same list.
                  if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                     if (playlist.isCurrentIndex(contextIndex)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio52972.this,
                              audioService.getClass());
                        startService(pauseIntent);
                     }
                  }
                  handled = true;
                  break;
               case STOP:
                  if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                     if (playlist.isCurrentIndex(contextIndex)) {
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio52972.this,
                              audioService.getClass());
                        startService(stopIntent);
                     }
                  }
                  handled = true;
                  break;
               case PLAY_FROM_START:
                  if (audioService != null && playlist != null) {
                     boolean updated = false;
                     // If we are playing the cached file
                     if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(contextIndex)) {
                        // For the track being played, the player seeks to 0 and its stored cache
                        // progress is reset, so it restarts from the beginning.
                        audioService.setPlayerType(3);
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                           audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                        }
                        updated = true;
                     }
                     else if (audioCacheService != null) {
                        // For any other row, only the stored progress is reset, which takes effect
                        // the next time that track plays.
                        audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                        updated = true;
                     }

                     // The rows are redrawn only when a progress value changed.
                     if (updated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                           adapter.notifyDataSetChanged();
                        }
                     }
                  }
                  handled = true;
                  break;
               case DELETE_FROM_CACHE:
                  if (playlist != null) {
                     AudioItem foundItem = playlist.getItem(contextIndex);
                     if (foundItem != null) {
                        if (audioCacheService != null) {
                           // Deleting prefers the bound service and falls back to a DELETE intent
                           // for the cache service.
                           audioCacheService.deleteItem(foundItem.getUri());
                        }
                        else {
                           Intent deleteItem = new Intent("com.mivorio.dev130378.app269106.AudioCache.action.DELETE", null,
                                 getApplicationContext(), AudioCacheService.class);
                           deleteItem.putExtra("com.mivorio.dev130378.app269106.extra.FROM_URI", foundItem.getUri());
                           startService(deleteItem);
                        }
                     }
                  }
                  handled = true;
                  break;
               // Unknown groups, such as the platform's own entries, go to the superclass.
               default:
                  handled = super.onContextItemSelected(item);
            }
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The layout has to be set before any findViewById below.
      setContentView(R.layout.audio_list);

      // Inflate the radio controls into the stub
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         // The stub is filled with the radio control bar.
         stub.setLayoutResource(R.layout.radio_controls);
         // With NO_ID, the inflated layout keeps the ids from its own XML, so
         // findViewById(R.id.play) and the others resolve.
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  // An IllegalArgumentException from the colour parser is caught and the default
                  // text colour is kept.
                  titleView.setTextColor(ColorUtil.parseHexColor("#bebebe")); //$NON-NLS-1$
               }
               catch (IllegalArgumentException e) {
                  // Ignore any bad colors
               }
            }
         }
      }

      // Setup the bottom buttons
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
      // Each control shares this activity as click listener, and onClick dispatches on the view
      // id.
      for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
         View control = findViewById(id);
         if (control != null) {
            control.setOnClickListener(this);
         }
      }
      // Resolved only once per instance.
      if (themeIndex == -1) {
         themeIndex = ActivityHelper.getThemeStyle(this);
      }

      // Style the action bar
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActivityHelper.setupHomeButton(actionBar, false, buttonGridStyler.resolve(this, "button_grid"));
         ActivityHelper.applyTheme(this, actionBar, themeIndex);
      }

      // Ensure a context menu is available for list items
      ListView listView = getListView();
      // Needed for onCreateContextMenu to be called on long presses.
      registerForContextMenu(listView);

      // Tint the background frosting
      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null) {
         backgroundFrosting.setBackgroundColor(0x7F333333);
      }

      final boolean existingInstance = savedInstanceState != null;
      boolean trackInfoWanted = false;
      // Restores the track info dialog fields, the status text and the refresh flags saved by
      // onSaveInstanceState.
      if (existingInstance) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
         lastBadHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
         pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
         // A fetch that was still pending counts as wanting track info even when the dialog was
         // not showing.
         trackInfoWanted = pendingTrackItem != null ? true : showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
         trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
         // Recover last status text
         statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
         if (statusText != null) {
            // Restoring the title right away means it shows before the service connects.
            setTrackTitle(statusText);
         }
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
      }

      // Always reset, so a resync request from an earlier instance does not carry over.
      needsResync = false;

      // Checks whether we can expand the playlist, and if so,
      // call on the PlaylistManager to do this and wait for broadcast,
      // or fall back to the static playlist.
      if (!Radio52972_PlaylistManager.isLoadingOrExpanding(this)) {

         // Decided from the track type and file arrays; when not expandable the list is built
         // here, with no manager round trip.
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio52972_track_types, R.array.Radio52972_track_files);

         if (playlistExpandable) {
            needRefreshAction = true;
            // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds (one day); while track info is shown
            // or wanted, 0 is passed instead.
            final long maxAge = !showingTrackInfo && !trackInfoWanted ? 24 * 60 * 60 * 1000 : 0;
            loadPlaylist(maxAge);
         }
         else {
            // The static list is built directly from the four resource arrays and bound right
            // away.
            playlist = new PlaylistExpander(Radio52972.this).setName(EXPANSION_KEY)
                  .setResources(this, R.array.Radio52972_track_files, R.array.Radio52972_track_titles,
                        R.array.Radio52972_track_descriptions, R.array.Radio52972_track_types)
                  .setExpansionMode(ExpansionMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName()).build();
            bindPlaylistToList(listView);
         }
      }
      else {
         // The manager is already busy and its broadcast will deliver the list; the flags are only
         // recomputed on a fresh start, since after recreation they came from the saved state.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio52972_track_types, R.array.Radio52972_track_files);
            needRefreshAction = playlistExpandable;
         }
         // On the off chance an expansion is already in progress, adjust the upper progress bar
         if (Radio52972_PlaylistManager.isExpanding(this)) {
            // An expansion already running gets its progress shown, or queued until the menu
            // exists.
            showRefreshProgress();
         }
      }

      // Volume keys control the music stream
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

      ActivityTheme.apply(this);

      // Determine initial rotation
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // Stores the starting rotation of the default display.
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         lastRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // info.position is a list row; positionOffset is added to get the playlist index, while the
      // entries themselves store the row as item id.
      int contextIndex = info.position + positionOffset;
      if (playlist != null && playlist.isValidIndex(contextIndex)) {
         AudioItem contextItem = playlist.getItem(contextIndex);
         if (contextItem != null) {
            menu.setHeaderTitle(contextItem.getTitle());
            // Track info is offered only when the row has an item; otherwise a generic header is
            // used.
            menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

         // The ringtone entry also requires isGsmPhone, matching the check in setAsSound.
         if (ringtoneEnabled && isGsmPhone()) {
            menu.add(MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationSoundEnabled) {
            menu.add(MENU_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmSoundEnabled) {
            menu.add(MENU_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Managed dialogs are built once per id here and reused; content that changes for each show is
    * filled in onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
         case ID_DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(Radio52972.this);
            break;
         case ID_DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(Radio52972.this);
            // trackInfoView is replaced each time the dialog is created, so onPrepareDialog always
            // reads the view of the live dialog.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(Radio52972.this).setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagClickListener(Radio52972.this))
                  .setOnCancelListener(new CancelFlagListener(Radio52972.this)).create();
            break;
         case ID_DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(Radio52972.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes through its own listener, which gets this
            // activity.
            progressDialog.setOnCancelListener(new Radio52972InfoTaskCancelListener(Radio52972.this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share intent is built when the menu is created, so it reflects the track at that
      // moment.
      if (shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               shareActionProvider.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only for expandable lists; a progress request made earlier is
      // shown now that the item exists.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         // The action bar was not ready earlier
         if (refreshInProgress) {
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
   protected void onDestroy() {
      // The hook runs before super.onDestroy; after it, the running fetch is cancelled and
      // references are dropped.
      ActivityHooks.onDestroy(Radio52972.this);
      super.onDestroy();

      // Clean up any references to objects when destroyed
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      pendingTrackItem = null;
      audioService = null;

      // Destroy the album art view
      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      int index = position + positionOffset;
      // A negative index, which only a negative positionOffset could produce, is ignored.
      if (index >= 0) {
         playTrackAt(index);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      int itemId = item.getItemId();
      switch (itemId) {
         // Stop is sent only when a service object exists, but it is reported as handled either
         // way.
         case R.id.stop:
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio52972.this, audioService.getClass());
               startService(stopIntent);
            }
            handled = true;
            break;
         case R.id.refresh:
            // The scroll position is saved first so bindPlaylistToList can restore it when the
            // expanded list arrives.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
         case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
         case R.id.shuffle_mode_on:
            // The shuffle cases do not set handled, so the item is still offered to ActivityHelper
            // and the superclass.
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
            // The service's current index is turned back into a list row by subtracting
            // positionOffset, for example index 7 with offset 0 selects row 7.
            if (isPlayingThisPlaylist() && playlist.isValidIndex(audioService.getPlaylist().getCurrentIndex())) {
               getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - positionOffset);
            }
            else {
               Toast.makeText(Radio52972.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
      }
      // Items not handled here are offered to ActivityHelper, then to the superclass.
      if (handled || ActivityHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
         handled = true;
      }
      return handled;
   }

   @Override
   protected void onPause() {
      ActivityHooks.onPause(Radio52972.this);
      super.onPause();

      // The list position and playback state are saved on every pause, so they are current even if
      // the process is stopped later.
      savePlaybackState();
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // The fields are shown only while showingTrackInfo is set and the dialog's view exists.
      if (id == ID_DIALOG_TRACK_INFO) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // A missing or empty title is replaced by the track_has_no_title text.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleText.setText(trackInfoTitle);
               }
               else {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            // Each section follows the same rule: heading, divider line and text are visible only
            // when the field is non-empty, and hidden otherwise.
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
            }
            else {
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
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
            }
            else {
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
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
            }
            else {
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
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
            }
            else {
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
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                  // This will only work if the description block is visible
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted so the saved scroll offset is applied after layout.
                     scrollView.post(new ScrollRunnable(this, scrollView));
                  }
               }
            }
            else {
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
      }
      else if (id == ID_DIALOG_GETTING_TRACK_INFO) {
         // Runs on every show of the progress dialog, including the automatic re-show after
         // recreation, when the restored pendingTrackItem restarts the fetch.
         final AudioItem item = pendingTrackItem;
         if (item != null) {
            if (item.getSource().isLiveStream()) {
               // A stream whose URL equals lastBadHtml is not requested again; empty metadata is
               // posted right away instead.
               if (differsFromLastHtml(item.getUri())) {
                  pendingTrackItem = item;
                  TrackListener trackListener = new TrackListener(Radio52972.this, item);
                  StreamStatusTask metadataTask = new StreamStatusTask(trackListener);
                  trackInfoTask = metadataTask;
                  metadataTask.execute(item.getUri());
               }
               else {
                  // postTrackInfo clears the task and the pending item before posting.
                  postTrackInfo(item, StreamMetadata.empty());
               }
            }
            else {
               // Store this for later in case it takes a while
               pendingTrackItem = item;
               ResultCallback resultCallback = new ResultCallback(Radio52972.this, item);
               // Asset files are read through a file descriptor from the app's assets and other
               // items through their URI.
               if (item.isAsset()) {
                  MetadataTask metadataTask = new MetadataTask(resultCallback);
                  trackInfoTask = metadataTask;
                  try {
                     String fileToLoad = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     // The playlist folder is prefixed to the asset path, so folder "audio" and
                     // file "track1.mp3" give "audio/track1.mp3"; a null or empty folder leaves
                     // the name as it is.
                     if (folder != null && !"".equals(folder)) {
                        fileToLoad = folder + "/" + fileToLoad;
                     }
                     AssetFileDescriptor afd = getAssets().openFd(fileToLoad);
                     metadataTask.execute(afd);
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                     // When the asset cannot be opened, the fetch state is cleared and the track
                     // is shown with the data it has, posted to the main thread.
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     if (handler != null) {
                        handler.post(new Radio52972ShowTrackRunnable(Radio52972.this, item));
                     }
                  }
               }
               else {
                  // Non-asset files are read from their URI by a StreamLoadTask.
                  StreamLoadTask streamTask = new StreamLoadTask(resultCallback);
                  trackInfoTask = streamTask;
                  streamTask.execute(item.getUri());
               }
            }
         }
         else if (handler != null) {
            // No item to fetch, so an error toast is posted.
            handler.post(new ErrorToastRunnable(Radio52972.this));
         }
      }

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable lists are refreshed: after an expansion the list is expanded again, after
      // a save it is reloaded with a one-day maximum age, and any other status does nothing.
      if (playlistExpandable) {
         ActivityHooks.onRestart();
         // Re-expand or reload depending on the manager's last status
         PlaylistStatus playlistStatus = Radio52972_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept in a field because the list view may not be ready yet; onResume applies it.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Restore list location after orientation change
      if (listState != null) {
         // Applied once, then cleared so later resumes keep the user's own scrolling.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityHooks.onResume(Radio52972.this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being recreated for a configuration change; onPause resets the
      // flag.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // List position, only used on orientation change
      listState = getListView().onSaveInstanceState();
      // The same state is written to outState and kept in the field.
      outState.putParcelable("listState", listState);

      // The key is only written while a fetch is pending, so onCreate reads null when nothing was
      // pending.
      if (pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }
      // The keys here must match those read in onCreate letter for letter, including
      // "LastBad7Html".
      outState.putString("LastBad7Html", lastBadHtml);

      // Track info dialog state
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
      // The scroll offset is only saved while the dialog is showing; otherwise onCreate reads the
      // default 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
      outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
      outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
      outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
      outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$

      // The menu may or may not have been populated so save these for later
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress); //$NON-NLS-1$
      // Saved because the options menu may only be built after the activity is recreated.
      outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$

      // Last status text
      outState.putString("StatusText", statusText); //$NON-NLS-1$
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(Radio52972.this);
      ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
      playbackSource = PodcastPreferences.getPlayerType(this);

      // Need to connect to audio service so we can display title and use the play, pause, prev, next buttons
      if (!serviceConnected && !bindRequested) {
         // Binding with BIND_AUTO_CREATE creates the service if needed; the flag blocks a second
         // bind until onStop unbinds.
         bindRequested = true;
         Intent serviceStart = new Intent("com.mivorio.dev130378.app269106.audio.action.START", null, Radio52972.this,
               AudioService.class);
         // Player type 3 is the same value the activity passes to setPlayerType everywhere else.
         serviceStart.putExtra("com.mivorio.dev130378.app269106.extra.PLAYER_TYPE", 3);
         bindService(serviceStart, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // Register the audio service broadcast receivers
      if (audioServiceReceiver == null) {
         // Each receiver is registered only while its field is null, and onStop nulls the fields
         // after unregistering, so each start registers one receiver of each kind.
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app269106.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio52972$AudioServiceReceiver(Radio52972.this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev130378.app269106.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.mivorio.dev130378.app269106.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Radio52972$SetRingtoneReceiver(Radio52972.this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, intentFilter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev130378.app269106.Radio52972.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio52972$PlaylistManagerReceiver(Radio52972.this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, intentFilter);
         }
      }
      // The controls are refreshed from the service, which is possible only when audioService is
      // still set.
      updatePlaybackUi();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Expandable lists are saved on stop unless the manager is already saving or expanding.
      if (playlistExpandable) {
         if (!Radio52972_PlaylistManager.isSavingOrExpanding(Radio52972.this))
            savePlaylist();
      }
      if (pendingLoadTask != null) {
         pendingLoadTask.cancel(true);
         pendingLoadTask = null;
      }
      // Only an active connection is unbound; a bind that never connected is not undone here.
      if (serviceConnected) {
         unbindService(audioServiceConnection);
         serviceConnected = false;
         bindRequested = false;
      }
      // The receivers are unregistered so they do not act on a stopped activity; onStart registers
      // new ones.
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
      // The cached views are cleared so they are looked up again once the activity is visible.
      trackTitleView = null;
      seekBar = null;
      // Clears the refresh spinner and any pending request to show it.
      hideRefreshProgress();
      ActivityHooks.onStop(Radio52972.this);
   }

   @Override
   protected void onUserLeaveHint() {
   }

}
