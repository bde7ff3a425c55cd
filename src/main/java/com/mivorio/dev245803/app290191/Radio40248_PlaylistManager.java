/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread, and
 * reports each outcome as a broadcast. Progress is kept as a PlaylistStatus, both in a volatile
 * field and in private shared preferences, and the static helpers read it back for other
 * components. A load reads a file through PlaylistSerializer and rejects it when it is older than
 * a maximum age. An expand builds a full playlist from four string-array resources through
 * PlaylistBuilder and can save the result. A cancel is handled in onStartCommand on the main
 * thread, which sets a flag and cancels whichever serializer or builder exists so the running
 * request can notice.
 */
package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio40248_PlaylistManager extends IntentService {

	private static final String PREFS_NAME = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev245803.app290191.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev245803.app290191.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev245803.app290191.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev245803.app290191.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Used when a load intent has no max-age extra. A max age of zero or less turns the age check
	 * in loadSavedPlaylist off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	// Current status, also stored in the shared preferences so other components can read it.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Both fields are written on the worker thread and read by onStartCommand and onDestroy on the
	 * main thread, which is why they are volatile. Each load or save replaces the serializer, and
	 * each expand replaces the builder.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;

	// If intent Action = ACTION_CANCEL then cancelled flag set to true: user has cancelled.
	// Check for this in all long running ops and clean up as  required.
	private volatile boolean cancelled;


	/** Constructor must be no-args */
	public Radio40248_PlaylistManager() {
		// Used to name the worker thread, important only for debugging
		super("Radio40248_PlaylistManager");
	}


	/** Reads the last status stored in the shared preferences. */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		// Stays UNKNOWN when no status has been stored yet.
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// setStatus stores only name() values, so anything it wrote converts back with
			// valueOf. Any other string would make valueOf throw IllegalArgumentException.
			savedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return savedStatus;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus savedStatus = getStatus(wrapper);
		return savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus savedStatus = getStatus(wrapper);
		return savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		// While the status is SAVING, the serializer is not marked cancelled, so a save in
		// progress runs on. The builder is cancelled whenever it is pending or running.
		if (status != PlaylistStatus.SAVING) {
			if (playlistSerializer != null) {
				if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
					playlistSerializer.state = TaskState.CANCELLED;
				}
			}
		}
		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
				playlistBuilder.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread even while onHandleIntent is busy with an
			// earlier intent. A cancel therefore has to act here, because the queue would only
			// reach it after the current job.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistSerializer != null) {
					playlistSerializer.state = TaskState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// Stopping leads to onDestroy, which cancels any serializer or builder that is
				// still pending or running.
				stopSelf();
			}
		}
		// Every intent, cancels included, is still passed on to the queue; the cancel branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// The status is set first, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMS);
					// Cancelled while loading: report it as an error.
					if (!cancelled && (playlistSerializer == null || (!playlistSerializer.isCancelled())) && (playlistBuilder == null || (!playlistBuilder.isCancelled()))) {
						// Reached only when neither the flag, the serializer nor the builder shows
						// a cancel.
						if (loadedPlaylist != null) {
							broadcastLoaded(filename, loadedPlaylist);
						} else {
							// The broadcast carries the status that loadSavedPlaylist left. For
							// example, a file two days old under the default one-day limit gives
							// STALE, and a missing file gives NOT_FOUND.
							broadcastNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails at once. A null name is left out of the error
					// broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist startingPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (startingPlaylist != null) {
					// The id is kept so the error broadcasts below can name the playlist.
					final String startingPlaylistId = startingPlaylist.getId();
					// Each id names a string-array resource; an absent extra yields 0.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check here; savePlaylist then rejects it
					// and reports ERROR_SAVING.
					final boolean save_after_expanding = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// if cancelled then return from EXPANDING.
					Playlist expandedPlaylist;
					// A cancel that arrived before this point skips the builder entirely and
					// reports CANCELLED_EXPANDING.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, startingPlaylist.getId());
					} else if (startingPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder is put in the field before the long build, so
							// onStartCommand or onDestroy can cancel it while it runs.
							playlistBuilder = new PlaylistBuilder(startingPlaylist.getId(), startingPlaylist.getActivityClassName());
							if (playlistBuilder != null) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								expandedPlaylist = playlistBuilder
										// We already have these from persistance, don't get them from the resources:
										.setId(startingPlaylist.getId())
										.setFlags(startingPlaylist.getFlags())
										.setTitle(startingPlaylist.getTitle())
										.setDescription(startingPlaylist.getDescription())
										.addTracks(files, titles, descriptions, track_types)
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// if playlistBuilder.isCancelled() is true then we've cancelled expansion.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, startingPlaylistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							broadcastExpanded(expandedPlaylist);
							// The save runs on the same worker thread right after the broadcast.
							// Listeners therefore see EXPANDED before the status moves to SAVING
							// and then SAVED or ERROR_SAVING.
							if (save_after_expanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else if (!cancelled) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, startingPlaylistId);
						}
					}
				} else {
					// Without a playlist extra there is neither a filename nor an id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Setting SAVING before the save makes onDestroy leave the serializer alone.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()...
			}
		}
	}


	/** Loads a playlist. Returns a Playlist or null if failed. */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMS) {
		Playlist savedPlaylist = null;

		// A fresh serializer for each load replaces the field, so a cancel reaches the current
		// load.
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
			try {
				// The time is taken before the file is read, so time spent loading does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				playlistSerializer.load(this, filename);
				if (!playlistSerializer.isCancelled()) {
					if (!playlistSerializer.hasFailed()) {
						final long age = now - playlistSerializer.timestamp;
						// For example, with maxAgeMS 86,400,000 and a timestamp 90,000,000 ms
						// before now, the age is greater than the limit, so the result is STALE. A
						// timestamp later than now gives a negative age and is also STALE.
						if (maxAgeMS > 0L && (age < 0L || age > maxAgeMS)) {
							setStatus(PlaylistStatus.STALE);
							savedPlaylist = null;
						} else {
							// FRESH is set after deserialize whatever it returns.
							savedPlaylist = playlistSerializer.deserialize(this);
							setStatus(PlaylistStatus.FRESH);
						}
					} else {
						savedPlaylist = null;
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// On a cancel the status stays LOADING here; the caller sees the cancel and
					// sets CANCELLED_LOADING.
					savedPlaylist = null;
				}
			} catch (FileNotFoundException fnfex) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				savedPlaylist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				savedPlaylist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return savedPlaylist;
	}


	/** Saves a playlist to the given file and broadcasts the result. */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The field is replaced so that a cancel or onDestroy acts on the serializer doing
			// this save.
			playlistSerializer = new PlaylistSerializer(playlist);
			if (playlistSerializer == null) {
				return;
			}
			try {
				playlistSerializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Only a save that did not throw returns here and skips the error report below.
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		// Reached for invalid input or an IOException during the save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * The field is updated first, then the preferences. commit writes synchronously, so a
	 * getStatus call after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}


	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
		// ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			// The id is also sent as its own extra, next to the parcelled playlist.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which operation failed and how. The filename and id are
		// added only when they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

}
