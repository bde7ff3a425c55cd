/*
 * Writes a Playlist's fields and tracks as one JSON object and reads it back in two steps. load()
 * parses the file and keeps the JSON with its id and modification time. deserialize() then builds
 * a new Playlist from that kept JSON, so it needs a load that finished. state goes PENDING,
 * RUNNING, then FINISHED or FAILED, and a CANCELLED set from another thread stops a load between
 * buffer reads.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist as JSON to a private file of the app and loads it back. save() and load() run
 * on the caller's thread; the manager cancels a load by setting state to CANCELLED from another
 * thread. timestamp is the loaded file's modification time. A playlist's extras are not saved.
 */
final class PlaylistSerializer {

	volatile TaskState state = TaskState.PENDING;
	/**
	 * Taken from the playlist when saving, or from the file's "id" after load(), before
	 * deserialize() runs.
	 */
	volatile String id;
	volatile long timestamp;
	private final Playlist playlist;
	private JSONObject json;

	/**
	 * The loading constructor; with no playlist, save() cannot be used on this instance.
	 */
	PlaylistSerializer() {
		playlist = null;
	}

	PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		id = playlist.getId();
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONObject root = new JSONObject();
			// put() with a null value leaves the key out, and deserialize's optString(key, null)
			// reads a missing key back as null.
			root.put("id", playlist.id);
			root.put("activityClassName", playlist.activityClassName);
			root.put("title", playlist.title);
			root.put("description", playlist.description);
			root.put("artwork", playlist.artwork);
			root.put("flags", playlist.flags);
			root.put("folder", playlist.folder);
			root.put("source", playlist.source != null ? playlist.source.name() : null);
			root.put("currentIndex", playlist.currentIndex);
			// Enums are stored by name for valueOf() on load, so renaming a constant makes older
			// files unreadable.
			root.put("playlistMode", playlist.playlistMode.name());
			root.put("repeatMode", playlist.repeatMode.name());
			root.put("playbackState", playlist.playbackState.name());
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject entry = new JSONObject();
				entry.put("uri", item.uri);
				entry.put("title", item.title);
				entry.put("description", item.description);
				entry.put("source", item.source.name());
				entry.put("album", item.album);
				entry.put("artist", item.artist);
				entry.put("year", item.year);
				items.put(entry);
			}
			root.put("items", items);
			// MODE_PRIVATE replaces any earlier file of the same name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(root.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.toString());
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** Reads the file; a missing file throws FileNotFoundException, a damaged one IOException. */
	void load(Context context, String filename) throws IOException {
		// A cancel that came before load() started skips the read and leaves the state CANCELLED.
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// Cancellation is checked after each read of up to 8192 bytes.
				for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// A cancelled read returns without parsing, so json stays unset and deserialize() must
			// not follow.
			if (state == TaskState.CANCELLED) {
				return;
			}
			// Decoded as UTF-8, the encoding save() wrote.
			json = new JSONObject(bytes.toString("UTF-8"));
			id = json.optString("id", null);
			timestamp = context.getFileStreamPath(filename).lastModified();
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.toString());
		} catch (IOException e) {
			// An I/O error during a cancelled load keeps CANCELLED, so callers see the cancel
			// rather than a failure.
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			throw e;
		}
	}

	/** The playlist read by load(). */
	Playlist deserialize(Context context) throws IOException {
		// flags, currentIndex, the three modes and items are read with get...(), which throws when
		// one is missing, and that error is rethrown as IOException. currentIndex comes back as
		// saved, without a check against the track count.
		try {
			Playlist loaded = new Playlist();
			loaded.id = json.optString("id", null);
			loaded.activityClassName = json.optString("activityClassName", null);
			loaded.title = json.optString("title", null);
			loaded.description = json.optString("description", null);
			loaded.artwork = json.optString("artwork", null);
			loaded.flags = json.getInt("flags");
			loaded.folder = json.optString("folder", null);
			String source = json.optString("source", null);
			loaded.source = source != null ? PlaylistSource.valueOf(source) : null;
			loaded.currentIndex = json.getInt("currentIndex");
			loaded.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			loaded.playbackState = PlaybackState.valueOf(json.getString("playbackState"));
			JSONArray items = json.getJSONArray("items");
			for (int n = 0; n < items.length(); n++) {
				JSONObject entry = items.getJSONObject(n);
				AudioItem item = new AudioItem(entry.optString("uri", null), entry.optString("title", null),
						entry.optString("description", null), AudioSource.valueOf(entry.getString("source")));
				item.album = entry.optString("album", null);
				item.artist = entry.optString("artist", null);
				item.year = entry.optString("year", null);
				loaded.items.add(item);
			}
			return loaded;
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}
}
