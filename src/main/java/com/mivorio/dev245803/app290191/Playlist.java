package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

/**
 * The tracks of one radio screen with the cursor, modes and playback state that travel with them
 * between the screen, the playlist manager and the audio service.
 */
final class Playlist implements Parcelable {

	private static final Random random = new Random();

	String id;
	String activityClassName;
	String title;
	String description;
	String artwork;
	int flags;
	Bundle extras;
	String folder;
	PlaylistSource source;
	final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	int currentIndex = -1;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playbackState = PlaybackState.Stopped;

	Playlist() {
	}

	/**
	 * True when the track list holds a playlist file (.pls or .m3u), which has to be expanded
	 * into its streams by the playlist manager.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		String[] files = resources.getStringArray(trackFilesResId);
		for (int i = 0; i < types.length; i++) {
			if (PlaylistBuilder.isPlaylistFile(types[i], files[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes sure the class, and with it its parcel CREATOR, is loaded before a playlist coming
	 * from another component is compared.
	 */
	static void ensureLoaded() {
	}

	String getId() {
		return id;
	}

	String getActivityClassName() {
		return activityClassName;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getArtwork() {
		return artwork;
	}

	int getFlags() {
		return flags;
	}

	Bundle getExtras() {
		return extras;
	}

	/** The asset folder that asset tracks are read from, or null. */
	String getFolder() {
		return folder;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getTrackUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves the cursor to the track to play next and says whether there is one. When a track has
	 * ended (AUTOMATIC), repeating one track keeps the cursor; in shuffle mode a random other
	 * track follows; otherwise the next one, and after the last the first only when all tracks
	 * repeat.
	 */
	boolean moveToNext(PlaylistAdvance advance) {
		int size = items.size();
		if (size == 0) {
			return false;
		}
		if (advance == PlaylistAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return true;
		}
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			if (isValidIndex(currentIndex)) {
				int next = random.nextInt(size - 1);
				currentIndex = (next >= currentIndex) ? next + 1 : next;
			} else {
				currentIndex = random.nextInt(size);
			}
			return true;
		}
		if (currentIndex + 1 < size) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/** Moves the cursor back one track; before the first only when all tracks repeat. */
	void moveToPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
			currentIndex = items.size() - 1;
		}
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	/** The same playlist, perhaps another copy of it: the ids match. */
	boolean isSamePlaylist(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	/** Whether a screen should adopt the service's copy of its playlist: it is the same playlist. */
	boolean shouldAdopt(Playlist other) {
		return isSamePlaylist(other);
	}

	/** The same object, or the same playlist holding the same tracks in the same order. */
	boolean matches(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Playlist) || !isSamePlaylist((Playlist) o)) {
			return false;
		}
		Playlist other = (Playlist) o;
		if (other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int parcelFlags) {
		out.writeString(id);
		out.writeString(activityClassName);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artwork);
		out.writeInt(flags);
		out.writeBundle(extras);
		out.writeString(folder);
		out.writeString(source != null ? source.name() : null);
		out.writeTypedList(items);
		out.writeInt(currentIndex);
		out.writeString(playlistMode.name());
		out.writeString(repeatMode.name());
		out.writeString(playbackState.name());
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		@Override
		public Playlist createFromParcel(Parcel in) {
			Playlist playlist = new Playlist();
			playlist.id = in.readString();
			playlist.activityClassName = in.readString();
			playlist.title = in.readString();
			playlist.description = in.readString();
			playlist.artwork = in.readString();
			playlist.flags = in.readInt();
			playlist.extras = in.readBundle(Playlist.class.getClassLoader());
			playlist.folder = in.readString();
			String source = in.readString();
			playlist.source = source != null ? PlaylistSource.valueOf(source) : null;
			in.readTypedList(playlist.items, AudioItem.CREATOR);
			playlist.currentIndex = in.readInt();
			playlist.playlistMode = PlaylistMode.valueOf(in.readString());
			playlist.repeatMode = RepeatMode.valueOf(in.readString());
			playlist.playbackState = PlaybackState.valueOf(in.readString());
			return playlist;
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};
}
