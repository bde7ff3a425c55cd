/*
 * Shows a radio station's playlist as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService and AudioCacheService. Both
 * services are bound in onStart and unbound in onStop; until the audio service connects, each
 * audioService use is skipped or guarded. The playlist is either built at once from resource
 * arrays, or, when it is expandable, obtained asynchronously from Radio40247_PlaylistManager
 * through LOAD, EXPAND and SAVE intents. The manager's broadcasts arrive at
 * Radio40247_PlaylistManagerReceiver, which replaces the playlist field, merges the service's
 * state through syncWithServicePlaylist and rebinds the list. Commands go to the service as
 * startService intents, and refreshPlaybackUi with updatePlayPauseButtons mirrors the service's
 * state back to the screen. Track info is fetched by a task started when the progress dialog is
 * prepared, and it survives rotation through the saved instance state.
 */
package com.mivorio.dev245803.app290191;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Radio40247 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The list's data model. It is replaced wholesale when the playlist manager broadcasts a
	 * loaded or expanded playlist, and it is compared with the service's playlist to decide
	 * whether this screen is the one playing.
	 */
	Playlist playlist;

	// Broadcast receiver for receiving status updates from the playlist manager service
	private Radio40247_PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheSyncTask40247 cacheSyncTask;
	
	/**
	 * The inflated body of the track info dialog; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset from it.
	 */
	private View infoView;
	
	/**
	 * Vertical scroll offset of the track info dialog, saved while the dialog shows and read back
	 * in onCreate with a default of 0.
	 */
	int infoScrollY;

	/**
	 * Track info fields shown by the info dialog; for artist, album, year, shoutcast and
	 * description, a null or empty value hides that section's heading, line and text. All are
	 * saved and restored across recreation.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;


	/**
	 * True when the resource track list can be expanded through the playlist manager; it gates
	 * loading in onCreate, saving in onStop and re-expanding or reloading in onRestart.
	 */
	private boolean playlistExpandable;

	// Used to save the list view scroll position when rotating
	private boolean configChanging;
	/**
	 * Captured in onSaveInstanceState, read back in onRestoreInstanceState and applied once in
	 * onResume, after which it is cleared.
	 */
	private Parcelable listState;


	/**
	 * Found lazily through findViewById; nulling it makes refreshPlaybackUi rewrite the title from
	 * the service's now-playing text.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The bound audio service, or null before connection and after onDestroy; uses here check for
	 * null, or follow an isPlaylistPlaying check, which itself requires it.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new  AudioServiceConnection40247(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection40247(this);
	private Radio40247_AudioServiceReceiver audioServiceReceiver;
	/**
	 * The last text passed to setTrackTitle; saved and restored so the title comes back after
	 * recreation.
	 */
	String statusText;

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created lazily by showToast and reused, so each status message updates the same toast
	 * object.
	 */
	private Toast statusToast = null;

	// Handler for posting work back to the UI thread
	private final Handler handler = new Handler();

	// These booleans indicate the functionality that is to be enabled
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Starts false and nothing in this class sets it, so onCreateOptionsMenu removes the share
	 * action item.
	 */
	private boolean shareActionAvailable = false;

	boolean showTimeOnNextBlink = false;

	private Radio40247_SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * The refresh menu item, or null before the options menu exists or when the refresh action has
	 * been removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was asked for before the menu item existed; onCreateOptionsMenu consumes
	 * it, and it is saved across recreation.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needsRefreshAction;

	/**
	 * Added to list-view positions to get playlist indices; nothing in this class assigns it, so
	 * it is 0 and positions map one to one.
	 */
	private int positionOffset;

	/**
	 * Saved and restored; onPrepareDialog fills the info dialog only while this is set.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose info is being fetched. It is set before the progress dialog is shown, saved
	 * across recreation, and cleared by clearTrackInfoItem, onDestroy or a failed asset open.
	 */
	AudioItem trackInfoItem;

	/**
	 * -1 means not yet resolved; onCreate reads the theme colour once per instance.
	 */
	int actionBarColor = -1;

	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;

	AudioListTask audioListTask;

	/**
	 * bindRequested blocks a second bindService while a bind is pending; onStop unbinds when
	 * either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;


	/**
	 * Dialog ids passed to showDialog; onCreateDialog also handles id 0 through DialogFactory.
	 */
	static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	static final int TRACK_INFO_DIALOG = 2;

	// Update the song timer
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable40247(this));

	/**
	 * Found lazily by setTimeText; refreshPlaybackUi also posts progressUpdater on it, so the
	 * timer starts only once this view is found.
	 */
	TextView timeCurrentView;

	// Update the song timer TextView once a second
	Runnable progressUpdater = new ProgressRunnable40247(this);

	/**
	 * Cleared in onStop.
	 */
	SeekBar seekBar;

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
	 * the same adapter instance survives reloads and expansions; then it restores the scroll
	 * position written by savePlaybackPosition. A null list does nothing.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40247));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved, both default to 0 and the list opens at the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Builds the "listening to" line for an item. Example: title "Song", artist "A", no album,
	 * year "1999" gives the listening_to string followed by "Song (A, 1999)". Without a title it
	 * falls back to the URI; with neither, or with a null item, it returns an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Show the current track info
		String nowPlaying = "";
		if (item != null) {
			final String listening = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = listening + " " + item.getUri();
				}
			} else {
				nowPlaying = listening + " " + title;
				String artist = item.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
				String album = item.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
				String year = item.getYear();
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesised part lists the present fields in artist, album, year order,
				// separated by commas, and is left out when all three are empty.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// Items flagged showsUri also append their URI after a space.
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist is attached, that the
	 * position yields an item, and that the item is not a live stream, toasting the matching error
	 * when a check fails. On success the item, the playlist folder and the type go to
	 * SetRingtoneService, whose RINGTONE_SET or ERROR broadcast reaches the receiver registered in
	 * onStart. An invalid position leaves the item null and gives the "could not get selected
	 * item" toast.
	 */
	private void setItemAs(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {

				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// Cannot set a streaming sound as a setting sound
						final String typeName = getRingtoneTypeName(ringtoneType);
						final String errorMessage = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					} else {

						// Warn the user if they try to send a ringtone to a non-phone device
						boolean isPhone = true;
						// If the telephony service is unavailable, the device is treated as a
						// phone.
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null) {
							int type = tm.getPhoneType();
							isPhone = (type != TelephonyManager.PHONE_TYPE_NONE);
						}
						// Only the ringtone type is refused on devices without a phone radio;
						// notification and alarm sounds still proceed.
						if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String typeName = getRingtoneTypeName(ringtoneType);
			final String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, which may be
	 * different objects, and persists it under PLAYLIST_MODE in the shared preferences file. A
	 * null or empty message skips the toast, as the options menu path passes null.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev245803.app290191.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit() writes synchronously before returning.
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Like setPlaylistMode, but the mode is set on the service itself rather than on the service's
	 * playlist, then stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev245803.app290191.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Null or empty messages are ignored; otherwise the single reusable toast gets the new text
	 * and is shown again.
	 */
	private void showToast(String statusMessage)
	{
		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusMessage);
				statusToast.show();
			}
		}
	}


	/**
	 * True when the service is bound and its playlist is the same playlist as this screen's by
	 * isSamePlaylist, whether or not audio is actually sounding; false while unbound.
	 */
	final boolean isPlaylistPlaying()
	{
		// Are we "playing" the current playlist?
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			isPlaying = playlist.isSamePlaylist(servicePlaylist);
		}
		return isPlaying;
	}

	/**
	 * Keeps exactly one of play and pause visible when both views exist. Example: the service is
	 * playing another screen's playlist, so playing becomes false and the play button shows.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Even if the player is playing, if the current playlist is NOT the playing playlist,
		// we DON'T want to show the pause button.
		playing = playing && isPlaylistPlaying();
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

	// True if the audio cache holds a file for the given URI
	boolean isTrackCached(String uri) {
		// Short-circuits, so a null service or an empty URI returns false before getPath is
		// called.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist's current index, hands the whole playlist to the service and sends a play
	 * intent carrying the index. If the service is not yet bound, the same intent is used to bind
	 * and the UI updates once it connects; otherwise the UI is refreshed at once. With a null
	 * service the index still moves but nothing plays.
	 */
	private void playTrackAt(int position)
	{
		boolean playItem = false;
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			playItem = true;
		}
		if (playItem && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev245803.app290191.extra.TRACK_INDEX", position);
			startService(intent);
			// Forces the next refreshPlaybackUi to rewrite the title for the new track.
			trackTitleView = null;
			if (!serviceBound) {
				// Set before binding so onStart does not bind a second time.
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Merges the state of the service's current playlist into a newly loaded playlist and hands it to the service
	void syncWithServicePlaylist(Playlist newPlaylist) {
		// A null service or a null new playlist makes this a no-op.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.ensureLoaded();
				// When the service's playlist matches the old local one, index matching is skipped
				// and only the play state is copied. When it belongs to a different playlist
				// altogether, the method returns without touching the service.
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					// If there was no current item, or the current item doesn't match the
					// current track, try to find the track in the newly loaded playlist
					if (currentTrackIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Now copy the play state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Update the audio service
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; maxAgeMillis limits how old that
	 * file may be. The outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the
	 * receiver answers by expanding.
	 */
	private void reloadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.LOAD",
				null,
				this,
				Radio40247_PlaylistManager.class
				);
		String fileName = "Radio40247_playlist.json";
		intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}


	/**
	 * Maps a RingtoneManager type to its display label; any other value throws
	 * IllegalArgumentException, so callers pass only the ringtone, notification or alarm
	 * constants.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int resourceId;
		switch (ringtoneType) {
			case (RingtoneManager.TYPE_RINGTONE):
				resourceId = R.string.ringtone;
				break;
			case (RingtoneManager.TYPE_NOTIFICATION):
				resourceId = R.string.notification_sound;
				break;
			case (RingtoneManager.TYPE_ALARM):
				resourceId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resourceId);
	}

	void setTrackTitle(String title)
	{
		// Recorded even if the view is missing, so the text is still saved across recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist shell with the fixed id and current modes but no tracks, unlike the
	 * builder in onCreate, and sends it with the resource array ids to the playlist manager, which
	 * expands it and saves the result. The spinner runs until PLAYLIST_EXPANDED or ERROR comes
	 * back. If the build returns null, a toast shows and the current playlist is rebound.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.EXPAND",
				null,
				this,
				Radio40247_PlaylistManager.class
				);
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setId("Radio40247/radio_playlist_290191_245803_40247")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist playlistToExpand = builder.build();
		if (playlistToExpand != null) {
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST", playlistToExpand);
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID", R.array.Radio40247_track_files);
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio40247_track_titles);
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio40247_track_descriptions);
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio40247_track_types);
			String fileName = "Radio40247_playlist.json";
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME", fileName);
			intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Hidden again by the playlist manager receiver.
			showRefreshSpinner();
		} else {
			// We couldn't build the playlist
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * The playlist's repeat mode, else the service's, else OFF.
	 */
	final RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode()
				: (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
	}

	/**
	 * Stores the first visible row and its top pixel offset so bindListAdapter can restore the
	 * same scroll. Example: row 7 is first, with 20 pixels scrolled off, giving listIndex 7 and
	 * listTop -20. It also stores the playback state name and current index when a playlist
	 * exists.
	 */
	private void savePlaybackPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = (firstChild == null ? 0 : firstChild.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Chooses the share text in order: the service's now-playing text when it has an active track,
	 * plus the URI for showsUri items; otherwise the local current item through
	 * buildNowPlayingText; and when both give nothing, "listening to" plus the app name.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasActiveTrack()) {
			String stationName = audioService.getNowPlayingText();
			if (stationName != null && stationName.length() > 0) {
				// The "no track" placeholder counts as empty, so the fallbacks apply.
				if (stationName.equals(getString(R.string.no_track))) {
					stationName = "";
				}
			}
			if (stationName != null && stationName.length() > 0) {
				nowPlaying = getString(R.string.listening_to) + " " + stationName;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(item);
		}
		if (nowPlaying.length() == 0) {
			String appName = ThemeHelper.getAppName(this, actionBarColor);
			nowPlaying = getString(R.string.listening_to) + " " + appName;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");		
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * The menu item may not exist yet. In that case refreshProgressPending is left set, and
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Also clears the pending flag, so a later onCreateOptionsMenu does not bring the spinner
	 * back.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		AdController.onBackPressed(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev245803.app290191.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev245803.app290191.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					// isPlaylistPlaying returned true, so audioService is non-null here.
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(PlaylistAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, "Repeat is off.");
						break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int menuId = item.getItemId();
		// An item id of -1 goes straight to the superclass.
		if (menuId != -1) {
			int groupId = item.getGroupId();
			int position = menuId + positionOffset;
			switch (groupId) {
				case (4):
					// Share uses the selected item's text rather than the service's, falling back
					// to the app name when that text is empty.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String msg = buildNowPlayingText(audioItem);
								if (msg.length() == 0) {
									String appName = ThemeHelper.getAppName(this, actionBarColor);
									msg = getString(R.string.listening_to) + " " + appName;
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");		
								shareIntent.putExtra(Intent.EXTRA_TEXT, msg);								
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case (3):
					if (alarmEnabled) {
						setItemAs(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case (2):
					if (notificationEnabled) {
						setItemAs(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case (1):
					if (ringtoneEnabled) {
						setItemAs(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				// Groups 11 and 12 differ only in the autoplay flag. Live streams and
				// non-cacheable items are ignored; without a bound cache service, the same request
				// is sent as a DOWNLOAD intent.
				case (11):
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								boolean autoplay = true;
								audioCacheService.startDownload(audioItem.getUri(), false, autoplay);
							} else {
								Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case (12):
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								boolean autoplay = false;
								audioCacheService.startDownload(audioItem.getUri(), false, autoplay);
							} else {
								Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Groups 14 and 15 both play the selected track.
				case (14):
					playTrackAt(position);
					break;
				case (15):
					playTrackAt(position);
					break;
				// Pauses only when the selected position is the current item of the playlist the
				// service is playing.
				case (16):
					if (audioService != null && playlist != null) {
						boolean doPause = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(servicePlaylist)) {
							doPause = playlist.isCurrentIndex(position);
						}
						if (doPause) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case (17):
					if (audioService != null && playlist != null) {
						boolean doStop = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.isSamePlaylist(servicePlaylist)) {
							doStop = playlist.isCurrentIndex(position);
						}
						if (doStop) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// Resets the item's cached progress to 0; if it is the current playing item, the
				// player is released first. The list is redrawn only when something changed, and a
				// null cache service with a non-current item changes nothing.
				case (18):
					boolean updateList = false;
					if (audioService != null) {
						if (playlist != null) {
							boolean doDelete = false;
							Playlist servicePlaylist = audioService.getPlaylist();
							if (playlist.isSamePlaylist(servicePlaylist)) {
								doDelete = playlist.isCurrentIndex(position);
							}
							if (doDelete) {
								audioService.commitPlaylist();
								audioService.setAutoPlay(false);
								audioService.releasePlayer();
								if (audioCacheService != null) {
									audioCacheService.setProgress(playlist.getTrackUri(position), 0);
								}
								updateList = true;
							} else if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getTrackUri(position), 0);
								updateList = true;
							}
							if (updateList) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				// Deletes the cached file directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case (19):
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev245803.app290191.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev245803.app290191.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Cancels only through a bound cache service; there is no intent fallback here.
				case (13):
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
				case (6):
					// Display track info in a dialog
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated view keep the id from its own layout.
			controls.setInflatedId(View.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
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
		// Controls missing from the inflated layout are skipped.
		for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View control = findViewById(id);
			if (control != null) {
				control.setOnClickListener(this);
			}
		}

		if (actionBarColor == -1) {
			actionBarColor = ThemeHelper.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setHomeButtonEnabled(actionBar, false);
			ThemeHelper.applyColor(actionBar, actionBarColor);
		}

		ListView list = getListView();
		// Needed for onCreateContextMenu to be called on long press.
		this.registerForContextMenu(list);


		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio40247_background_image);
		}

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			// True if the info dialog was showing or an info fetch was in progress.
			restoringTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restores the spinner and refresh item state for onCreateOptionsMenu to rebuild.
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Check whether the playlist manager is already loading or expanding the playlist...
		boolean playlistManagerIsActive = Radio40247_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistManagerIsActive) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio40247_track_types, R.array.Radio40247_track_files);
			if (playlistExpandable) {
				// Load the saved playlist; accept one up to a day old unless track info is being restored
				needsRefreshAction = true;
				long maxAgeMillis = (!this.showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
				reloadPlaylist(maxAgeMillis);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this)
				.setId("Radio40247/radio_playlist_290191_245803_40247")
				.addTracks(this, R.array.Radio40247_track_files, R.array.Radio40247_track_titles, R.array.Radio40247_track_descriptions, R.array.Radio40247_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
				playlist = builder.build();
				bindListAdapter(list);
			}
		} else {
			// After recreation, the restored flags are kept rather than recomputed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio40247_track_types, R.array.Radio40247_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio40247_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdController.showInterstitial(this);
		AppUpdater.check(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int adjPosition = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(adjPosition)) {
			AudioItem audioItem = playlist.getItem(adjPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			{
				// Kept in a field because onPrepareDialog and onSaveInstanceState read it later.
				infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				DialogInterface.OnClickListener okListener = new DialogClickListener(this);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(infoView)
				.setPositiveButton(R.string.ok, okListener)
				.setOnCancelListener(new DialogCancelListener(this));
				dialog = dialogBuilder.create();
			}
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionAvailable) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider provider = (ShareActionProvider) actionItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}						
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdController.onActivityPaused(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		// If we are going away completely, we must clean up...
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative adjusted positions are ignored.
		int adjPosition = position + positionOffset;
		if (adjPosition >= 0) {
			playTrackAt(adjPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
				// This screen always reports that no current track is available.
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		return handled || ThemeHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		AdController.loadAds();
		AdController.onActivityCreated(this);

		super.onPause();

		savePlaybackPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && infoView != null) {
				// Set the title of the track
				TextView titleTextView = (TextView) infoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty title shows the no_title placeholder instead of hiding the row.
					if (infoTitle == null || infoTitle.length() <= 0) {
						titleTextView.setText(getString(R.string.no_title));
					} else {
						titleTextView.setText(infoTitle);
					}
				}

				// Artist
				View heading = infoView.findViewById(R.id.artist_heading);
				View line = infoView.findViewById(R.id.artist_line);
				TextView text = (TextView) infoView.findViewById(R.id.artist_text);
				if (infoArtist == null || infoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}

				// Album
				heading = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				text = (TextView) infoView.findViewById(R.id.album_text);
				if (infoAlbum == null || infoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}

				// Year
				heading = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				text = (TextView) infoView.findViewById(R.id.year_text);
				if (infoYear == null || infoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoYear);
						text.setVisibility(View.VISIBLE);
					}
				}

				// ShoutCast
				heading = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				text = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast == null || infoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}

				// Description
				heading = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				text = (TextView) infoView.findViewById(R.id.description_text);
				if (infoDescription == null || infoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoDescription);
						text.setVisibility(View.VISIBLE);

						// Posted to the scroll view rather than run now, so the scroll is applied
						// later on the UI thread.
						ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
						}
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoListener40247 streamInfoListener = new StreamInfoListener40247(this, item);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamInfoListener);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					ItemInfoListener itemInfoListener = new ItemInfoListener(this, item);
					if (item.isAsset()) {
						AssetTrackTask assetTask = new AssetTrackTask(itemInfoListener);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String assetFolderName = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder. Example: folder
							// "radio" and URI "a.mp3" open "radio/a.mp3".
							if (assetFolderName != null && !"".equals(assetFolderName)) {
								fileName = assetFolderName + "/" + fileName;
							}
							AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
							assetTask.execute(fileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed open, the task and item are cleared, and the state reset
							// is posted so it runs after this callback returns.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetStateRunnable(this, item));
							}
						}
					} else {
						UrlTrackTask urlTask = new UrlTrackTask(itemInfoListener);
						trackInfoTask = urlTask;
						urlTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// The progress dialog was prepared without an item, so an error is posted instead
				// of starting a fetch.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the manager's last status: EXPANDED expands again, SAVED reloads a file up to a
		// day old, and any other status does nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Radio40247_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				reloadPlaylist(DateUtils.DAY_IN_MILLIS); 
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdController.onActivityResumed(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears it again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here must match those read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(savedInstanceState);

		ListView list = getListView();
		listState = list.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is written only while the dialog shows; otherwise onCreate reads the
		// default 0.
		if (showingTrackInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdController.isBannerReady(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), actionBarColor);

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev245803.app290191.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev245803.app290191.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Balanced by the unconditional unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio40247_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev245803.app290191.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio40247_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter(
					"com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_LOADED");
			statusIntentFilter.addAction("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			statusIntentFilter.addAction("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_SAVED");
			statusIntentFilter.addAction("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			statusIntentFilter.addAction("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio40247_PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, statusIntentFilter);
			}
		}

		// Does nothing while audioService is null.
		refreshPlaybackUi();
	}



	@Override
	protected void onStop() {
		super.onStop();

		// Process any change to the playlist first, else we will lose the changes...
		if (playlistExpandable && !Radio40247_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds only when a bind was made or requested, matching the bindService calls.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		cacheServiceBound = false;

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Nulled so the next start looks the views up again and rewrites the title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshSpinner();

		AdController.resetNetworks();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Sends the current playlist, which may be null, to the manager under the same file name that
	 * reloadPlaylist and expandPlaylist use.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.SAVE",
				null,
				this,
				Radio40247_PlaylistManager.class
				);
		String fileName = "Radio40247_playlist.json";
		savePlaylistIntent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME", fileName);
		savePlaylistIntent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST", playlist);
		startService(savePlaylistIntent);
	}

	// Accessors used by the broadcast receivers and helper classes.
	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Always returns null after clearing the field.
	 */
	static AudioItem clearTrackInfoItem(Radio40247 radio) {
		radio.trackInfoItem = null;
		return null;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static int clearTrackInfoScrollY(Radio40247 radio) {
		radio.infoScrollY = 0;
		return 0;
	}

	static TrackInfoTask clearTrackInfoTask(Radio40247 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void showTimeText(Radio40247 radio, String text) {
		radio.setTimeText(text);
	}

	static void startTimeBlink(Radio40247 radio) {
		if (radio.progressTicker != null) {
			radio.progressTicker.startBlinking();
		}
	}

	static AudioCacheService handleCacheDisconnected(Radio40247 radio) {
		radio.audioCacheService = null;
		return null;
	}

	static boolean isCached(Radio40247 radio, String uri) {
		return radio.isTrackCached(uri);
	}

	/**
	 * Acts only when the service is bound and playing this playlist. The title is rewritten only
	 * when trackTitleView is null, and the time shows the service position, or "0:00" when the
	 * position is -1 or there is no active track.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
			if (isPlaylistPlaying()) {
				if (audioService.hasActiveTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					String timeText = "0:00";
					if (currentPosition != -1) {
						timeText = TimeFormat.format(currentPosition);
					}
					setTimeText(timeText);
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							// The first progress tick comes after 1000 ms and needs
							// timeCurrentView, which setTimeText just looked up.
							timeCurrentView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
}
