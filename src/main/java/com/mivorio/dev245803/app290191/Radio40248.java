/*
 * Runs a list screen for a radio playlist. It builds the playlist from resource arrays, or has the
 * playlist manager service load or expand it, shows it through a PlaylistAdapter, and drives
 * playback by sending action intents to a bound AudioService. Service bindings and three broadcast
 * receivers are set up in onStart and released in onStop. The receivers and helper classes reach
 * back into the activity through package-private fields and static bridge methods. List scroll
 * position, repeat and shuffle modes and track-info dialog state are kept across pauses and
 * recreations.
 */
package com.mivorio.dev245803.app290191;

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

public class Radio40248 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One storage file name shared by the load, save and expand requests sent to
	 * Radio40248_PlaylistManager, so all three operate on the same saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio40248_playlist.json";
	/**
	 * Id given to both playlists this activity builds: the resource-built one in onCreate and the
	 * empty shell sent for expansion in expandPlaylist.
	 */
	private static final String PLAYLIST_GUID = "Radio40248/radio_playlist_290191_245803_40248";
	/**
	 * -1 marks the color as not yet read; onCreate asks ThemeHelper only while it is still -1, and
	 * the value is reused for the action bar and the share fallback title.
	 */
	int themeColor = -1;

	/**
	 * Null until built in onCreate or delivered by a playlist manager broadcast;
	 * Radio40248_PlaylistManagerReceiver replaces it wholesale, and most methods here check it for
	 * null before use.
	 */
	Playlist playlist;

	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Cached reference to the {@link AudioService} we're bound to.
	 */
	AudioService audioService;

	/**
	 * The same connection object is passed to every bindService call for the audio service and to
	 * unbindService in onStop, which needs the connection it was bound with.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection40248(this);
	private Radio40248_AudioServiceReceiver audioServiceReceiver;

	/**
	 * Cached reference to the {@link AudioCacheService} we're bound to.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Bound in every onStart and unbound in every onStop, so the cache binding follows the visible
	 * lifetime.
	 */
	private ServiceConnection audioCacheConnection = new CacheServiceConnection40248(this);

	private Radio40248_SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * A Toast used to display messages to the user.
	 */
	private Toast toast = null;

	/**
	 * Reset to false in onStop right after the cache service is unbound.
	 */
	boolean cacheBound;
	/**
	 * Together with serviceBinding this limits duplicate binds: onStart binds only when neither
	 * flag is set, playTrack binds whenever it is not connected, and onStop unbinds when either is
	 * set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * The three sound flags gate both the context-menu entries and their handlers; as initialised
	 * to false, neither path offers ringtone, notification or alarm setting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Starts true, so long-press menus on valid rows offer sharing.
	 */
	private boolean shareEnabled = true;
	/**
	 * Left false, so onCreateOptionsMenu removes the share action item from the inflated menu.
	 */
	private boolean showShareAction = false;

	boolean showTimeOnNextBlink = false;

	/**
	 * Constructed with the activity on the UI thread, so runnables posted from onPrepareDialog run
	 * there after the current dialog callback has returned.
	 */
	private final Handler handler = new Handler();

	private Radio40248_PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Last text passed to setTrackTitle; kept even when no title view exists, saved in
	 * onSaveInstanceState and shown again by onCreate.
	 */
	String statusText;

	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheSyncTask40248 cacheSyncTask;

	/**
	 * Reset through clearPendingRequest.
	 */
	AudioListTask pendingRequest;

	/**
	 * Added to each list position to get a playlist index. It is private and never reassigned, so
	 * it stays 0 and positions map one-to-one onto playlist indexes.
	 */
	private int listOffset;

	private void setTrackTitle(String text) {
		// The text is stored before the view lookup, so a missing view still leaves statusText
		// current for state saving.
		statusText = text;
		// Looked up lazily because playTrack and onStop drop the cached reference; if the layout
		// lacks R.id.track_title, the call only records the text.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	private void setCurrentTimeText(String text) {
		// Lazy lookup; the call does nothing when the layout has no R.id.time_current.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	// Accessors used by the broadcast receivers and helper classes.

	static String formatTime(int time) {
		// Static, so the receivers and runnables can format positions without calling into an
		// instance.
		return TimeFormat.format(time);
	}

	static void refreshPlaylistView(Radio40248 radio, ListView view) {
		// Static bridge to the private restorePlaylistView, used after the receiver replaces the
		// playlist.
		radio.restorePlaylistView(view);
	}

	static boolean isCached(Radio40248 radio, String uri) {
		// False whenever the cache service is unbound or the uri is null or empty, so the file
		// system is consulted only for a real uri with a bound service; in that case it checks
		// that the cache path for the uri exists.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when both describe the same playlist.
	 */
	static void syncServicePlaylist(Radio40248 radio, Playlist playlist) {
		// Nothing is sent when the service is unbound or the playlist is null.
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Loading is ensured before matches is called on the service's playlist.
				Playlist.ensureLoaded();
				// If the service's playlist matches the activity's current playlist, the track
				// index is left alone and only the playback state is copied. Otherwise the new
				// playlist must be the same playlist as the service's, or the method returns
				// without touching the service.
				if (!servicePlaylist.matches(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service playlist's index is trusted only if the item at it is the
					// service's current item. Otherwise the current item is searched in the new
					// playlist, first as an object, then by uri. For example, if the service
					// reports index 3 but its current item is found at index 5 of the new
					// playlist, 5 is selected.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
							radio.audioService.getCurrentItem())) {
						AudioItem audioItem = radio.audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = playlist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(audioItem.getUri());
							}
						} else {
							// No current item means no index to carry over.
							trackIndex = -1;
						}
					}
					// -1 and out-of-range results leave the new playlist's own current index in
					// place.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// State is copied whenever the service had a playlist, including the matching
				// case.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			// Also reached when the service had no playlist, so a service without one receives
			// this playlist with its own index and state unchanged.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.commitPlaylist();
		}
	}

	static void updatePlayPause(Radio40248 radio, boolean isPlaying) {
		// Static bridge letting the receivers reach the private button update.
		radio.updatePlayPauseButtons(isPlaying);
	}

	static AudioItem clearTrackInfoItem(Radio40248 radio) {
		// Always returns null; clearing the field is the side effect.
		radio.trackInfoItem = null;
		return null;
	}

	static int clearTrackInfoScrollY(Radio40248 radio) {
		// Always returns 0 after resetting the saved scroll offset.
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		// Always OFF, the same repeat mode both built playlists start with.
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio40248 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void updateTrackTitle(Radio40248 radio, String text) {
		// Goes through setTrackTitle, so statusText stays in step with whatever the receivers
		// display.
		radio.setTrackTitle(text);
	}

	static void showTimeText(Radio40248 radio, String text) {
		radio.setCurrentTimeText(text);
	}

	static void stopTimeBlink(Radio40248 radio) {
		// Acts only when both the ticker and the time view exist; the time view is forced visible
		// once the ticker stops.
		if (radio.progressIndicator != null && radio.currentTimeView != null) {
			radio.progressIndicator.stopBlinking();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetProgress(Radio40248 radio) {
		// seekBar is dropped in onStop, so it is looked up again here.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		// The time text resets even if no seek bar exists.
		radio.setCurrentTimeText("0:00");
	}

	static void startTimeBlink(Radio40248 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.startBlinking();
		}
	}

	static AudioListTask clearPendingRequest(Radio40248 radio) {
		// Always returns null after dropping the pending request.
		radio.pendingRequest = null;
		return null;
	}

	static void handleCacheDisconnected(Radio40248 radio) {
		// Only the reference is dropped; unbinding stays with onStop.
		radio.audioCacheService = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stashed here; onResume applies it and clears the field, so it is
		// used once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Fresh list state is taken from the live ListView at save time rather than reusing any
		// stashed value.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Written only while a track-info lookup is pending; onCreate then reads back null when
		// the key is absent.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing and its scroll view
		// exists; onCreate defaults it to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Carries a pending spinner request across recreation, so onCreateOptionsMenu can show it
		// once the refresh item exists.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		// Whether the refresh item stays in the options menu after recreation.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		// Saved so a recreated activity can reuse it without recomputing while the manager is
		// still loading or expanding.
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	private Parcelable listState;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is pending; set by the track-info context action and consumed when dialog 3
	 * is prepared.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info lookup; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Restored from the bundle; onPrepareDialog fills the info dialog only while this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * The ticker reports blinks to a runnable holding this activity; startTimeBlink and
	 * stopTimeBlink switch it on and off.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new BlinkRunnable40248(this));

	TextView currentTimeView;

	/**
	 * Builds the "listening to" text for the given item, with its details in
	 * parentheses.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Returns "" for a null item or one with neither title nor uri. For example, title "Song",
		// artist "A", no album and year "1999" give listening_to + " Song (A, 1999)"; no title but
		// uri "u" gives listening_to + " u".
		String text = "";
		if (item != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = listeningTo + " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details are joined with ", " in artist, album, year order, skipping empty parts,
				// and are wrapped in parentheses only when at least one exists.
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// With a title, the uri is appended only for items that show it; without a title,
				// the uri takes the title's place.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = listeningTo + " " + item.getUri();
				}
			}
		}
		return text;
	}

	/**
	 * Sets the track at the given index as a ringtone, notification sound or
	 * alarm sound.
	 * 
	 * @param type
	 *            This should be one of the values of
	 *            {@link android.media.RingtoneManager} .TYPE_*.
	 */
	private void setAsSound(int trackIndex, int type) {
		// Checks run in order: external storage mounted, a playlist attached, a valid row, not a
		// live stream, and telephony for ringtones; each failure ends with a long toast and
		// nothing is started.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					// Live streams are refused, with the sound type's label in the message.
					if (item.getTrackType().isLiveStream()) {
						String typeName = getSoundTypeLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								typeName), Toast.LENGTH_LONG).show();
					} else {
						// Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE
						// marks a device without a phone radio, where only the ringtone type is
						// refused.
						boolean onCellNetwork = true;
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
								Context.TELEPHONY_SERVICE);
						if (telephonyManager != null) {
							onCellNetwork = TelephonyManager.PHONE_TYPE_NONE != telephonyManager
									.getPhoneType();
						}

						if (!onCellNetwork
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}
						// The work is delegated to SetRingtoneService with the item, the playlist
						// folder and the type; its RINGTONE_SET and ERROR broadcasts come back
						// through the receiver registered in onStart.
						Intent setIntent = new Intent(this,
								SetRingtoneService.class);
						setIntent
								.putExtra(
										"com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_ITEM",
										item);
						setIntent
								.putExtra(
										"com.mivorio.dev245803.app290191.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						setIntent
								.putExtra(
										"com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_TYPE",
										type);
						startService(setIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Any storage state other than MEDIA_MOUNTED lands here, read-only mounts included.
			String typeName = getSoundTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					typeName), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeLabel(int type) {
		String typeName;
		// Throws IllegalArgumentException for anything but the three RingtoneManager types; every
		// caller here passes one of those constants.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The mode goes to the bound service and the local playlist, then is stored under
		// REPEAT_MODE in the shared AudioActivity preferences with a synchronous commit.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev245803.app290191.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu callers pass null, so only the on-screen toggles show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Unlike repeat mode, the service gets the change only through the playlist object it
		// holds, not through a service setter.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		// Stored under PLAYLIST_MODE in the same preferences file as the repeat mode.
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev245803.app290191.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Show a {@link Toast} message. Reuses existing or creates a new
	 * {@link Toast} as needed.
	 */
	private void showToast(String text) {
		// Null or empty text is ignored. A single Toast is created lazily and reused, so rapid
		// toggles replace the shown text instead of queueing new toasts.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}


	/**
	 * Shows the pause button while this playlist is playing, otherwise the
	 * play button.
	 * 
	 * @param isPlaying
	 *            Set to true if music is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while playing and while the service holds this activity's playlist; in
		// all other cases play shows, so at most one of the pair is visible.
		boolean showPauseButton = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Play a track given its index in the {@link #playlist}.
	 * 
	 * @param trackIndex
	 *            The index of the track to play.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// The local playlist's index is moved first, so the playlist committed to the service
			// below already points at the chosen track.
			playlist.setCurrentIndex(trackIndex);
		}
		// The adapter item at the same index serves only as a null check before anything is sent.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			// Nothing happens until the audio service is bound.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				// Auto-play is turned off; playback starts from the explicit play intent carrying
				// the index.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev245803.app290191.extra.TRACK_INDEX",
						trackIndex);
				startService(intent);
				// Clearing the cached title view makes the next setTrackTitle look it up again,
				// and lets updatePlaybackUi, which sets the title only when this is null, refresh
				// it.
				trackTitleView = null;
				// When the service is not connected, the play intent is also used to bind;
				// otherwise the UI is refreshed at once.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is filled with radio_controls; NO_ID keeps the id set in that layout
		// on the inflated view.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View stubView = controlsStub.inflate();
			if (stubView == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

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

		// All transport and mode controls share this activity's onClick, which dispatches by view
		// id.
		for (int controlId : new int[] { R.id.prev, R.id.next, R.id.indicator_shuffle_box,
				R.id.indicator_repeat_box }) {
			View control = findViewById(controlId);
			if (control != null) {
				control.setOnClickListener(this);
			}
		}

		if (themeColor == -1) {
			themeColor = ThemeHelper
					.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setHomeButtonEnabled(actionBar, false);
			ThemeHelper.applyColor(
					actionBar, themeColor);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		boolean skipLoadPlaylist = false;


		// The image and its drawables are released again in onDestroy.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio40248_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Track-info and status fields come back from the bundle before any playlist work, because
		// the maxAge choice below depends on showingTrackInfo and trackInfoItem.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// While the manager is already loading or expanding, no new request is made and the result
		// arrives through the playlist manager receiver. Expandability is recomputed here only on
		// a fresh start, since a recreated activity restored it.
		if (Radio40248_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio40248_track_types,
						R.array.Radio40248_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion gets the spinner; a load in progress does not.
			if (Radio40248_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
			skipLoadPlaylist = true;
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio40248_track_types,
					R.array.Radio40248_track_files);
		}

		if (!skipLoadPlaylist) {
			// Expandable playlists come from the manager, which may use a saved copy up to one day
			// old; 0 is passed instead while a track-info lookup is showing or pending.
			if (playlistExpandable) {
				// Expandable playlist
				long maxAge = DateUtils.DAY_IN_MILLIS;
				needRefreshAction = true;
				if (showingTrackInfo || trackInfoItem != null) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// Fixed playlists are built synchronously from the four resource arrays and bound
				// to the list straight away.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_GUID)
						.addTracks(this,
								R.array.Radio40248_track_files,
								R.array.Radio40248_track_titles,
								R.array.Radio40248_track_descriptions,
								R.array.Radio40248_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				restorePlaylistView(listView);
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdController.showInterstitial(this);
		AppUpdater.check(this);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
		// Radio40248_PlaylistManagerReceiver handles.
		Intent intent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.LOAD",
				null, this, Radio40248_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void restorePlaylistView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only hand it the new playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio40248);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll position comes from this activity's own preferences, written by
			// savePlaylistState, and defaults to the top (index 0, offset 0).
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position maps to a playlist index through listOffset; negative results are skipped.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				// The provider keeps its share history in share_history.xml.
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default options are appended after the radio ones.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog and
		// onSaveInstanceState can reach its fields; dialog 3 is an indeterminate progress dialog
		// whose preparation starts the lookup.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.audio_track_info, null);
			trackInfoView = view;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(view)
					.setPositiveButton(R.string.ok,
							new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// AdController is told before super.onDestroy; then the lookup task is cancelled and
		// references to the service and the background drawables are dropped.
		AdController.onActivityPaused(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPause() {
		AdController.loadAds();
		AdController.onActivityCreated(this);
		super.onPause();
		// List position and playback state are saved on every pause, before configRetained is
		// reset.
		savePlaylistState();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 shows the stored track-info strings; dialog 3 starts the lookup for
		// trackInfoItem.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Fields are filled only while showingTrackInfo is set. Artist, album, year, shoutcast
			// and description each hide their heading, line and text when empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing title falls back to the no_title string rather than hiding the
					// row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The runnable is posted to the scroll view so it runs on a later pass of
						// the UI loop, after this preparation finishes.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// The lookup follows the item's type: live streams use RemoteInfoTask on the uri,
			// assets use AssetTrackTask on an opened descriptor, and other items use UrlTrackTask
			// on the uri.
			if (trackInfoItem != null) {
				AudioItem itemToGetInfoFor = trackInfoItem;
				if (itemToGetInfoFor.getTrackType().isLiveStream()) {
					trackInfoItem = itemToGetInfoFor;
					StreamInfoListener40248 httpCallback = new StreamInfoListener40248(this, itemToGetInfoFor);
					RemoteInfoTask httpTask = new RemoteInfoTask(
							httpCallback);
					this.trackInfoTask = httpTask;
					String httpUri = itemToGetInfoFor.getUri();
					httpTask.execute(new String[] { httpUri });
				} else {
					trackInfoItem = itemToGetInfoFor;
					FileInfoListener fileCallback = new FileInfoListener(this, itemToGetInfoFor);
					if (itemToGetInfoFor.isAsset()) {
						AssetTrackTask assetTask = new AssetTrackTask(
								fileCallback);
						this.trackInfoTask = assetTask;
						try {
							String fileName = itemToGetInfoFor.getUri();
							// Asset paths are relative to the playlist folder when one is set; for
							// folder "tracks" and uri "a.mp3", the opened asset is "tracks/a.mp3".
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								fileName = playlistFolder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new AssetInfoErrorRunnable(this, itemToGetInfoFor));
							}
						}
					} else {
						UrlTrackTask httpTask = new UrlTrackTask(
								fileCallback);
						this.trackInfoTask = httpTask;
						String httpUri = itemToGetInfoFor.getUri();
						httpTask.execute(new String[] { httpUri });
					}
				}
			} else {
				// With no pending item, a runnable is posted to report it.
				if (handler != null) {
					handler.post(new MissingTrackInfoRunnable(this));
				}
			}
			break;
		}
	}

	private Intent buildShareIntent() {
		// Title sources in priority order: the service's now-playing text when it has an active
		// track, plus the uri for items that show it; else the local playlist's current item; else
		// listening_to plus the app name.
		String title = "";
		if (audioService != null && audioService.hasActiveTrack()) {
			String trackText = audioService.getNowPlayingText();
			// The no_track placeholder is excluded so it never reaches the shared text.
			if (trackText != null && trackText.length() > 0
					&& !trackText.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to) + " " + trackText;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (title.length() > 0) {
					title = title + " ";
				}
				title = title + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = buildNowPlayingText(playlist.getCurrentItem());
		}
		// Empty means no source produced text.
		if (title.length() == 0) {
			String channel = ThemeHelper.getAppName(this,
					themeColor);
			title = getString(R.string.listening_to) + " " + channel;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * Shows the progress indicator on the refresh menu item, or remembers to
	 * do so once the menu item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			// The pending flag is cleared once the spinner is actually attached.
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Clearing the flag as well stops a later onCreateOptionsMenu from bringing the spinner
		// back.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not handled here go to ThemeHelper and then to the superclass.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share:
			// The ACTION_SEND intent is launched directly, without a chooser.
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.stop:
			// Stop is sent only with a bound service but counts as handled either way.
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expansion replaces the list.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item also falls through to ThemeHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE,
					null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL,
					null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes count as handled only with a playlist present; otherwise the item
			// falls through.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track_available,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			// If we didn't find or act on the menuItem chosen do the usual.
			handled = ThemeHelper.handleMenuItem(this,
					item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Context items use the row position as their item id, so listOffset + itemId is the
		// playlist index, and the group id picks the action. Every group handled here returns true
		// even when its enabled flag blocks the action, so the superclass is not consulted.
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != View.NO_ID) {
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(listOffset + itemId, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsSound(listOffset + itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsSound(listOffset + itemId, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					// Share text is built for the long-pressed row, falling back to the app name
					// when the row has neither title nor uri.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listOffset + itemId);
						if (audioItem != null) {
							String title = buildNowPlayingText(audioItem);
							if (title.length() == 0) {
								String channel = ThemeHelper.getAppName(this, themeColor);
								title = getString(R.string.listening_to) + " " + channel;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;

			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listOffset + itemId);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						// Dialog 3 is shown for the stored item; its onPrepareDialog starts the
						// lookup.
						showDialog(3);
					}
				}
				handled = true;
				break;

			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listOffset + itemId);
					// Downloads apply only to cacheable, non-live items. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent starts it. Group 11 asks for
					// auto-play, group 12 does not.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev245803.app290191.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev245803.app290191.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listOffset + itemId);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev245803.app290191.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev245803.app290191.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev245803.app290191.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(listOffset + itemId);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;

			case 14:
				// Groups 14 and 15 both play the row.
				playTrack(listOffset + itemId);
				handled = true;
				break;

			case 15:
				playTrack(listOffset + itemId);
				handled = true;
				break;

			case 16:
				// Pause applies only when the row is the current track of the playlist the service
				// holds; group 17 applies the same test before stopping.
				if (audioService != null && playlist != null) {
					boolean isCurrentSong = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listOffset + itemId);
					if (isCurrentSong) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentSong = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listOffset + itemId);
					if (isCurrentSong) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;

			case 18:
				if (audioService != null && playlist != null) {
					// For the current track the player is released first. In either case the
					// cached progress for the row's uri is reset to 0 when the cache service is
					// bound, and the list is redrawn.
					boolean collectionNeedsNotification = false;
					boolean isCurrentSong = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listOffset + itemId);
					if (isCurrentSong) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist
									.getTrackUri(listOffset + itemId), 0);
						}
						collectionNeedsNotification = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(listOffset
								+ itemId), 0);
						collectionNeedsNotification = true;
					}
					if (collectionNeedsNotification) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;

			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listOffset + itemId);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deleting uses the bound service or, when unbound, a DELETE intent.
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev245803.app290191.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev245803.app290191.extra.FROM_URI",
									audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;

			default:
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The row position, not the playlist index, becomes the item id, and onContextItemSelected
		// adds listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = listOffset + info.position;
		// Rows outside the playlist get no menu entries.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a real item; a null item keeps the generic title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from stopped, an EXPANDED status triggers a new expansion and SAVED a load
		// accepting a copy up to a day old; other statuses leave the list as it is.
		if (playlistExpandable) {
			PlaylistStatus playlistStatus = Radio40248_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stashed list state is applied once and dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdController.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change; onPause resets the flag.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	private boolean configRetained;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	@Override
	protected void onStart() {
		super.onStart();

		AdController.isBannerReady(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service unless already bound or binding.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// The START intent carries a player type; BIND_AUTO_CREATE creates the service if
			// needed.
			Intent audioIntent = new Intent("com.mivorio.dev245803.app290191.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev245803.app290191.extra.PLAYER_TYPE",
					3);
			bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start without a guard, matching the unconditional
		// unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection,
				BIND_AUTO_CREATE);

		// Register receivers for interesting broadcasts
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only when null; onStop unregisters and nulls
			// them, so one registration exists per start-stop cycle.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev245803.app290191.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio40248_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev245803.app290191.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio40248_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio40248_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Controls are refreshed from whatever service reference is currently held.
		updatePlaybackUi();
	}

	final void updatePlaybackUi() {
		// Nothing is updated unless the service is bound and holds this activity's playlist.
		if (audioService != null) {
			if (isPlaylistActive()) {
				if (audioService.hasActiveTrack()) {
					// The title is set only when the cached view was dropped, so a title already
					// on screen is left alone.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 shows 0:00.
					if (position != -1) {
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// While playing, progressUpdater is scheduled on the time view one second
						// later.
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final boolean isPlaylistActive() {
		boolean result = false;
		// True only when both are present and the service's playlist is the same playlist as this
		// one.
		if (audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audioService
					.getPlaylist();
			if (playlist.isSamePlaylist(audioServicePlaylist)) {
				result = true;
			}
		}
		return result;
	}

	Runnable progressUpdater = new ProgressRunnable40248(this);
	private ImageView backgroundImage;
	private View trackInfoView;
	private TextView trackTitleView;
	private MenuItem refreshMenuItem;
	private boolean refreshProgressPending;
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	private void savePlaylistState() {
		// Save index and top position
		int index = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int top = (firstRow == null) ? 0 : firstRow.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putInt("listIndex", index);
				preferencesEditor.putInt("listTop", top);
				// Playback state and current index are saved only when a playlist exists.
				if (playlist != null) {
					preferencesEditor.putString("playerState", playlist.getPlaybackState()
							.name());
					preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				preferencesEditor.commit();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio40248_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// The audio service is unbound only if a bind was made or is pending; the cache unbind
		// below mirrors the unconditional bind in onStart.
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		unbindService(audioCacheConnection);
		cacheBound = false;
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
		// Cached views are dropped so the next lookups find them again, and any refresh spinner is
		// hidden.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdController.resetNetworks();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				// Start playback at the playlist's current track.
				if (audioService != null) {

					// Play commits this activity's playlist to the service and starts at its
					// current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent startIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					startIntent.putExtra(
							"com.mivorio.dev245803.app290191.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent
							.putExtra(
									"com.mivorio.dev245803.app290191.extra.PLAYER_TYPE",
									3);
					startService(startIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service holds this playlist, prev and next go to the service; otherwise
				// only the local selection moves and the list is redrawn.
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(PlaylistAdvance.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns
				// shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a
				// toast.
				switch (repeatMode) {
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							"Repeating all songs.");
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							"Repeat is off.");
					break;
				default:
					break;
				}
			}
		}

	}

	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.EXPAND",
				null, this, Radio40248_PlaylistManager.class);
		// An empty playlist with this activity's id and modes is sent along with the four resource
		// array ids. The manager fills it, saves it under PLAYLIST_FILENAME, and replies with
		// PLAYLIST_EXPANDED, which hides the spinner shown here, or with an ERROR broadcast.
		Playlist playlistToExpand = new PlaylistBuilder(this)
				.setId(PLAYLIST_GUID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlistToExpand != null) {
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST",
					playlistToExpand);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio40248_track_files);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio40248_track_titles);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio40248_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio40248_track_types);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.",
					Toast.LENGTH_LONG).show();
			restorePlaylistView(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// Starts from the playlist's mode, else the service's, else SEQUENTIAL.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/** The playlist's repeat mode, else the service's, else OFF. */
	final RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode()
				: (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
	}

	final void savePlaylist() {
		// The manager writes the current playlist to PLAYLIST_FILENAME; the receiver takes no
		// action on the PLAYLIST_SAVED reply.
		Intent intent = new Intent(
				"com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.SAVE",
				null, this, Radio40248_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(intent);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		AdController.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Cached lazily by resetProgress and dropped in onStop.
	 */
	SeekBar seekBar;
}
