/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a saved
 * playlist from a file, expanding a basic playlist with tracks from string-array resources, and
 * saving a playlist to a file. Each job reports its result as a broadcast. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can query progress through the static helpers without binding. A cancel intent is caught in
 * onStartCommand on the main thread before it is queued; it sets a flag and cancels the current
 * serializer and builder, and the worker checks these after each step. An expand job can go
 * straight on to a save when a filename and the save flag are supplied.
 */
package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service that manages the loading, expanding, and saving of generic playlists on
 * a background thread, leaving the UI handling to an activity.
 */
public class Radio40247_PlaylistManager extends IntentService {

	public Radio40247_PlaylistManager() {
		// IntentService needs a name for its worker thread; the class's simple name is used.
		super(Radio40247_PlaylistManager.class.getSimpleName());
	}

	private static final String TAG = "";
	
	/**
	 * Preferences file shared by setStatus (the writer) and readStatus (the reader); renaming it
	 * makes the stored status unreachable.
	 */
	private static final String SHARED_PREFS_NAME = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager";
	private static final String TAG_PLAYLIST_MANAGER = "PlaylistManager";
	/**
	 * Holds the status enum's name(); readStatus converts it back with valueOf, so renaming a
	 * PlaylistStatus constant makes a previously stored value unreadable.
	 */
	private static final String TAG_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60000 = 86,400,000 ms, the default maximum age for ACTION_LOAD when the intent
	 * omits EXTRA_MAX_AGE_IN_MILLISECS.
	 */
	private static final long MILLISEC_IN_A_DAY = 24*60*60000L;

	public static final String EXTRA_FILENAME =
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * A value of zero or less disables the staleness check in loadSavedPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_IN_MILLISECS = 
			"com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Sent with error and not-loaded broadcasts as the status name, so receivers can tell why a
	 * job failed.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries a parcelled Playlist in both directions: into expand and save jobs, and out with the
	 * loaded and expanded broadcasts.
	 */
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST_ID";

	public static final String ACTION_LOAD = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.SAVE";
	/**
	 * Acted on in onStartCommand; the onHandleIntent branch for it does nothing.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.action.CANCEL";

	/**
	 * Each broadcast is sent with CATEGORY_DEFAULT, so receivers' filters must accept that
	 * category.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because the worker thread writes these and the main thread reads them in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;
	/**
	 * Only ever set to true, so once cancelled, any load or expand jobs still handled by this
	 * instance end as cancelled.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	/**
	 * Returns the deserialized playlist, or null. Sets status to FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING; if the serializer is still running or was cancelled, it returns null and
	 * leaves the status unchanged.
	 */
	private Playlist loadSavedPlaylist(String fileName, long maxAgeMillis) {
		Log.d(TAG, "loadSavedPlaylist: \"" + fileName + "\", " + maxAgeMillis); 

		Playlist result = null;

		Log.d(TAG, "Checking for playlist: " +  fileName);
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// Taken before the file is read, so the read time does not count towards the
				// playlist's age.
				long now = System.currentTimeMillis();
				// load not on a new thread as this service does it already
				serializer.load(this, fileName);
				if (!serializer.isRunning() &&
						!serializer.isCancelled()) {
					Log.d(TAG, "mPlaylistSerializer ID = " +
							serializer.id);
					// Example: now 1,000,000 and timestamp 900,000 give an age of 100,000 ms,
					// which is fresh under the default 86,400,000. A timestamp in the future gives
					// a negative age, and that is treated as stale.
					long age = now - serializer.timestamp;
					if (maxAgeMillis > 0 && 
							(age < 0 || age > maxAgeMillis)) {
						Log.d(TAG, "Playlist deemed stale, age: " + age
								+ "ms, rejected: " + fileName);
						setStatus(PlaylistStatus.STALE);
					} else {
						result = serializer.deserialize(this);
						Log.d(TAG, "playlist ID = " + result.getId());
						Log.d(TAG, "Playlist deemed fresh, age: " + age
								+ "ms, loaded: " + fileName);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG_PLAYLIST_MANAGER, "File not found, VAVAVOOM: " + fileName);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Covers read failures other than a missing file; the result stays null.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns UNKNOWN when the key is absent. A stored name that matches no constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(TAG_STATUS)) {
				String statusName =
						sharedPrefs.getString(TAG_STATUS,
								PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
				Log.d(TAG_PLAYLIST_MANAGER, "got Status from prefs: " + result);
			}
		}
		return result;
	}

	/**
	 * On success, sets SAVED and broadcasts the filename. A null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Log.d(TAG, "savePlaylist(), filename: " + fileName);
		Log.d(TAG, "playlist: " + playlist);

		// Starts as true, so every path that does not complete the save falls through to the error
		// report.
		boolean error = true;
		if (playlist != null && 
				fileName != null && !"".equals(fileName)) {
			// While status is SAVING, onDestroy leaves the serializer uncancelled.
			setStatus(PlaylistStatus.SAVING);

			Log.d(TAG, "Saving playlist to: \"" + fileName + "\"");

			// Replaces the field, so a cancel from onStartCommand targets this save's serializer.
			serializer = new PlaylistSerializer(playlist);
			Log.d(TAG, "playlist ID = " + playlist.getId());
			Log.d(TAG, "mPlaylistSerializer ID = " +
					serializer.id);
			if (serializer != null) {
				try {
					// save not on a new thread as this service does it already
					serializer.save(this, fileName);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * commit() writes synchronously on the worker thread, so a readStatus made after the following
	 * broadcast already sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(TAG_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers must call setStatus first. Filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(String fileName, String id) {
		Log.d(TAG, "broadcastError(), status: " + status);
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		sendBroadcast(intent);
	}

	/**
	 * Sends nothing for a null playlist; the id is sent separately so receivers can match it
	 * without unparcelling.
	 */
	private void broadcastExpanded(Playlist playlist) {
		Log.d(TAG, "broadcastExpanded(), status: " + status);

		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	/**
	 * Sent only after serializer.save returns without an exception.
	 */
	private void broadcastSaved(String fileName) {
		Log.d(TAG, "broadcastSaved(), status: " + status);

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	/**
	 * Sends nothing for a null playlist; onHandleIntent calls it only with a loaded one.
	 */
	private void broadcastLoaded(Playlist playlist, String fileName) {
		Log.d(TAG, "broadcastLoaded(), status: " + status);

		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, fileName);
			sendBroadcast(intent);
		}
	}

	/**
	 * The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the
	 * serializer did not finish.
	 */
	private void broadcastNotLoaded(String fileName) {
		Log.d(TAG, "broadcastNotLoaded(), status: " + status);
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	/**
	 * Reads the persisted status, which survives process restarts until the next setStatus. It
	 * therefore shows the last recorded step, not necessarily a job that is running now.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING) || 
				(currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING) || 
				(currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread. The serializer is marked cancelled only when no save is in
	 * progress; the builder is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		// we want to avoid to cancel while saving so try to let saving finish first before
		// cancelling/destroying the service
		if (status != PlaylistStatus.SAVING) {
			if (serializer != null) {
				if (serializer.isRunning() ||
						serializer.isPending()) {
					serializer.state = TaskState.CANCELLED;
				}
			}
		}
		if (builder != null) {
			if (builder.isRunning() ||
					builder.isPending()) {
				builder.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Log.d(TAG, "onHandleIntent() - action: " + action);
			if (ACTION_LOAD.equals(action)) {
				// Set before the filename is checked, so even an invalid request passes briefly
				// through LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = 
						intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS,
								MILLISEC_IN_A_DAY);
				// A null or empty filename goes straight to ERROR_LOADING without touching the
				// serializer.
				if (fileName != null && !"".equals(fileName)) {
					Log.d(TAG, "handleLoading: \"" + fileName + "\", " + maxAgeMillis
							+ ", mCancelled: " + cancelled);
					// load saved playlist if not too old
					Playlist loadedPlaylist =
							loadSavedPlaylist(fileName, maxAgeMillis);

					// only continue if not cancelled
					if (!cancelled && 
							(serializer == null || !serializer.isRunning()) &&
							(builder == null || !builder.isCancelled())) {
						if (loadedPlaylist != null) {
							broadcastLoaded(loadedPlaylist, fileName);
						} else {
							broadcastNotLoaded(fileName);
						}
					} else {
						// Covers the cancel flag, a serializer that has not finished, and a
						// cancelled builder.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Assigned on every branch below before it is read.
				Playlist expandedPlaylist;
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist basicPlaylist = 
						(Playlist)intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (basicPlaylist != null) {
					final String id = basicPlaylist.getId();
					// All four ids must be supplied; a missing extra yields 0, which
					// getStringArray rejects with Resources.NotFoundException.
					final int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = 
							intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test. If the flag is true,
					// savePlaylist then receives null and reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							!"".equals(fileName) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Log.d(TAG, "handleExpanding: \"" + fileName
							+ "\", mCancelled: " + cancelled);
					// only continue if not cancelled
					if (!cancelled) {
						// expand basic playlist
						if (basicPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// Stored in the field before building so that a cancel on the main
								// thread can reach it mid-build.
								builder = new PlaylistBuilder(basicPlaylist.getId(), basicPlaylist.getActivityClassName());

								if (builder != null) {
									String[] files =
											resources.getStringArray(filesResId);
									String[] titles =
											resources.getStringArray(titlesResId);
									String[] descriptions =
											resources.getStringArray(descriptionsResId);
									String[] trackTypes =
											resources.getStringArray(trackTypesResId);
									// The four arrays go to addTracks in the order files, titles,
									// descriptions, track types.
									expandedPlaylist = builder
											.setId(basicPlaylist.getId())
											.setTitle(basicPlaylist.getTitle())
											.setDescription(basicPlaylist.getDescription())
											.setArtwork(basicPlaylist.getArtwork())
											.addTracks(
													files, titles,
													descriptions, trackTypes)
											.build();
									Log.d(TAG, "playlist ID = " +
											basicPlaylist.getId()
											+ ", activityClassName = " +
											basicPlaylist.getActivityClassName());
									Log.d(TAG, "mPlaylistBuilder ID = " +
											builder
											.getId());
									Log.d(TAG, "expandedPlaylist ID = " +
											expandedPlaylist.getId()
											+ ", activityClassName = " +
											basicPlaylist.getActivityClassName());
								} else {
									expandedPlaylist = null;
								}
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basicPlaylist.getId());
						expandedPlaylist = null;
					}
					// A cancelled builder takes precedence, even when build() returned a playlist.
					if (builder != null &&
							builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// save only after the expanded playlist has been broadcast
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// No playlist was parcelled in, so there is no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Recorded before the inputs are checked; savePlaylist sets SAVING again and then
				// either SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = (Playlist)intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind the running job. Every intent, including cancel, is still passed
	 * to super to be queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			Log.d(TAG, "onStartCommand() - action: " + action);
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf() with no start id asks the system to stop the service regardless of
				// queued start ids, which leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
