package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds a Playlist from the four parallel track arrays (files, titles, descriptions, types).
 * build() expands each playlist file (.pls or .m3u) into the streams it lists, downloading it, so
 * it runs on a worker thread when there is one; cancel() may come from another thread.
 */
final class PlaylistBuilder {

	private final Playlist playlist = new Playlist();
	private final ArrayList<String[]> tracks = new ArrayList<String[]>();
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String activityClassName) {
		playlist.id = id;
		playlist.activityClassName = activityClassName;
	}

	/** A track is a playlist file when its type says so or its file ends in .pls or .m3u. */
	static boolean isPlaylistFile(String type, String file) {
		String name = file.toLowerCase(Locale.US);
		return "playlist".equals(type) || name.endsWith(".pls") || name.endsWith(".m3u");
	}

	String getId() {
		return playlist.id;
	}

	PlaylistBuilder setId(String id) {
		playlist.id = id;
		return this;
	}

	PlaylistBuilder setTitle(String title) {
		playlist.title = title;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		playlist.description = description;
		return this;
	}

	PlaylistBuilder setArtwork(String artwork) {
		playlist.artwork = artwork;
		return this;
	}

	PlaylistBuilder setFlags(int flags) {
		playlist.flags = flags;
		return this;
	}

	PlaylistBuilder setExtras(Bundle extras) {
		playlist.extras = extras;
		return this;
	}

	PlaylistBuilder setSource(PlaylistSource source) {
		playlist.source = source;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlist.playlistMode = mode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	PlaylistBuilder setOwner(String activityClassName) {
		playlist.activityClassName = activityClassName;
		return this;
	}

	PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * The playlist, also when cancelled (the caller asks isCancelled()); a playlist file that
	 * cannot be read stays in it as it is, and the state ends FAILED.
	 */
	Playlist build() {
		if (state != TaskState.CANCELLED) {
			state = TaskState.RUNNING;
		}
		boolean failed = false;
		for (String[] track : tracks) {
			if (state == TaskState.CANCELLED) {
				return playlist;
			}
			AudioSource source = AudioSource.valueOf(track[3].toUpperCase(Locale.US));
			if (isPlaylistFile(track[3], track[0])) {
				try {
					expand(track);
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
					source = AudioSource.PLAYLIST;
				}
			}
			playlist.items.add(new AudioItem(track[0], track[1], track[2], source));
		}
		if (state != TaskState.CANCELLED) {
			state = failed ? TaskState.FAILED : TaskState.FINISHED;
		}
		return playlist;
	}

	/**
	 * Downloads a .pls ("[playlist]" with "FileN=" and "TitleN=" lines) or .m3u (address lines,
	 * each after an optional "#EXTINF:length,title" line) file and adds each stream it lists; a
	 * stream without a title of its own takes the title of the playlist file's track.
	 */
	private void expand(String[] track) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		HttpURLConnection connection = (HttpURLConnection) new URL(track[0]).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + track[0]);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null && state != TaskState.CANCELLED;) {
				lines.add(line.trim());
			}
		} finally {
			connection.disconnect();
		}
		ArrayList<String> uris = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		if (!lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]")) {
			HashMap<String, String> values = new HashMap<String, String>();
			for (String line : lines) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					values.put(line.substring(0, eq).trim().toLowerCase(Locale.US), line.substring(eq + 1).trim());
				}
			}
			for (int n = 1; values.containsKey("file" + n); n++) {
				uris.add(values.get("file" + n));
				names.add(values.get("title" + n));
			}
		} else {
			String name = null;
			for (String line : lines) {
				if (line.toUpperCase(Locale.US).startsWith("#EXTINF:")) {
					name = line.indexOf(',') > 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
				} else if (line.length() > 0 && !line.startsWith("#")) {
					uris.add(line);
					names.add(name);
					name = null;
				}
			}
		}
		for (int i = 0; i < uris.size(); i++) {
			String name = names.get(i);
			playlist.items.add(new AudioItem(uris.get(i), (name == null || name.length() == 0) ? track[1] : name,
					track[2], AudioSource.STREAM));
		}
	}
}
