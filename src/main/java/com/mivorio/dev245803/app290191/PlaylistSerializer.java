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
	volatile String id;
	volatile long timestamp;
	private final Playlist playlist;
	private JSONObject json;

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
			JSONObject o = new JSONObject();
			o.put("id", playlist.id);
			o.put("activityClassName", playlist.activityClassName);
			o.put("title", playlist.title);
			o.put("description", playlist.description);
			o.put("artwork", playlist.artwork);
			o.put("flags", playlist.flags);
			o.put("folder", playlist.folder);
			o.put("source", playlist.source != null ? playlist.source.name() : null);
			o.put("currentIndex", playlist.currentIndex);
			o.put("playlistMode", playlist.playlistMode.name());
			o.put("repeatMode", playlist.repeatMode.name());
			o.put("playbackState", playlist.playbackState.name());
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject i = new JSONObject();
				i.put("uri", item.uri);
				i.put("title", item.title);
				i.put("description", item.description);
				i.put("source", item.source.name());
				i.put("album", item.album);
				i.put("artist", item.artist);
				i.put("year", item.year);
				items.put(i);
			}
			o.put("items", items);
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(o.toString().getBytes("UTF-8"));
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
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1 && state != TaskState.CANCELLED;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			if (state == TaskState.CANCELLED) {
				return;
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			id = json.optString("id", null);
			timestamp = context.getFileStreamPath(filename).lastModified();
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.toString());
		} catch (IOException e) {
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			throw e;
		}
	}

	/** The playlist read by load(). */
	Playlist deserialize(Context context) throws IOException {
		try {
			Playlist p = new Playlist();
			p.id = json.optString("id", null);
			p.activityClassName = json.optString("activityClassName", null);
			p.title = json.optString("title", null);
			p.description = json.optString("description", null);
			p.artwork = json.optString("artwork", null);
			p.flags = json.getInt("flags");
			p.folder = json.optString("folder", null);
			String source = json.optString("source", null);
			p.source = source != null ? PlaylistSource.valueOf(source) : null;
			p.currentIndex = json.getInt("currentIndex");
			p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			p.playbackState = PlaybackState.valueOf(json.getString("playbackState"));
			JSONArray items = json.getJSONArray("items");
			for (int n = 0; n < items.length(); n++) {
				JSONObject i = items.getJSONObject(n);
				AudioItem item = new AudioItem(i.optString("uri", null), i.optString("title", null),
						i.optString("description", null), AudioSource.valueOf(i.getString("source")));
				item.album = i.optString("album", null);
				item.artist = i.optString("artist", null);
				item.year = i.optString("year", null);
				p.items.add(item);
			}
			return p;
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}
}
